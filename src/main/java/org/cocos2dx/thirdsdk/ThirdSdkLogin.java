/*
 * Runs account login through MiCommplatform and reports the result to a one-shot Lua function
 * whose id is kept in mHandlerId. login, bang and switchAcount share one listener. On SDK success,
 * that listener checks the uid and session with HttpUtils.sendGet against
 * ThirdConfigs.LOGIN_SEVER_HTTP. Only when the reply's errcode is 200 does it keep the session and
 * return the uid. exit later reads that session to choose between the SDK exit call and simply
 * finishing the activity.
 */
package org.cocos2dx.thirdsdk;

import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.HttpUtils;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.DouzhiUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSdkLogin {
	public static ThirdSdkLogin instance;
	public static AppActivity mActivity;
	/**
	 * Kept apart from ThirdSdkHelper.mHandlerID; -1 means no login callback is pending.
	 */
	public static int mHandlerId = -1;
	public static String SDK_Name = "小米账号";

	public static ThirdSdkLogin getInstance() {
		if (instance == null) {
			instance = new ThirdSdkLogin();
		}
		return instance;
	}

	protected void init(AppActivity paramActivity) {
		mActivity = paramActivity;
	}

	protected void login(AppActivity paramActivity, String extData, int handlerID) {
		mActivity = paramActivity;
		mHandlerId = handlerID;
		DouzhiUtils.DebugLog("doSdkLogin");
		MiCommplatform.getInstance().miLogin(mActivity, miLoginListener);
	}

	protected void exit(AppActivity paramActivity) {
		mActivity = paramActivity;
		DouzhiUtils.DebugLog("doSdkExit session==" + (TextUtils.isEmpty(session) ? "" : "***"));
		// With no verified session the activity just finishes. Otherwise the process is killed
		// only when the SDK reports 10001, and any other code leaves the game running.
		if (!TextUtils.isEmpty(session))
			MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {

				@Override
				public void onExit(int paramInt) {
					DouzhiUtils.DebugLog("errorCode===" + paramInt);
					// 10001: exit confirmed
					if (paramInt == 10001) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
		else {
			mActivity.finish();
		}
	}

	protected void bang(AppActivity paramActivity, String extData, int handlerID) {
		mActivity = paramActivity;
		mHandlerId = handlerID;
		login(mActivity, extData, mHandlerId);
	}

	protected void switchAcount(AppActivity paramActivity, String data, int handlerID) {
		mActivity = paramActivity;
		mHandlerId = handlerID;
		MiCommplatform.getInstance().miChangeAccountLogin(mActivity, miLoginListener);
	}

	ThirdUserInfo userInfo;
	/**
	 * Set only after the server check returns errcode 200, and never cleared in this class.
	 */
	private String session;
	private OnLoginProcessListener miLoginListener = new OnLoginProcessListener() {

		@Override
		public void finishLoginProcess(int code, MiAccountInfo account) {
			DouzhiUtils.DebugLog("finishLoginProcess  code = " + code);
			switch (code) {
				case 0:
					// 获取用户的登陆后的 UID(即用户唯一标识)和 Session 用于游戏调用 MiCommplatform 查询用户信息
					userInfo = new ThirdUserInfo();
					userInfo.setId(account.getUid() + "");
					userInfo.setToken(account.getSessionId());
					DouzhiUtils.DebugLog("mi Uid = " + account.getUid());
					DouzhiUtils.DebugLog("mi SessionId = ***");
					Map<String, String> params = new HashMap<>();
					params.put("uid", account.getUid() + "");
					params.put("session", account.getSessionId());
					// If the reply is not JSON or has no errcode, the exception is printed and
					// errcode stays 0, which counts as a failure.
					String requestLogin = HttpUtils.sendGet(ThirdConfigs.LOGIN_SEVER_HTTP, params);
					int errcode = 0;
					try {
						JSONObject json = new JSONObject(requestLogin);
						errcode = json.getInt("errcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DouzhiUtils.DebugLog("mi errcode = " + errcode);
					// Only errcode 200 stores the session and reports the uid to Lua. On failure a
					// toast is shown and Lua gets status 0.
					if (errcode == 200) {
						DouzhiUtils.DebugLog("mi userInfo.getId() = " + userInfo.getId());
						session = account.getSessionId();
						DouzhiUtils.DebugLog("mi userInfo.session() = ***");
						callbackLua(userInfo.getId(), SDK_Name);
					} else {
						DouzhiUtils.DebugLog("loginFailed ");
						Toast.makeText(mActivity, "验证登录Session失败", Toast.LENGTH_LONG).show();
						callbackLua(null, SDK_Name);
					}

					break;
				case -18006:
					// 操作正在进行时，不需要报错
					DouzhiUtils.DebugLog("MI_XIAOMI_GAMECENTER_ERROR_ACTION_EXECUTED!");
					break;
				// Any code other than 0 and -18006 reports status 0.
				default:
					DouzhiUtils.DebugLog("default code = " + code);
					callbackLua(null, SDK_Name);
					break;
			}

		}

	};

	/**
	 * A non-null code gives status 1, the code as sdkUUid and SDK_Name as extData; uid 123, for
	 * example, gives status 1 with sdkUUid "123". Null gives status 0. The function is released
	 * after one call, and mHandlerId is reset to -1.
	 */
	public static void callbackLua(final String code, final String sdkName) {
		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				if (mHandlerId > 0) {
					String ret = "";
					try {
						JSONObject json = new JSONObject();
						if (code != null) {
							json.put("status", 1).put("sdkUUid", code).put("extData", SDK_Name);
						} else {
							json.put("status", 0);
						}
						ret = json.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DouzhiUtils.DebugLog("callbackLua mHandlerID = " + mHandlerId);
					DouzhiUtils.DebugLog("callbackLua ret = " + ret);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerId, ret);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerId); // 一次性的拉取回调之一
					mHandlerId = -1;
				}

			}
		});
	}

}
