package com.dralato.release.service;

/** Stand-in for the release SDK's order service: what a platform reports at the end of a payment. */
public class OrderGenerateService {
    public interface OrderGenerateListener {
        void onSuccess(String message);

        void onFail(String message);
    }
}
