package com.dralato.release.net;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the release SDK's request runner: sends the requests one after another off the main thread and hands each answer to its handler on the main thread. */
public class NetTask {
    public void execute(final Request... requests) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Request request : requests) {
                    String body = null;
                    String error = null;
                    try {
                        body = HttpEngine.execute(request);
                    } catch (Exception e) {
                        error = String.valueOf(e);
                    }
                    final String answer = body;
                    final String failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            IHttpResponse response = request.getResponse();
                            if (response == null) {
                                return;
                            }
                            if (failure == null) {
                                response.onResponse(answer);
                            } else {
                                response.requestError(failure);
                            }
                        }
                    });
                }
            }
        }, "NetTask").start();
    }
}
