// Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua here, so each call is logged
// and kept, showing what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "LuaBridge";
    private static final List<String> calls = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        record("callLuaFunctionWithString " + luaFunctionId + " " + value);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        record("callLuaGlobalFunctionWithString " + luaFunctionName + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        record("releaseLuaFunction " + luaFunctionId);
        return 0;
    }

    private static void record(String call) {
        Log.i(TAG, call);
        System.out.println("Lua <- " + call);
        synchronized (calls) {
            calls.add(call);
        }
    }

    /** The calls made so far, oldest first. */
    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clearCalls() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
