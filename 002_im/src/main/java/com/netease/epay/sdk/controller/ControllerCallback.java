package com.netease.epay.sdk.controller;

/**
 * Receives a controller's result: the controller calls sendResult, the caller's dealResult runs.
 */
public abstract class ControllerCallback {

    public abstract void dealResult(ControllerResult result);

    public void sendResult(ControllerResult result) {
        dealResult(result);
    }
}
