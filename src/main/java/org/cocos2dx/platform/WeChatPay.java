package org.cocos2dx.platform;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.cocos2dx.thirdsdk.ThirdConfigs;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay from the JSON that Lua passes. The reply comes back through WXEntryActivity and
 * WeChatLogin.handler to the kept Lua handler.
 */
public class WeChatPay {
    public static void sendPayReq(String payData, int handlerID) {
        try {
            JSONObject json = new JSONObject(payData);
            PayReq req = new PayReq();
            req.appId = json.optString("appid", ThirdConfigs.WX_APP_ID);
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            WeChatLogin.registerApp(req.appId, handlerID).sendReq(req);
        } catch (JSONException e) {
            DouzhiUtils.DebugLog("WeChatPay bad payData: " + e.getMessage());
        }
    }
}
