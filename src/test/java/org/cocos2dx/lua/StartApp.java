/*
 * Drives the app without a device: it runs the login-check server on port 8765, grants phone-state
 * and storage permissions, starts AppActivity through Host, then calls AppActivity's static entry
 * points by reflection, pumping after each call. With no call property set, it runs a fixed
 * sequence of login, pay, WeChat login, video ad and quit, with handler ids 1 to 4.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import loginserver.LoginCheckServer;

/**
 * The start command: runs the login-check server and AppActivity, then drives the Lua entry
 * points as the game would (or only -Dcall with -Dargs) and prints what reaches Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        HttpServer server = LoginCheckServer.start(8765);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Host.start();
            String call = System.getProperty("call");
            if (call != null) {
                invoke(call, System.getProperty("args", ""));
            } else {
                invoke("doSdkLogin", "role1,1");
                // The comma inside the JSON is escaped as \, so the split keeps it in one
                // argument; callbackInfo is absent, which fromJson allows.
                invoke("doSdkPay", "{\"userId\":\"42\"\\,\"payAmount\":6},2");
                invoke("doQQWXLogin", "3");
                invoke("showVideoAd", "4,x");
                invoke("doSdkQuit", "");
            }
        } finally {
            // Stops the server even when a call throws, so the port is freed.
            server.stop(0);
        }
    }

    /** Calls AppActivity's static method by name; args are split on unescaped commas. */
    private static void invoke(String name, String args) throws Exception {
        // The lookbehind splits only on commas with no backslash before them, and the limit -1
        // keeps trailing empty parts; e.g. "role1,1" gives [role1, 1], while empty args give no
        // parts, so zero-argument methods match.
        String[] parts = args.isEmpty() ? new String[0] : args.split("(?<!\\\\),", -1);
        for (Method method : AppActivity.class.getMethods()) {
            // Matches on name and parameter count only; if several overloads qualify, whichever
            // getMethods lists first is used.
            if (method.getName().equals(name) && method.getParameterCount() == parts.length) {
                Object[] values = new Object[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    String part = parts[i].replace("\\,", ",");
                    // int parameters go through Integer.parseInt, which throws
                    // NumberFormatException on a non-number; every other parameter gets the
                    // unescaped string.
                    values[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(part) : part;
                }
                System.out.println("Lua -> " + name + " " + args);
                // The receiver is null because the entry points are static; void methods return
                // null and print nothing.
                Object result = method.invoke(null, values);
                if (result != null) {
                    System.out.println("returned " + result);
                }
                Host.pump();
                return;
            }
        }
        // Reached only when no public method has this name and argument count.
        throw new IllegalArgumentException("no entry point " + name + " with " + parts.length + " arguments");
    }
}
