/*
 * Reports device memory in whole megabytes as decimal strings. getTotalMemory parses the first
 * line of /proc/meminfo, and getAvailMemory asks ActivityManager for the memory currently
 * available. Each returns "0" when its read fails: on an I/O error for getTotalMemory, and on any
 * exception for getAvailMemory.
 */
package com.netease.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.netease.wjdld.AppActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {

    private static final String MEMINFO_PATH = "/proc/meminfo";

    /**
     * 获取总内存
     */
    public static String getTotalMemory() {

        long initial_memory = 0;

        BufferedReader localBufferedReader = null;

        try {

            FileReader localFileReader = new FileReader(MEMINFO_PATH);

            localBufferedReader = new BufferedReader(localFileReader, 8192);

            String memInfo = localBufferedReader.readLine();

            // The first line has the form "MemTotal:   3891204 kB", so splitting on whitespace
            // puts the kilobyte count at index 1.
            String[] arrayOfString = memInfo.split("\\s+");

            Log.v("getTotalMemory", memInfo);

            // Integer division turns kB into whole MB, for example 3891204 / 1024 = 3800.
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() / 1024;

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return String.valueOf(initial_memory);

    }




    private static String availMem;


    private static String totalMem;


    /**
     *     获取可用内存
     */
    public static String getAvailMemory() {

        long initial_memory = 0;
        try {
            ActivityManager am = (ActivityManager) AppActivity.mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes, so dividing by 1024*1024 truncates to whole MB.
            initial_memory = mi.availMem / (1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.valueOf(initial_memory);
    }
}
