package com.netease.androidcrashhandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in (crash SDK): one report, its params and attached files (content, name, mime type). */
public class MyPostEntity {
    final Map<String, String> params = new LinkedHashMap<>();
    final List<String[]> files = new ArrayList<>();

    public MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity from) {
        params.putAll(from.params);
        files.addAll(from.files);
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setFile(String content, String name, String mimeType) {
        files.add(new String[] {content, name, mimeType});
    }
}
