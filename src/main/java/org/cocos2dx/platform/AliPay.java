/*
 * Starts an Alipay payment from a JSON string and reports the result to a Lua function through
 * Cocos2dxLuaJavaBridge. init must store the AppActivity first, because both requestAliPay and
 * callbackLua go through mActivity. requestAliPay saves the JSON and the Lua handler id in static
 * fields, then parses the JSON on the UI thread and builds a quoted key="value" order string. It
 * runs PayTask.payV2 on a new thread. callbackLua then moves to the GL thread, sends the result as
 * JSON to the saved handler, releases the handler and resets the id to -1.
 */
package org.cocos2dx.platform;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.thirdsdk.ThirdSdkHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPay {
    public static AppActivity mActivity = null;

    /**
     * A single static slot holds the Lua handler id. A new request overwrites it, so only the
     * handler stored last receives the next callback. Any value of 0 or less means no callback is
     * made.
     */
    public static int mHandlerID = -1;
    /**
     * The runnable reads this static field rather than the parameter, so it parses whatever JSON
     * was stored last when it runs.
     */
    public static String mJsonData = "";

    public static void init(AppActivity activity) {
        mActivity = activity;
    }

    public static void requestAliPay(String jsonData, int handlerID) {
        mJsonData = jsonData;
        mHandlerID = handlerID;
        Log.d("AliPay", "JsonData = " + mJsonData);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every key below is required. If any is missing, a JSONException is caught
                    // and logged, and no payment is started and no Lua callback is made.
                    JSONObject jsonObject = new JSONObject(mJsonData);
                    final String partner = jsonObject.getString("partner");
                    final String sellerID = jsonObject.getString("sellerID");
                    final String outTradeNO = jsonObject.getString("outTradeNO");
                    final String subject = jsonObject.getString("subject");
                    final String body = jsonObject.getString("body");
                    final Double totalFee = jsonObject.getDouble("totalFee");
                    final String notifyURL = jsonObject.getString("notifyURL");
                    final String sign = jsonObject.getString("sign");

                    final String orderInfo = getOrderInfo(partner, sellerID, outTradeNO, subject, body, totalFee, notifyURL);

                    // totalFee+"" gives the Double's plain string form, for example "12.5". The
                    // order string, by contrast, formats it as "12.50".
                    ThirdSdkHelper.getInstance().setPayInfo(partner,"alipay",totalFee+"");
                    // 对签名进行URL编码
                    String signEncode = "";
                    try {
                        // The sign is URL-encoded before being placed between quotes in the pay
                        // string. If encoding throws, signEncode stays an empty string.
                        signEncode = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Log.d("AliPay", "orderInfo = " + orderInfo);
                    // The final string is the order info, then &sign="…", then &sign_type="RSA".
                    final String payInfo = orderInfo + "&sign=\"" + signEncode + "\"&" + getSignType();

                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(mActivity);
                            // payV2 returns its result map only when the payment flow ends, so it
                            // runs on its own thread instead of the UI thread.
                            Map<String, String> result = alipay.payV2(payInfo, true);
                            callbackLua(result);
                            Log.d("AliPay", "payInfo = " + payInfo);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the order string in a fixed key order, each value wrapped in double quotes and joined
     * with &. The values passed in are not escaped. The price is formatted with %.2f, so 12.5
     * becomes total_fee="12.50". The remaining keys are fixed values.
     */
    private static String getOrderInfo(String partner, String seller, String tradeNO, String subject, String body, Double price, String notifyURL) {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + partner + "\"";

        // 卖家ID
        orderInfo += "&seller_id=" + "\"" + seller + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + tradeNO + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + String.format("%.2f", price) + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notifyURL + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo +=  "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付操作完成后跳转的页面
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    public static void callbackLua(final Map<String, String> rawResult) {
        // The result is handed to Lua on the GL thread, where the Lua bridge calls are made.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(mHandlerID>0)
                {
                    AliPayResult result = new AliPayResult(rawResult);
                    String resultInfo = result.getResult();// 同步返回需要验证的信息
                    String resultStatus = result.getResultStatus();
                    String resutlMemo = result.getMemo();
                    Log.d("AliPay callbackLua", "resultInfo = " + resultInfo);
                    Log.d("AliPay callbackLua", "resultStatus = " + resultStatus);
                    Log.d("AliPay callbackLua", "resutlMemo = " + resutlMemo);
                    // Only resultStatus "9000" triggers doReyunPaySuccess. Every status, including
                    // 9000, is still passed on to Lua.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ThirdSdkHelper.getInstance().doReyunPaySuccess();
                    }
                    String jStr = "";
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The JSON sent to Lua has result, memo and resultStatus. If building it
                        // throws, an empty string is sent.
                        jsonObject.put("result", resultInfo ).put("memo",resutlMemo).put("resultStatus",resultStatus);

                        jStr = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, jStr);
                    // The Lua function is released after one call, and the id is reset to -1 so a
                    // later callback with no new request is skipped.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
                    mHandlerID = -1;
                }

            }
        });
    }


    private static String getSignType() {
        return "sign_type=" + "\"RSA\"";
    }

}
