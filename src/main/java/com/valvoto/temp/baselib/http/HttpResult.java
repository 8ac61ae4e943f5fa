package com.valvoto.temp.baselib.http;

/** The reply of an upload; its body is not read. */
public class HttpResult<T> {
}
