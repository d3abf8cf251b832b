/*
 * Appends timestamped lines to a single log file under a writable root. init must run first: it
 * creates the file and its parent directories if needed, then truncates it, so each init starts an
 * empty log. Until init has run, log does nothing because sFile is null. Each log call opens the
 * file in append mode, writes one line and closes it.
 */
package com.netease.util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SRLogJava{

    private static String sFileName = "/SRLog_Java.other";
    /**
     * Stays null until init runs; log checks it before every write.
     */
    private static File sFile = null;

    public static void init(String rootWritablePath){
        try {
            // The name starts with "/", so a root of "/data/files" gives
            // "/data/files/SRLog_Java.other".
            sFile = new File(rootWritablePath + sFileName);
            if (!sFile.exists()) {
                File dirs = new File(sFile.getParent());
                dirs.mkdirs();
                sFile.createNewFile();
            }
            // Opening with append set to false truncates any earlier content.
            FileOutputStream trunc = new FileOutputStream(sFile, false);
            trunc.write("".getBytes());
            trunc.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void log(String in){
        if (sFile != null){
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]");
                String time = simpleDateFormat.format(new Date());
                // Each line is the bracketed local time, then "[srLogJava] ", the message and a
                // newline.
                String log = time + "[srLogJava] " + in + "\n";
                FileOutputStream fos = new FileOutputStream(sFile, true);
                try {
                    fos.write(log.getBytes());
                } finally {
                    fos.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
