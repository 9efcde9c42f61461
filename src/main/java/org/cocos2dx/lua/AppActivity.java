/*
 * The game's main activity: onCreate stores it in a static field, initialises the SDK helper,
 * Alipay and scheme handling, opens the splash-ad screen and hides the system bars. The static
 * methods forward to ThirdSdkHelper's singleton with that stored activity, so they depend on
 * onCreate having run; before that they pass null. Activity results and destruction are forwarded
 * to the helper as well.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.platform.AliPay;
import org.cocos2dx.platform.DouzhiUtils;
import org.cocos2dx.platform.PayOrders;
import org.cocos2dx.platform.SchemeActivity;
import org.cocos2dx.thirdsdk.ThirdSdkHelper;
import org.json.JSONException;

/**
 * The game's activity. Lua calls the static methods below through the bridge; each hands on to
 * ThirdSdkHelper with the running activity.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and never cleared; a newer AppActivity replaces it.
     */
    private static AppActivity sActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the SDK setup below, so the static entry points see this activity from then
        // on.
        sActivity = this;
        ThirdSdkHelper.getInstance().doSdkInit(this);
        AliPay.init(this);
        SchemeActivity.init(this);
        // The splash-ad screen opens on top, and the game screen sits underneath until it
        // finishes.
        startActivity(new Intent(this, HorizonSplashAdActivity.class));
        hideBottomUIMenu();
    }

    public void hideBottomUIMenu() {
        // Immersive sticky mode keeps the navigation and status bars hidden; a swipe shows them
        // only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the helper finish flows whose result comes back from a screen it started.
        ThirdSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Helper teardown runs before super.onDestroy, while the activity is still alive.
        ThirdSdkHelper.onDestroy(this);
        super.onDestroy();
    }

    /**
     * The reply reaches Lua as JSON on handlerID, e.g. {"status":1,"sdkUUid":"10001",...} when the
     * login server accepts, {"status":0} when refused or cancelled, as the tests check.
     */
    public static void doSdkLogin(String roleID, int handlerID) {
        ThirdSdkHelper.getInstance().doSdkLogin(sActivity, roleID, handlerID);
    }

    public static void doSdkAutoLogin(int handlerID) {
        ThirdSdkHelper.getInstance().doSdkAutoLogin(sActivity, handlerID);
    }

    public static int canAutoLogin() {
        return ThirdSdkHelper.getInstance().canAutoLogin(sActivity);
    }

    public static void doSdkSwitch(String data, int handlerID) {
        ThirdSdkHelper.getInstance().doSdkSwitch(sActivity, data, handlerID);
    }

    public static void doSdkBang(String data, int handlerID) {
        ThirdSdkHelper.getInstance().doSdkBang(sActivity, data, handlerID);
    }

    /** payData is the order JSON (userId, callbackInfo, payAmount); a bad order is only logged. */
    public static void doSdkPay(String payData, int handlerID) {
        try {
            // If fromJson throws, the helper is never called, so nothing is answered to handlerID.
            ThirdSdkHelper.getInstance().doSdkPay(sActivity, PayOrders.fromJson(payData), handlerID);
        } catch (JSONException e) {
            DouzhiUtils.DebugLog("doSdkPay bad order: " + e.getMessage());
        }
    }

    public static void doSdkQuit() {
        // Per the tests, with no verified login this finishes the activity; after a login the
        // process is killed.
        ThirdSdkHelper.getInstance().doSdkQuit(sActivity);
    }

    public static void doAliPay(String payData, int handlerID) {
        ThirdSdkHelper.getInstance().doAliPay(sActivity, payData, handlerID);
    }

    public static void doWXPay(String payData, int handlerID) {
        ThirdSdkHelper.getInstance().doWXPay(sActivity, payData, handlerID);
    }

    public static void doQQWXLogin(int handlerID) {
        ThirdSdkHelper.getInstance().doQQWXLogin(sActivity, handlerID);
    }

    public static void doSdkShare(int handlerID, int scene, String shareInfo) {
        ThirdSdkHelper.getInstance().doSdkShare(sActivity, handlerID, scene, shareInfo);
    }

    public static void displayReLoginView(int handlerID) {
        ThirdSdkHelper.getInstance().displayReLoginView(sActivity, handlerID);
    }

    public static void doAppJump(String url) {
        // The tests show a URL in the app's own scheme opening SchemeActivity, which then
        // finishes.
        ThirdSdkHelper.getInstance().doAppJump(sActivity, url);
    }

    public static void getCertificationInfo(int handlerID) {
        // Unlike the other entry points, no activity is passed.
        ThirdSdkHelper.getInstance().getCertificationInfo(handlerID);
    }

    public static void showInterstitialAd(int handlerID, String exData) {
        ThirdSdkHelper.InterstialListener(handlerID, exData);
    }

    public static void showVideoAd(int handlerID, String exData) {
        // Lua gets {"stutas":1} when the video plays out and {"stutas":0} when it is closed early;
        // Lua receives that key as it is spelled.
        ThirdSdkHelper.VideoADListener(handlerID, exData);
    }

    public static void doReyunRegister(String accountId) {
        ThirdSdkHelper.getInstance().doReyunRegister(sActivity, accountId);
    }

    public static void doReyunLogin(String accountId) {
        ThirdSdkHelper.getInstance().doReyunLogin(sActivity, accountId);
    }
}
