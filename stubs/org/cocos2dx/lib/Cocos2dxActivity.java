// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity with no GL view.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    /** There is no GL thread here, so the task runs on the main thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
