package com.netease.urs.android.http;

/**
 * An HTTP request of the login SDK failed.
 */
public class HttpException extends Exception {
}
