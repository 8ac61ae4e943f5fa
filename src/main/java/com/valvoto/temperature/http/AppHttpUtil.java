/*
 * Posts a temperature reading as a form through one shared OkHttp client and hands the outcome to
 * an HttpCallback on the main looper. updateTemp2 builds the form from the field names and key
 * code in AppHttpConsts and enqueues the call under the tag "UpdateTemp". Its success, failure and
 * bad-input paths all go through mainHandler, so the callback runs on the main thread and not on
 * OkHttp's threads. cancel searches the same client's dispatcher for calls under a tag, which is
 * why there is one shared client.
 */
package com.valvoto.temperature.http;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Response;
import com.valvoto.temp.baselib.http.HttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AppHttpUtil {
    /**
     * Shared by every upload, so cancel can find their calls through this client's dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the reading as a form to URL_UPLOAD, tagged "UpdateTemp". The callback runs on the
     * main looper: onSuccess with the reply's HTTP status, onError with the failure.
     */
    public static <T> void updateTemp2(float temp, String name, String contact, String ic, final HttpCallback<T> callback) {
        Request request;
        // The builders throw IllegalArgumentException, for example on an empty or malformed
        // URL_UPLOAD. That is reported through onError and does not reach the caller.
        try {
            FormBody body = new FormBody.Builder()
                    .add(AppHttpConsts.FIELD_TEMP, String.valueOf(temp))
                    .add(AppHttpConsts.FIELD_NAME, name)
                    .add(AppHttpConsts.FIELD_CONTACT, contact)
                    .add("ic", ic)
                    .add(AppHttpConsts.FIELD_KEYCODE, AppHttpConsts.KEYCODE)
                    .build();
            request = new Request.Builder().url(AppHttpConsts.URL_UPLOAD).post(body).tag("UpdateTemp").build();
        } catch (IllegalArgumentException e) {
            onError(callback, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onError(callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // The status is read and the reply closed on OkHttp's thread, so the connection is
                // released without the body being read; only the int crosses to the main looper.
                final int code = response.code();
                response.close();
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onSuccess(new Response<T>(code));
                    }
                });
            }
        });
    }

    private static void onError(final HttpCallback<?> callback, final Throwable error) {
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onError(error);
            }
        });
    }

    /** Cancels the queued and running requests under this tag. */
    public static void cancel(Object tag) {
        // Queued and running calls sit in separate lists, so both are walked. tag must not be
        // null, since equals is called on it.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
