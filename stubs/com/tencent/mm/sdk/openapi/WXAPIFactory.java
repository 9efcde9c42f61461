// Stand-in for the WeChat SDK's factory. There is no WeChat app here: a sent request is answered
// as WeChat would, by starting the app's wxapi.WXEntryActivity with the reply in its extras.
// Login answers OK with a fresh code, share answers OK, pay answers cancelled (unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

/**
 * Fakes WeChat's round trip inside the app, where the real SDK hands requests to the installed
 * WeChat app. sendReq writes a ready-made reply into the intent extras and starts WXEntryActivity,
 * and handleIntent rebuilds a response from those extras for the handler.
 */
public class WXAPIFactory {
    private static final String EXTRA_TYPE = "wx_type";
    private static final String EXTRA_ERRCODE = "wx_errcode";
    private static final String EXTRA_CODE = "wx_code";
    private static final String EXTRA_TRANSACTION = "wx_transaction";

    /**
     * This stub ignores appId and checkSignature. sendReq only needs an earlier non-empty
     * registerApp ID.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return !TextUtils.isEmpty(id);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (TextUtils.isEmpty(registeredAppId)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, req.getType());
                intent.putExtra(EXTRA_TRANSACTION, req.transaction);
                if (req.getType() == SendAuth.TYPE) {
                    intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
                    intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString());
                } else if (req.getType() == SendMessageToWX.TYPE) {
                    intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
                } else {
                    intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else if (type == SendMessageToWX.TYPE) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    resp = new PayResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
