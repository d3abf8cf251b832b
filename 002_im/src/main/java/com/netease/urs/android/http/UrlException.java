package com.netease.urs.android.http;

/**
 * A request URL of the login SDK is malformed.
 */
public class UrlException extends Exception {
}
