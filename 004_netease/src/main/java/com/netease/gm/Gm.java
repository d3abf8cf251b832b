/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.netease.gm;

public class Gm {
}
