package com.netease.androidcrashhandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in (crash SDK): the reports it would upload are kept as folders (params.txt and the
 * attached files) under the report folder the handler was started with.
 */
public class MyNetworkUtils {
    private final MyPostEntity defaultPostEntity = new MyPostEntity();
    private File reportDir;
    private int scriptErrors = 0;

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void postScriptError(MyPostEntity entity) {
        post(entity, "script_" + (++scriptErrors));
    }

    void setReportDir(File dir) {
        reportDir = dir;
    }

    synchronized void post(MyPostEntity entity, String name) {
        if (reportDir == null) {
            return;
        }
        File dir = new File(reportDir, name);
        dir.mkdirs();
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : entity.params.entrySet()) {
            params.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        try {
            write(new File(dir, "params.txt"), params.toString());
            for (String[] file : entity.files) {
                write(new File(dir, file[1]), file[0]);
            }
        } catch (IOException e) {
            android.util.Log.e("MyNetworkUtils", "report not kept", e);
        }
    }

    private static void write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
