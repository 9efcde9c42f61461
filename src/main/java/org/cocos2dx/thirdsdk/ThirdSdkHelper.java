/*
 * Routes requests from the game activity to login, payment, share, certification and ad code, and
 * returns each result to a one-shot Lua function whose id is kept in the shared static mHandlerID.
 * Most entry points first store the given activity in mActivity, which callbackLua, callbackCheck
 * and sendCountMsg later use to post work onto the GL thread, so one of them must run before any
 * callback fires. doSdkInit also starts loading one reward video and one interstitial. The ad
 * listeners track readiness in Preloading and completion or clicks in misClick, and a close or
 * dismiss starts a new load. Because there is a single handler slot, a newer request that sets
 * mHandlerID replaces a pending one before its callback arrives.
 */
package org.cocos2dx.thirdsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.AliPay;
import org.cocos2dx.platform.DouzhiUtils;
import org.cocos2dx.platform.PayOrders;
import org.cocos2dx.platform.WeChatLogin;
import org.cocos2dx.platform.WeChatPay;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSdkHelper {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ThirdSdkHelper mInstance;

	public static ThirdSdkHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ThirdSdkHelper();
		}
		return mInstance;
	}

	/**
	 * Set by most entry points and read by every callback to reach the GL thread; it is null until
	 * one of them has run.
	 */
	public static AppActivity mActivity;
	public static String mAppID = ""; // 应用编号
	/**
	 * Id of the pending one-shot Lua function; any value not above 0 means none, and each callback
	 * that uses it releases it and resets it to -1.
	 */
	public static int mHandlerID = -1;
	private final static int LOGIN_CALLBACK = 1000;
	private final static int PAY_CALLBACK = 1001;
	/**
	 * Only LOGIN_CALLBACK messages are acted on: the Bundle's "code" string goes to callbackLua.
	 * Any other what value, PAY_CALLBACK included, is ignored.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOGIN_CALLBACK:
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null) {
						callbackLua(bundle.getString("code"));
					}
					break;
			}
		}
	};

	public void doSdkInit(AppActivity paramActivity) {
		// The activity is stored first, because ThirdSdkLogin.init receives it and later callbacks
		// post to its GL thread.
		mActivity = paramActivity;
		ThirdConfigs.getWXAppInfoByPackageName(mActivity.getPackageName());
		// 初始化支付
		ThirdSdkPay.getInstance();
		// 初始化登录
		ThirdSdkLogin.getInstance().init(mActivity);
		// Starts both ad loads. The reward video load sets Preloading to 0 until its listener
		// reports 1 or -1.
		initSdkAd();
	}

	public void initSdkAd() {
		loadPortraitAd();
		fetchAd();
	}

	public void doSdkSwitch(AppActivity paramActivity, String data, int handlerID) {
		mActivity = paramActivity;
		ThirdSdkLogin.getInstance().switchAcount(mActivity, data, handlerID);
	}

	public void doSdkBang(AppActivity paramActivity, String data, int handlerID) {
		mActivity = paramActivity;
		mHandlerID = handlerID;
		// ThirdSdkLogin.bang runs the same login flow. The handler id is kept here too, but
		// ThirdSdkLogin answers through its own mHandlerId.
		ThirdSdkLogin.getInstance().bang(mActivity, data, mHandlerID);
	}

	public void doSdkPay(AppActivity activity, PayOrders payData, int handlerID) {
		mActivity = activity;
		// 执行支付
		ThirdSdkPay.getInstance().pay(mActivity, payData, handlerID);
	}

	public void doSdkLogin(AppActivity activity, String roleID, int handlerID) {
		mActivity = activity;
		mHandlerID = handlerID;
		DouzhiUtils.DebugLog("doSdkLogin");
		DouzhiUtils.DebugLog("ThirdSdkHelper mHandlerID==" + mHandlerID);
		ThirdSdkLogin.getInstance().login(mActivity, roleID, mHandlerID);
	}

	public void doSdkQuit(AppActivity activity) {
		mActivity = activity;
		// 执行退出游戏操作
		ThirdSdkLogin.getInstance().exit(mActivity);
	}

	public void doAliPay(AppActivity activity, String payData, int handlerID) {
		mActivity = activity;
		AliPay.requestAliPay(payData, handlerID);
	}

	public void doWXPay(AppActivity activity, String payData, int handlerID) {
		mActivity = activity;
		WeChatPay.sendPayReq(payData, handlerID);

	}

	public void doQQWXLogin(AppActivity activity, int handlerID) {
		mActivity = activity;
		WeChatLogin.sendAutoReq(ThirdConfigs.WX_APP_ID, handlerID);
	}

	public int canAutoLogin(AppActivity activity) {
		mActivity = activity;
		// Always returns 0; only mActivity is updated.
		return 0;
	}

	public void doSdkAutoLogin(AppActivity activity, int handlerID) {
		mActivity = activity;
		// Sends the same request as doQQWXLogin, with ThirdConfigs.WX_APP_ID, and hands the
		// handler id straight to WeChatLogin.
		WeChatLogin.sendAutoReq(ThirdConfigs.WX_APP_ID, handlerID);
	}

	public void doSdkShare(AppActivity activity, int handlerID, int scene, String shareInfo) {
		mActivity = activity;
		// An empty or null shareInfo does nothing, and Lua gets no callback. The scene comes from
		// the JSON's shareScene, not from the scene argument. If title, des, url or shareScene is
		// missing or of the wrong type, the getter throws, the error is printed and nothing is
		// shared.
		if (!TextUtils.isEmpty(shareInfo)) {
			try {
				JSONObject json = new JSONObject(shareInfo);
				String title = json.getString("title");
				String description = json.getString("des");
				String url = json.getString("url");
				int shareScene = json.getInt("shareScene");
				WeChatLogin.weChatShare(title, description, url, shareScene, handlerID, ThirdConfigs.WX_APP_ID);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void displayReLoginView(AppActivity context, int handlerID) {
		mActivity = context;
		mHandlerID = handlerID;
		// Answers the handler at once with status "1", and nothing is shown.
		callbackLua("1");
	}

	public void doAppJump(AppActivity activity, String url) {
		mActivity = activity;

		String scheme = "";
		if (!url.startsWith("weixin://")) {
			url.startsWith("alipays://");
		}
		if (scheme.length() > 0) {
			return;
		}
		scheme = mActivity.getPackageName();

		try {
			if (TextUtils.isEmpty(scheme)) {
				return;
			}
			// An ACTION_VIEW intent lets the system choose an app for the url's scheme. A failure
			// to parse or start, for example when no app matches, is caught and printed.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void onDestroy(AppActivity activity) {

		DouzhiUtils.DebugLog("reyun onDestroy ");

	}

	/**
	 * The Lua call is made inside a Runnable on the GL thread. Code "1" gives {"status":"1"}, and
	 * null gives "fail". The function is released after one call and mHandlerID is reset, so a
	 * second callback for the same request is dropped by the check for a value above 0.
	 */
	public static void callbackLua(final String code) {
		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				if (mHandlerID > 0) {
					String ret = "";
					try {
						JSONObject json = new JSONObject();
						if (code != null) {
							json.put("status", code);
						} else {
							json.put("status", "fail");
						}
						ret = json.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, ret);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID); // 一次性的拉取回调之一
					mHandlerID = -1;
				}
			}
		});
	}

	/**
	 * Payment data set by setPayInfo and cleared by doReyunPaySuccess.
	 */
	private String m_LiuShuiHao = ""; // 流水号
	private String m_PayType = ""; // 支付类型
	private float m_PayMount = 0; // 支付金额

	public void doReyunRegister(AppActivity ctx, String accountId) {

		mActivity = ctx;

		DouzhiUtils.DebugLog("reyun  doReyunRegister  accountId =" + accountId);
	}

	public void doReyunLogin(AppActivity ctx, String accountId) {

		mActivity = ctx;

		DouzhiUtils.DebugLog("reyun  setLoginSuccessBusiness  accountId =" + accountId);
	}

	/**
	 * Only logs. The "Success" line appears when all three fields are set and the amount is
	 * non-zero. The fields are cleared in every case, so each setPayInfo is used by one call.
	 */
	public void doReyunPaySuccess() {

		DouzhiUtils.DebugLog("reyun  doReyunPaySuccess  m_LiuShuiHao =" + m_LiuShuiHao);
		DouzhiUtils.DebugLog("reyun  doReyunPaySuccess  m_PayType =" + m_PayType);
		DouzhiUtils.DebugLog("reyun  doReyunPaySuccess  m_PayMount =" + m_PayMount);

		if (!TextUtils.isEmpty(m_LiuShuiHao) && !TextUtils.isEmpty(m_PayType) && m_PayMount != 0) {
			DouzhiUtils.DebugLog("reyun  ThirdSdkHelper doReyunPaySuccess Success");
		}

		m_LiuShuiHao = "";
		m_PayType = "";
		m_PayMount = 0;
	}

	public void setPayInfo(String userId, String payType, String payMount) {
		DouzhiUtils.DebugLog("reyun  setPayInfo  userid =" + userId);
		m_LiuShuiHao = getLingShiLSH(userId);
		m_PayType = payType;
		// Float.parseFloat throws on text that is not a number and on null. By then m_LiuShuiHao
		// and m_PayType are already replaced, while m_PayMount keeps its old value.
		m_PayMount = Float.parseFloat(payMount);
	}

	/**
	 * Builds userId_timestamp_suffix. nextInt(9999) gives 0..9998, % 9000 maps that to 0..8999,
	 * and +1000 gives 1000..9999, so the suffix always has four digits. For example, a draw of
	 * 9500 becomes 500 and then 1500.
	 */
	private String getLingShiLSH(String userId) {
		Date data = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = userId + "_";
		str += simpleDateFormat.format(data) + "_";// 14
		Random random = new Random();
		str += random.nextInt(9999) % 9000 + 1000;
		return str;
	}

	/**
	 * onActivityResult checks only resultCode against RESULT_CODE. REQUEST_CODE has the same value
	 * but is not checked there.
	 */
	public static int RESULT_CODE = 1000;// 触发广告点击后发送msg的请求码标识
	public static int REQUEST_CODE = 1000;// 触发广告点击后发送msg的请求码标识

	/**
	 * The verification result is shown as a toast and reported to mCheckHandlerID.
	 */
	public void getCertificationInfo(int handlerID) {
		// A separate slot, so a verification in progress does not use up a pending login or ad
		// callback in mHandlerID. mActivity must already be set.
		mCheckHandlerID = handlerID;
		DouzhiUtils.DebugLog("getCertificationInfo");
		MiCommplatform.getInstance().realNameVerify(mActivity, new OnRealNameVerifyProcessListener() {

			@Override
			public void onSuccess() {
				// 实名认证结束
				DouzhiUtils.DebugLog("onSuccess");
				Toast.makeText(mActivity, "实名认证成功", Toast.LENGTH_SHORT).show();
				callbackCheck("1");
			}

			@Override
			public void closeProgress() {
				// 实名认证结束
				DouzhiUtils.DebugLog("closeProgress");
				// Reports nothing to Lua, so the handler stays pending until onSuccess or
				// onFailure.
				Toast.makeText(mActivity, "closeProgress", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure() {
				// 实名认证结束
				DouzhiUtils.DebugLog("onFailure");
				Toast.makeText(mActivity, "实名认证失败", Toast.LENGTH_SHORT).show();
				callbackCheck(null);
			}
		});

	}

	/**
	 * Like callbackLua, for the pending certification handler mCheckHandlerID.
	 */
	private static void callbackCheck(final String code) {
		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				if (mCheckHandlerID > 0) {
					String ret = "";
					try {
						ret = new JSONObject().put("status", code != null ? code : "fail").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCheckHandlerID, ret);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(mCheckHandlerID);
					mCheckHandlerID = -1;
				}
			}
		});
	}

	public static int isAdault = -1;
	/**
	 * -1 when no certification callback is pending.
	 */
	public static int mCheckHandlerID = -1;
	/**
	 * Reward video state: -1 means not loaded or failed, 0 loading, 1 ready. VideoADListener shows
	 * the ad only at 1.
	 */
	static int Preloading = -1;

	private final static InterstitialAd.InterstitialAdLoadListener mInterstitialAdLoadListener =
			new InterstitialAd.InterstitialAdLoadListener() {
				@Override
				public void onAdLoadSuccess() {
					DouzhiUtils.DebugLog("fetchAd onAdLoadSuccess");
				}

				@Override
				public void onAdLoadFailed(int errorCode, String errorMsg) {
					DouzhiUtils.DebugLog("fetchAd onAdLoadFaile errorCode ==" + errorCode + "errorMsg===" + errorMsg);
				}
			};


	private static InterstitialAd mInterstitialAd;
	/**
	 * Read from ThirdConfigs once, when the class loads. Later loads use these fields.
	 */
	public static String VIVO_INTERSTIAL_ID = ThirdConfigs.VIVO_INTERSTIAL_ID;
	public static String VIVO_VIDEO_ID = ThirdConfigs.VIVO_VIDEO_ID;
	public static String VIVO_SPLASH_ID = ThirdConfigs.VIVO_SPLASH_ID;

	/**
	 * Each call replaces mInterstitialAd with a new instance. The load result is only logged, and
	 * no ready flag is kept as there is for the reward video.
	 */
	private static void fetchAd() {
		DouzhiUtils.DebugLog("fetchAd");
		mInterstitialAd = new InterstitialAd();
		mInterstitialAd.loadAd(VIVO_INTERSTIAL_ID, mInterstitialAdLoadListener);
	}

	private static void loadPortraitAd() {
		DouzhiUtils.DebugLog("loadPortraitAd");
		// Set before the request, so VideoADListener treats the ad as loading until the load
		// listener sets 1 or -1.
		Preloading = 0;
		mRewardVideoAd = new RewardVideoAd();
		mRewardVideoAd.loadAd(VIVO_VIDEO_ID, mRewardVideoLoadListener);
	}

	private static InterstitialAd.InterstitialAdInteractionListener mInterstitialAdInteractionListener =
			new InterstitialAd.InterstitialAdInteractionListener() {

				@Override
				public void onAdClick() {
					DouzhiUtils.DebugLog("onAdClick");
					misClick = 1;
				}

				@Override
				public void onAdShow() {
					DouzhiUtils.DebugLog("onAdShow");
				}

				// A clicked ad reports status 1. Otherwise the pending handler is released without
				// telling Lua. In both cases a fresh interstitial is fetched, and any exception
				// here is swallowed.
				@Override
				public void onAdClosed() {
					DouzhiUtils.DebugLog("onAdClosed misClick " + misClick);
					if (misClick == 1) {
						DouzhiUtils.DebugLog("InterstialListener misClick");
						sendCountMsg(1);
					} else {
						Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
						mHandlerID = -1;
					}
					misClick = 0;
					try {
						// Runs in order: destroy, hide the bottom UI, then fetchAd. If an earlier
						// call throws, the later ones, the reload included, are skipped.
						mInterstitialAd.destroy();
						mActivity.hideBottomUIMenu();
						fetchAd();
					} catch (Exception e) {
					}
				}

				@Override
				public void onRenderFail(int errorCode, String errorMsg) {
					// Only destroys the ad. No reload is started, and the pending handler is
					// neither answered nor released.
					DouzhiUtils.DebugLog("onRenderFail");
					try {
						mInterstitialAd.destroy();
					} catch (Exception e) {
					}
				}

				@Override
				public void onVideoStart() {
					DouzhiUtils.DebugLog("InterstitialAd onVideoStart");
				}

				@Override
				public void onVideoPause() {
					DouzhiUtils.DebugLog("InterstitialAd onVideoPause");
				}

				@Override
				public void onVideoResume() {
					DouzhiUtils.DebugLog("InterstitialAd onVideoResume");
				}

				@Override
				public void onVideoEnd() {
					DouzhiUtils.DebugLog("InterstitialAd onVideoEnd");
				}
			};

	/**
	 * Stores the handler and clears misClick before the show, so onAdClosed sees only this show's
	 * click. It shows the instance that fetchAd created last.
	 */
	public static void InterstialListener(int handlerID, String exData) {
		mHandlerID = handlerID;
		ThirdSdkHelper.exData = exData;
		misClick = 0;
		mInterstitialAd.show(mActivity, mInterstitialAdInteractionListener);
	}

	private static RewardVideoAd mRewardVideoAd;

	/**
	 * Shows the video only when Preloading is 1. At -1 it starts a reload, and at 0 it only
	 * toasts; both report 0 to Lua.
	 */
	public static void VideoADListener(int handlerID, String exData) {
		mHandlerID = handlerID;
		ThirdSdkHelper.exData = exData;
		misClick = 0;
		if (Preloading == 1) {
			mRewardVideoAd.showAd(mActivity, mRewardVideoInteractionListener);
		} else if (Preloading == -1) {
			// 广告未加载
			loadPortraitAd();
			Toast.makeText(mActivity, "视频正在加载中", Toast.LENGTH_LONG).show();
			// The handler was set just above, so Lua gets status 0 right away while the load runs.
			sendCountMsg(0);
		} else if (Preloading == 0) {
			// 广告正在加载
			Toast.makeText(mActivity, "视频正在加载中", Toast.LENGTH_LONG).show();
			sendCountMsg(0);
		}
	}

	private static RewardVideoAd.RewardVideoInteractionListener mRewardVideoInteractionListener =
			new RewardVideoAd.RewardVideoInteractionListener() {

				@Override
				public void onAdPresent() {
					DouzhiUtils.DebugLog("onAdPresent");
				}

				@Override
				public void onAdClick() {
					DouzhiUtils.DebugLog("onAdClick");
				}

				@Override
				public void onAdDismissed() {
					DouzhiUtils.DebugLog("onAdDismissed");
					// misClick is set only by onVideoComplete, so the reward is reported only after
					// the video finished; a video closed early reports 0. Either way a new ad is loaded.
					sendCountMsg(misClick == 1 ? 1 : 0);
					// The old instance is recycled before loadPortraitAd replaces the reference.
					if (mRewardVideoAd != null)
						mRewardVideoAd.recycle();
					loadPortraitAd();
				}

				@Override
				public void onAdFailed(String message) {
					DouzhiUtils.DebugLog("onAdFailed");
				}

				@Override
				public void onVideoStart() {
					DouzhiUtils.DebugLog("onVideoStart");
				}

				@Override
				public void onVideoPause() {
					DouzhiUtils.DebugLog("onVideoPause");
				}

				@Override
				public void onVideoComplete() {
					DouzhiUtils.DebugLog("onVideoComplete");
					misClick = 1;
				}

				@Override
				public void onPicAdEnd() {
					DouzhiUtils.DebugLog("onPicAdEnd");
				}
			};

	private final static RewardVideoAd.RewardVideoLoadListener mRewardVideoLoadListener =
			new RewardVideoAd.RewardVideoLoadListener() {
				@Override
				public void onAdRequestSuccess() {
					DouzhiUtils.DebugLog("loadPortraitAd onAdRequestSuccess");
				}

				@Override
				public void onAdLoadSuccess() {
					DouzhiUtils.DebugLog("loadPortraitAd onAdLoadSuccess");
					Preloading = 1;
				}

				@Override
				public void onAdLoadFailed(int errorCode, String errorMsg) {
					DouzhiUtils.DebugLog("loadPortraitAd onAdLoadFailed errorCode==" + errorCode + "errorMsg===" + errorMsg);
					// Goes back to -1, so the next VideoADListener call starts a new load.
					Preloading = -1;
				}
			};


	/**
	 * Shared by both ad kinds. It is set by an interstitial click or a finished reward video, and
	 * cleared before each show.
	 */
	private static int misClick = 0;
	private static String exData;


	/**
	 * Reports status 1 only when resultCode equals RESULT_CODE and the "resultCode" extra is 1.
	 * data must then be non-null. A missing extra reads as 0, and nothing is sent.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == ThirdSdkHelper.RESULT_CODE) {
			// 获取子窗体回传的数据
			DouzhiUtils.DebugLog("onActivityResult resultCode =");
			int resultCode1 = data.getIntExtra("resultCode", 0);
			if (resultCode1 == 1) {
				sendCountMsg(1);
			}
		}
	}

	/**
	 * The key here is "stutas", and the value is an int: status 1 gives {"stutas":1}. The same
	 * text goes to the handler and to the global Lua function cpAdsOnclickCallback, but only while
	 * a handler is pending.
	 */
	private static void sendCountMsg(final int status) {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (mHandlerID > 0) {
					JSONObject json = new JSONObject();
					try {
						json.put("stutas", status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String ret = json.toString();
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, ret);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID); // 一次性的拉取回调之一
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("cpAdsOnclickCallback", ret);
					mHandlerID = -1;
				}

			}
		});


	}

}
