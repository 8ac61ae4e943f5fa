/*
 * Stand-in for OkGo's Response, which no registry serves: only the HTTP status that the
 * upload callback reads.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final int code;

    public Response(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
