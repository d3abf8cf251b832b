package com.netease.loginapi.util.json;

/**
 * A reply that is not the JSON expected.
 */
public class JsonException extends Exception {
}
