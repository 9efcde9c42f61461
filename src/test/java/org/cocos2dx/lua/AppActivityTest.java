package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.SchemeActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import loginserver.LoginCheckServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoginCheckServer.start(18765);
        System.setProperty("login.server", "http://localhost:18765/login");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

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
        HorizonSplashAdActivity splash = Robolectric.buildActivity(HorizonSplashAdActivity.class).setup().get();
        Host.pump();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void miLoginVerifiedByServerAndRefusedWithEmptySession() {
        Host.start();
        AppActivity.doSdkLogin("role", 7);
        Host.pump();
        assertEquals("{\"status\":1,\"sdkUUid\":\"10001\",\"extData\":\"小米账号\"}", last(7));
        System.setProperty("mi.session", "");
        try {
            AppActivity.doSdkLogin("role", 8);
            Host.pump();
            assertEquals(null, last(8));
        } finally {
            System.clearProperty("mi.session");
        }
    }

    @Test
    public void miPayAnswersUnpaid() {
        Host.start();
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
        assertTrue(last(10).contains("\"resultStatus\":\"6001\""));
    }

    @Test
    public void weChatLoginCodeAndShareResultReachLua() {
        Host.start();
        AppActivity.doQQWXLogin(11);
        Host.pump();
        assertTrue(last(11).matches("\\{\"status\":\"[0-9a-f-]{36}\"\\}"));
        AppActivity.doSdkShare(12, 0, "{\"title\":\"t\",\"des\":\"d\",\"url\":\"http://localhost/s\",\"shareScene\":0}");
        Host.pump();
        assertEquals("{\"status\":\"shareSucc\"}", last(12));
        AppActivity.doWXPay("{\"partnerid\":\"p\",\"prepayid\":\"q\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}", 13);
        Host.pump();
        assertEquals("{\"status\":\"fail\"}", last(13));
    }

    @Test
    public void videoAdRewardReachesLua() {
        Host.start();
        AppActivity.showVideoAd(14, "x");
        Host.pump();
        assertEquals("{\"stutas\":1}", last(14));
    }

    @Test
    public void quitWithoutVerifiedLoginFinishes() {
        AppActivity activity = Host.start();
        AppActivity.doSdkQuit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appJumpOpensSchemeScreenWhichFinishes() {
        AppActivity activity = Host.start();
        AppActivity.doAppJump("com.garmetra.majiang.mi://open");
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        jump.setClass(activity, SchemeActivity.class);
        assertTrue(Robolectric.buildActivity(SchemeActivity.class, jump).setup().get().isFinishing());
    }
}
