/*
 * Starts a payment through MiCommplatform's miUniPay on a background thread and hands the result
 * code to a Lua function. pay stores the activity, Lua handler id and order in shared fields, then
 * builds a purchase with a generated order id. The SDK listener logs the code and calls
 * callbackLua. callbackLua moves to the GL thread, wraps the code as a JSON status and calls the
 * Lua handler once.
 */
package org.cocos2dx.thirdsdk;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.DouzhiUtils;
import org.cocos2dx.platform.PayOrders;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSdkPay {

    /**
     * Created lazily by getInstance, which does no locking.
     */
    public static ThirdSdkPay instance = null;

    public static AppActivity mActivity = null;
    /**
     * Lua function handle from the caller; values at or below zero mean no callback is pending.
     */
    public static int mHandlerId = -1;
    private PayOrders mPayOrders = null;
    /**
     * Overwritten by each order builder with the most recently generated order id.
     */
    private String  mCPOrderNum = null;

    public static ThirdSdkPay getInstance()
    {
        if (instance == null)
        {
            instance = new ThirdSdkPay();
        }
        return instance;
    }

    private String getRandNum() {
        Random random = new Random();
        // Yields 0 to 9999 with no zero padding, so the suffix length varies.
        return "" + random.nextInt(10000);
    }
    private MiBuyInfo createMiBuyInfo()
    {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // Plain concatenation, e.g. user id 42, millis 1234567890123 and random 7 give
        // "4212345678901237".
        mCPOrderNum = "" + mPayOrders.getDzUserId() + System.currentTimeMillis() + getRandNum();
        miBuyInfo.setCpOrderId(mCPOrderNum);
        miBuyInfo.setCpUserInfo(mPayOrders.getDzCallbackInfo());
        miBuyInfo.setAmount(mPayOrders.getDzPayAmount());
        return miBuyInfo;
    }

    private MiBuyInfo createCpMiBuyInfo()
    {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        mCPOrderNum = "" + mPayOrders.getDzUserId() + System.currentTimeMillis() + getRandNum();
        miBuyInfo.setCpOrderId(mCPOrderNum);
        miBuyInfo.setProductCode("b1");
        miBuyInfo.setCount(1);
        return miBuyInfo;
    }

    public void pay(AppActivity activity, PayOrders orders, int handlerId)
    {
        mActivity = activity;
        mHandlerId  = handlerId;
        mPayOrders = orders;
        // The order is built and miUniPay is called off the caller's thread; an exception thrown
        // while starting the pay is only printed, so Lua gets no callback in that case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MiBuyInfo miBuyInfo = createMiBuyInfo();
                try {
                    MiCommplatform.getInstance().miUniPay(mActivity,miBuyInfo, new OnPayProcessListener() {

                        @Override
                        public void finishPayProcess(int resultCode) {
                            // Xiaomi payment result codes
                            switch (resultCode)
                            {
                                case 0:
                                    DouzhiUtils.DebugLog("xiaomi  pay onSuccess");
                                    break;
                                case -18004:
                                    DouzhiUtils.DebugLog("xiaomi  pay 取消购买");
                                    break;
                                case -18006:
                                    DouzhiUtils.DebugLog("xiaomi  pay MI_XIAOMI_GAMECENTER_ERROR_ACTION_EXECUTED");
                                    break;
                                case -18003:
                                    DouzhiUtils.DebugLog("xiaomi  pay MI_XIAOMI_GAMECENTER_ERROR_PAY_CANCEL");
                                    break;
                                default:
                                    DouzhiUtils.DebugLog("xiaomi  pay 购买失败");
                                    break;
                            }
                            // Every result code, including ones not matched above, reaches Lua as
                            // its decimal string, e.g. 0 becomes "0".
                            callbackLua(resultCode + "");
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void callbackLua(final String code) {
        // The Lua bridge is called on the GL thread, and mActivity must already have been set by
        // pay.
        mActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                if (mHandlerId > 0) {
                    String string = "";
                    try {
                        JSONObject object = new JSONObject();
                        
                        // The only caller passes a concatenated string, so the "fail" branch is
                        // reached only by other callers passing null.
                        if(code!= null){
                            object.put("status", code);
                        }
                        else{
                            object.put("status", "fail");
                        }
                        string = object.toString();

                    } catch (JSONException e) {
                        // On failure string stays empty and the Lua function is still called with
                        // it.
                        e.printStackTrace();
                    }
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            mHandlerId, string);
                    // The handle is released and cleared after one call, so repeated callbacks
                    // skip the Lua call.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerId);
                    mHandlerId = -1;
                }
            }
        });
    }
}
