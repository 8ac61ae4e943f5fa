/*
 * Receives a call's outcome: the response on success, or the error.
 */
package com.valvoto.temp.baselib.http;

import com.lzy.okgo.model.Response;

public interface HttpCallback<T> {
    void onSuccess(Response<T> response);

    void onError(Throwable error);
}
