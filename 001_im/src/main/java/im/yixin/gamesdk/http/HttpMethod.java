/*
 * Three constants, GET, POST and HEAD, so a request method is picked from a closed set rather than
 * from free text.
 */
package im.yixin.gamesdk.http;

/**
 * 请求方式，名称即HTTP方法名
 */
public enum HttpMethod {
    GET,
    POST,
    HEAD
}
