package com.netease.androidcrashhandler;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

/**
 * Stand-in for the crash SDK. Once started, an uncaught exception gets an identity, the game's
 * callback runs (it may add files to the default report), and the report (the default entity's
 * params and files plus the stack) is kept under the app's files folder before the crash goes on
 * to the handler that was there before.
 */
public class AndroidCrashHandler {
    private static AndroidCrashHandler sInstance;
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private String crashIdentity;

    public static synchronized AndroidCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new AndroidCrashHandler();
        }
        return sInstance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public String getCrashIdentity() {
        return crashIdentity;
    }

    public void startCrashHandle(Activity activity) {
        networkUtils.setReportDir(new File(activity.getFilesDir(), "crashhunter"));
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                crashIdentity = UUID.randomUUID().toString();
                try {
                    if (callBack != null) {
                        callBack.crashCallBack();
                    }
                    StringWriter stack = new StringWriter();
                    error.printStackTrace(new PrintWriter(stack));
                    MyPostEntity report = new MyPostEntity(networkUtils.getDefaultPostEntity());
                    report.setParam("error_type", "java_crash");
                    report.setFile(stack.toString(), crashIdentity + ".java.stack", "text/plain");
                    networkUtils.post(report, crashIdentity);
                } catch (Throwable t) {
                    Log.e("AndroidCrashHandler", "report failed", t);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
