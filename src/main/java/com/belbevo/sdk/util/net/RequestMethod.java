/*
 * The HTTP methods a request can use.
 */
package com.belbevo.sdk.util.net;

/**
 * HTTP请求方法
 */
public enum RequestMethod {
    GET, POST, PUT
}
