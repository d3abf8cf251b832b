package com.unity3d.player;

import android.app.Activity;

import standin.Host;

/**
 * Stand-in for the Unity engine's Java player class: the activity the engine runs in, and the
 * messages Java sends to the engine's scripts, recorded in standin.Host ("object.method message").
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Host.log(gameObject + "." + methodName + " " + message);
    }
}
