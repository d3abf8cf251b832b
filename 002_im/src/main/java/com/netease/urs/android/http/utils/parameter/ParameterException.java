package com.netease.urs.android.http.utils.parameter;

/**
 * Turning request parameters into a request failed.
 */
public class ParameterException extends Exception {
}
