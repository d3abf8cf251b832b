package org.cocos2dx.lib;

import java.util.HashSet;
import java.util.Set;

import standin.Host;

/**
 * Stand-in for the cocos2d-x Lua bridge (native in the engine): a Lua function handle given to Java
 * is called at most until it is released; each call is recorded in the host log for the launcher.
 */
public class Cocos2dxLuaJavaBridge {
    private static final Set<Integer> sReleased = new HashSet<>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        if (sReleased.contains(luaFunctionId)) {
            return -1;
        }
        Host.log("callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        sReleased.add(luaFunctionId);
        return 0;
    }
}
