package org.cocos2dx.platform;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.thirdsdk.ThirdSdkHelper;

/**
 * WeChat login and share. The request keeps the Lua handler; WXEntryActivity's reply comes back
 * through handler (what=1 with the auth code, what=2 with the share result or a failure) and is
 * answered to Lua through ThirdSdkHelper.callbackLua.
 */
public class WeChatLogin {
    public static String mAppID = "";
    public static int mHandlerID = -1;

    public static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Bundle bundle = (Bundle) msg.obj;
            ThirdSdkHelper.mHandlerID = mHandlerID;
            mHandlerID = -1;
            // A reply without a bundle is a failure, which callbackLua reports as "fail".
            ThirdSdkHelper.callbackLua(bundle == null ? null : bundle.getString("code"));
        }
    };

    static IWXAPI registerApp(String appId, int handlerID) {
        mAppID = appId;
        mHandlerID = handlerID;
        IWXAPI api = WXAPIFactory.createWXAPI(ThirdSdkHelper.mActivity, appId, true);
        api.registerApp(appId);
        return api;
    }

    public static void sendAutoReq(String appId, int handlerID) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        registerApp(appId, handlerID).sendReq(req);
    }

    public static void weChatShare(String title, String des, String url, int scene, int handlerID, String appId) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = des;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        registerApp(appId, handlerID).sendReq(req);
    }
}
