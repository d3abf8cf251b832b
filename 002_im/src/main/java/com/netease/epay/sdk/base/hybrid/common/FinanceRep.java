package com.netease.epay.sdk.base.hybrid.common;

import org.json.JSONObject;

/**
 * The answer to a page message: a code (0 done; 3 bad message; 7 failed) for the command, with
 * optional data.
 */
public class FinanceRep {
    public int code;
    public String command;
    public Object data;

    public static FinanceRep createRep(int code, String command) {
        FinanceRep rep = new FinanceRep();
        rep.code = code;
        rep.command = command;
        return rep;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("command", command);
            json.putOpt("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
