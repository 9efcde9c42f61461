/*
 * Robolectric tests that start AppActivity through Host, call its static entry points as Lua
 * would, pump the looper and any started screens, then check the last string the bridge passed to
 * each handler id. A local login-check server runs for the whole class. Several tests set system
 * properties that change what the SDK side does and clear them in finally blocks, so later tests
 * see the defaults.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.DouzhiUtils;
import org.cocos2dx.platform.SchemeActivity;
import org.cocos2dx.thirdsdk.ThirdSdkLogin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import loginserver.LoginCheckServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 18765 keeps clear of 8765, which StartApp and the ThirdConfigs default use.
        server = LoginCheckServer.start(18765);
        System.setProperty("login.server", "http://localhost:18765/login");
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Returns what the last call to this handler carried, or null if it was never called; e.g.
     * "callLuaFunctionWithString 7 {\"status\":0}" gives {"status":0}. The trailing space keeps
     * handler 1 from matching calls to 17.
     */
    private static String last(int handlerID) {
        String result = null;
        for (String call : Cocos2dxLuaJavaBridge.getCalls()) {
            if (call.startsWith("callLuaFunctionWithString " + handlerID + " ")) {
                result = call.substring(("callLuaFunctionWithString " + handlerID + " ").length());
            }
        }
        return result;
    }

    @Test
    public void splashFinishesAfterAdIsDismissed() {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash screen is built directly rather than through pump, after both permissions are
        // granted.
        HorizonSplashAdActivity splash = Robolectric.buildActivity(HorizonSplashAdActivity.class).setup().get();
        // Pumping runs the splash ad's posted load, show and dismiss, after which the screen must
        // be finishing.
        Host.pump();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void miLoginVerifiedByServerAndFailureReportedWhenRefusedOrCancelled() {
        // start clears the recorded bridge calls and opened screens, so last sees only this test's
        // replies.
        Host.start();
        AppActivity.doSdkLogin("role", 7);
        Host.pump();
        assertEquals("{\"status\":1,\"sdkUUid\":\"10001\",\"extData\":\"小米账号\"}", last(7));
        // As the test name says, these properties model a refused login and a cancelled one (code
        // -102); both must reach Lua as {"status":0}.
        System.setProperty("mi.session", "");
        try {
            AppActivity.doSdkLogin("role", 8);
            Host.pump();
            assertEquals("{\"status\":0}", last(8));
        } finally {
            System.clearProperty("mi.session");
        }
        System.setProperty("mi.login.code", "-102");
        try {
            AppActivity.doSdkLogin("role", 20);
            Host.pump();
            assertEquals("{\"status\":0}", last(20));
        } finally {
            System.clearProperty("mi.login.code");
        }
    }

    @Test
    public void miPayAnswersUnpaid() {
        Host.start();
        // All three order fields are present, so parsing succeeds and the reply is the string
        // status -18004.
        AppActivity.doSdkPay("{\"userId\":\"42\",\"callbackInfo\":\"c\",\"payAmount\":6}", 9);
        Host.pump();
        assertEquals("{\"status\":\"-18004\"}", last(9));
    }

    @Test
    public void aliPayAnswersUnpaid() throws Exception {
        Host.start();
        AppActivity.doAliPay("{\"partner\":\"p\",\"sellerID\":\"s\",\"outTradeNO\":\"o1\",\"subject\":\"gems\","
                + "\"body\":\"b\",\"totalFee\":6,\"notifyURL\":\"http://localhost/n\",\"sign\":\"x\"}", 10);
        Host.pump();
        // Alipay's answer 6001 must appear inside the JSON sent to handler 10.
        assertTrue(last(10).contains("\"resultStatus\":\"6001\""));
    }

    @Test
    public void weChatLoginCodeAndShareResultReachLua() {
        Host.start();
        AppActivity.doQQWXLogin(11);
        Host.pump();
        // The auth code must be 36 characters of lowercase hex digits and dashes, the shape of a
        // UUID.
        assertTrue(last(11).matches("\\{\"status\":\"[0-9a-f-]{36}\"\\}"));
        AppActivity.doSdkShare(12, 0, "{\"title\":\"t\",\"des\":\"d\",\"url\":\"http://localhost/s\",\"shareScene\":0}");
        Host.pump();
        assertEquals("{\"status\":\"shareSucc\"}", last(12));
        // With no appid in the JSON, WeChatPay falls back to WX_APP_ID; the expected reply is the
        // failure that WeChatLogin.handler sends when no bundle arrives.
        AppActivity.doWXPay("{\"partnerid\":\"p\",\"prepayid\":\"q\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}", 13);
        Host.pump();
        assertEquals("{\"status\":\"fail\"}", last(13));
    }

    @Test
    public void videoAdRewardReachesLuaAndEarlyCloseReportsZeroAndReloads() {
        Host.start();
        AppActivity.showVideoAd(14, "x");
        Host.pump();
        assertEquals("{\"stutas\":1}", last(14));
        // Counts the loads so far, so the check below proves that exactly one reload follows the
        // early close.
        int loads = logged("loadPortraitAd");
        System.setProperty("mimo.video.closeEarly", "true");
        try {
            AppActivity.showVideoAd(21, "x");
            Host.pump();
        } finally {
            System.clearProperty("mimo.video.closeEarly");
        }
        assertEquals("{\"stutas\":0}", last(21));
        assertEquals(loads + 1, logged("loadPortraitAd"));
    }

    @Test
    public void switchAccountVerifiedAndReLoginViewReachLua() {
        Host.start();
        // mi.uid picks the account the switch verifies, seen in the reply as sdkUUid 20002.
        System.setProperty("mi.uid", "20002");
        try {
            AppActivity.doSdkSwitch("", 15);
            Host.pump();
        } finally {
            System.clearProperty("mi.uid");
        }
        assertEquals("{\"status\":1,\"sdkUUid\":\"20002\",\"extData\":\"小米账号\"}", last(15));
        AppActivity.displayReLoginView(16);
        Host.pump();
        assertEquals("{\"status\":\"1\"}", last(16));
    }

    @Test
    public void certificationFailureShowsToastAndReachesLua() {
        Host.start();
        AppActivity.getCertificationInfo(17);
        Host.pump();
        // The failure must show a toast as well as answer Lua.
        assertEquals("实名认证失败", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"status\":\"fail\"}", last(17));
    }

    @Test
    public void interstitialClosedUnclickedTellsLuaNothingAndFetchesAnother() {
        Host.start();
        int fetched = logged("fetchAd");
        AppActivity.showInterstitialAd(18, "x");
        Host.pump();
        // A closed, unclicked interstitial sends nothing to handler 18, so last gives null, and
        // exactly one more fetchAd is logged.
        assertEquals(null, last(18));
        assertEquals(fetched + 1, logged("fetchAd"));
    }

    @Test
    public void reyunRegisterAndLoginLogAccount() {
        Host.start();
        AppActivity.doReyunRegister("acc-1");
        AppActivity.doReyunLogin("acc-2");
        // The log text must match exactly, double spaces included.
        assertEquals(1, logged("reyun  doReyunRegister  accountId =acc-1"));
        assertEquals(1, logged("reyun  setLoginSuccessBusiness  accountId =acc-2"));
    }

    /**
     * Counts the exact-match messages logged under DouzhiUtils.TAG.
     */
    private static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DouzhiUtils.TAG)) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void quitFinishesWithoutVerifiedLoginAndKillsAfterOne() {
        // Clearing the login singleton makes this test start with no verified login, whatever
        // earlier tests did.
        ThirdSdkLogin.instance = null;
        AppActivity activity = Host.start();
        AppActivity.doSdkQuit();
        assertTrue(activity.isFinishing());
        AppActivity.doSdkLogin("role", 19);
        Host.pump();
        AppActivity.doSdkQuit();
        Host.pump();
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void appJumpOpensSchemeScreenWhichFinishes() {
        Host.start();
        AppActivity.doAppJump("com.garmetra.majiang.mi://open");
        Host.pump();
        // The last screen opened by pump is the one the jump started.
        Activity opened = Host.opened.get(Host.opened.size() - 1);
        assertTrue(opened instanceof SchemeActivity && opened.isFinishing());
    }
}
