/*
 * Stand-in for com.androidnetworking.common.ANRequest: POSTs a JSON body with its headers through
 * OkHttp, parses the reply as a JSONObject and answers on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                int code = response.code();
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final ANError error;
                JSONObject json = null;
                if (!response.isSuccessful()) {
                    // In this stub the HTTP status and body end up only in the exception message,
                    // unlike the library's ANError, which also gives them back through
                    // getErrorCode and getErrorBody.
                    error = new ANError(code, body);
                } else {
                    ANError parseError = null;
                    try {
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        parseError = new ANError(e);
                    }
                    error = parseError;
                }
                final JSONObject result = json;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            listener.onError(error);
                        } else {
                            listener.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    public static class PostRequestBuilder {

        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private String body = "{}";

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            if (jsonObject != null) {
                body = jsonObject.toString();
            }
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            if (value != null) {
                headers.add(key, value);
            }
            return this;
        }

        /**
         * This stub ignores the tag, unlike the library, which keeps it so that requests can be
         * cancelled by tag.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * This stub ignores the priority, while the library uses it to order queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder()
                    .url(url)
                    .headers(headers.build())
                    .post(RequestBody.create(JSON, body))
                    .build());
        }
    }
}
