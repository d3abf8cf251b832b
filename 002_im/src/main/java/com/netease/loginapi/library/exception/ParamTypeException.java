package com.netease.loginapi.library.exception;

/**
 * A parameter of the wrong type.
 */
public class ParamTypeException extends Exception {
}
