package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Runs the app as the device would: starts AppActivity and every screen it or an SDK starts. */
public class Host {
    /** The screens that pump opened, in order. */
    public static final List<Activity> opened = new ArrayList<>();

    public static AppActivity start() {
        Cocos2dxLuaJavaBridge.clearCalls();
        opened.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        pump();
        return activity;
    }

    /**
     * Runs the main looper and started screens until the Lua calls stop changing. A started intent
     * opens the screen that the package manager resolves it to; one that resolves to none is dropped.
     */
    public static List<String> pump() {
        Application app = RuntimeEnvironment.getApplication();
        int seen = -1;
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            ResolveInfo target = next == null ? null : app.getPackageManager().resolveActivity(next, 0);
            if (target != null) {
                try {
                    Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
                    opened.add(Robolectric.buildActivity(type, next).setup().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                quiet = 0;
                continue;
            }
            int size = Cocos2dxLuaJavaBridge.getCalls().size();
            quiet = size == seen ? quiet + 1 : 0;
            seen = size;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return Cocos2dxLuaJavaBridge.getCalls();
    }
}
