/*
 * Receives the result the WeChat SDK delivers after a login or share request and forwards it to
 * the static WeChatLogin.handler as a Message. The activity builds an IWXAPI with
 * WeChatLogin.mAppID, hands it the launching intent, and the SDK calls onResp with the result.
 * What 1 carries the login code, and what 2 is sent for share responses, cancel, denial and any
 * other error. The activity finishes right after, so it never shows any screen of its own.
 */
package com.garmetra.majiang.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.platform.WeChatLogin;

/**
 * Only the response passed to onResp is used; the resp field is never assigned.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  private IWXAPI   api;
  private BaseResp resp = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v("WeiChatLogin", "WXEntryActivity  onCreate ---------");

    // 通过WXAPIFactory工厂，获取IWXAPI的实例

    api = WXAPIFactory.createWXAPI(this, WeChatLogin.mAppID, false);

    // handleIntent is what calls onReq or onResp on this handler, so the result arrives here.
    api.handleIntent(getIntent(), this);
  }

  @Override
  public void onReq(BaseReq req) {
    Log.v("WeiChatLogin", "onReq++++++++++++");

  }

  @Override
  public void onResp(BaseResp resp) {
    String code = "";



    // 判断返回代码

    switch (resp.errCode) {

      // Type 1 is handled as a SendAuth.Resp, whose code goes into the bundle under "code". Type 2
      // sends what 2 with "shareSucc" under the same key. Any other type sends nothing but still
      // finishes.
      case BaseResp.ErrCode.ERR_OK:
        if (resp.getType() == 1) {
          Log.v("", "this is WXLogin callBack .... ");
          code = ((SendAuth.Resp) resp).code;
          Message msg = WeChatLogin.handler.obtainMessage();
          msg.what = 1;
          Bundle bundle = new Bundle();
          bundle.putString("code", code);
          msg.obj = bundle;
          WeChatLogin.handler.sendMessage(msg);
        } else if (resp.getType() == 2) {
          Log.v("", "this is share callBack .... ");

          Message msg = WeChatLogin.handler.obtainMessage();
          msg.what = 2;
          Bundle bundle = new Bundle();
          bundle.putString("code", "shareSucc");
          msg.obj = bundle;
          WeChatLogin.handler.sendMessage(msg);
        }

        break;

      case BaseResp.ErrCode.ERR_USER_CANCEL:
        Log.v("WeiChatLogin", "login----ERR_USER_CANCEL-");
        // Cancel, denial and unknown errors all send what 2 with no obj, unlike a successful
        // share, which puts a bundle in obj.
        Message msg = WeChatLogin.handler.obtainMessage();
        msg.what = 2;
        WeChatLogin.handler.sendMessage(msg);
        break;

      case BaseResp.ErrCode.ERR_AUTH_DENIED:
        Message tmsg = WeChatLogin.handler.obtainMessage();
        tmsg.what = 2;
        WeChatLogin.handler.sendMessage(tmsg);
        break;

      default:
        Log.v("WeiChatLogin", "login--unknown---");
        Message nmsg = WeChatLogin.handler.obtainMessage();
        nmsg.what = 2;
        WeChatLogin.handler.sendMessage(nmsg);
        break;
    }
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes getIntent return this newer intent rather than the one the activity was
    // first created with.
    setIntent(intent);
    api.handleIntent(intent, this);
    finish();
  }
}
