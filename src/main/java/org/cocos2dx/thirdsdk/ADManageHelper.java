/*
 * Wraps the mediation ad SDK as a singleton Fragment. It initializes the SDK, preloads and shows
 * one rewarded video slot and one landscape interstitial slot, and reports earned rewards to Lua.
 * initADSDK must run first because it stores the activity that every later loader, config and
 * Toast uses. Each slot follows the same order: init, then load, then show. The load listener
 * stores the ad in a MutableLiveData and updates a status int, and the show method reads that
 * state. Rewarded loads that fail are retried every 2 seconds, up to 5 times. After a rewarded ad
 * closes with its reward earned, sendCountMsg calls the Lua handler that showRewardVideoAd
 * registered.
 */
package org.cocos2dx.thirdsdk;

import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.platform.DouzhiUtils;
import org.cocos2dx.platform.Helper;
import org.cocos2dx.platform.SDKManager;
import org.json.JSONException;
import org.json.JSONObject;

public class ADManageHelper extends Fragment {
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static ADManageHelper mInstance;
    /**
     * Lua function handle for the pending rewarded callback; -1 means none. sendCountMsg calls it
     * only when it is above 0 and then resets it to -1.
     */
    public static int mHandlerID = -1;
    private AppActivity mActivity = null;
    /**
     * Set true by onAdReward and checked in onAdClosed, so the Lua callback fires only when the
     * reward was actually earned.
     */
    private boolean mIsAward = false;
    /**
     * Rewarded load status read by showRewardVideoAd: 1 means loaded, 0 means a load is in
     * progress, -1 means failed or not loaded yet.
     */
    private int Preloading = -1;
    private String curRewardVideoId = "";    //激励视频广告
    private String curNativeAdId = "";       //信息流广告
    private boolean Inter_TIME_SPACE = false;
    /**
     * Counts delayed retries. It is reset to 0 on a filled load, and delayLoadRewardVideoAd stops
     * scheduling once it reaches 5.
     */
    private int tryLoadVideoCount = 0;

    public static ADManageHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ADManageHelper();
        }
        return mInstance;
    }

    /**
     * Must be called before any load or show. The SDK debug log switch follows ThirdConfigs.isAD.
     */
    public void initADSDK(AppActivity act, String appId) {
        mActivity = act;
        MIMOAdSdkConfig config = new MIMOAdSdkConfig
                .Builder()
                .setDebug(ThirdConfigs.isAD) //日志开关
                .build();

        MiMoNewSdk.init(mActivity, ThirdConfigs.APP_AD_ID, appId, config, new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                DouzhiUtils.DebugLog("广告初始化成功");
                // Only the success path continues to initADLoop; on failure nothing further is
                // scheduled.
                initADLoop();
            }

            @Override
            public void onFailed(int errCode) {
                DouzhiUtils.DebugLog("广告初始化失败");
            }
        });
    }

    private MMAdRewardVideo mAdHorRewardVideo; //激励视频广告
    /**
     * Creates the rewarded loader once, using the index-1 slot id from SDKManager. Later calls do
     * nothing while the loader exists.
     */
    public void rewardVideoInit(){
        if (mAdHorRewardVideo == null){
            curRewardVideoId = SDKManager.getInstance().getSDKRewardVideoByIndex(1);
            DouzhiUtils.DebugLog("rewardVideoInit 视频初始化 curRewardVideoId = " + curRewardVideoId);
            mAdHorRewardVideo = new MMAdRewardVideo(mActivity, curRewardVideoId);
            mAdHorRewardVideo.onCreate();
        }
    }

    /**
     * Schedules one preloadRewardVideoAd call 2000 ms later on a new Timer, unless 5 retries have
     * already run or an ad is loaded. Example: the first failure sees count 0, so it schedules and
     * the count becomes 1. A failure with the count at 5 schedules nothing, and retries stay
     * stopped until a filled load resets the count.
     */
    private void delayLoadRewardVideoAd() {
        if (tryLoadVideoCount < 5 && Preloading != 1) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tryLoadVideoCount += 1;
                    preloadRewardVideoAd();
                }
            }, 2000);
        }
    }

    /**
     * Requests a 1080x1920 portrait rewarded ad with a reward count of 5.
     */
    public void preloadRewardVideoAd() {
        DouzhiUtils.DebugLog("开始加载视频");
        if (mAdHorRewardVideo == null) {
            rewardVideoInit();
        }
        // Marked as loading before the request, so a show call made in between gets the "loading"
        // Toast.
        Preloading = 0;
        DouzhiUtils.DebugLog("onRewardVideoAdLoaded-加载视频");
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.rewardCount = 5;
        adConfig.setRewardVideoActivity(mActivity);
        if (mAdHorRewardVideo != null) {
            DouzhiUtils.DebugLog("onRewardVideoAdLoaded-加载视频 11");
            mAdHorRewardVideo.load(adConfig, mRewardVideoAdListener);
        }
    }

    private MutableLiveData<MMRewardVideoAd> mAd_v = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError_v = new MutableLiveData<>();
    /**
     * Maps load results onto Preloading. A non-null ad sets it to 1 and clears the retry count. A
     * null ad is treated as no fill and stored as a -100 error. Both that case and a load error
     * set -1 and schedule a delayed retry.
     */
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
            if (ad != null) {
                mAd_v.setValue(ad);
                DouzhiUtils.DebugLog("onRewardVideoAdLoaded-加载视频成功");
                Preloading = 1;
                tryLoadVideoCount = 0;
            } else {
                mAdError_v.setValue(new MMAdError(-100));
                DouzhiUtils.DebugLog("onRewardVideoAdLoaded-广告请求成功，但无填充");
                Preloading = -1;
                delayLoadRewardVideoAd();
            }

        }

        @Override
        public void onRewardVideoAdLoadError(MMAdError error) {
            DouzhiUtils.DebugLog("onRewardVideoAdLoadError-加载视频失败:" + error.toString());
            mAdError_v.setValue(error);
            Preloading = -1;
            delayLoadRewardVideoAd();
        }
    };

    /**
     * Releases a handler still pending, stores handlerID for sendCountMsg and clears mIsAward,
     * then branches on Preloading. Case 1 shows the stored ad with a fresh listener. Case 0 issues
     * another load and asks the user to wait. Case -1 says loading failed and starts a new load.
     */
    public void showRewardVideoAd(final int handlerID){
        mIsAward = false;
        if (mHandlerID > 0)
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
        mHandlerID = handlerID;

        DouzhiUtils.DebugLog("showRewardVideoAd Preloading = " + Preloading);

        switch (Preloading) {
            case 1:
                // The listener is attached on each show, so its callbacks act on the mHandlerID
                // and mIsAward set by this call.
                mAd_v.getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                    @Override
                    public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                        DouzhiUtils.DebugLog("showRewardVideoAd onAdShown");
                    }

                    @Override
                    public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                        DouzhiUtils.DebugLog("showRewardVideoAd onAdClicked");
                        //视频点击
                    }

                    @Override
                    public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                        DouzhiUtils.DebugLog("showRewardVideoAd onAdError error = " + mmAdError);
                        // A display error starts a fresh load so that the next show has an ad.
                        preloadRewardVideoAd();
                    }

                    @Override
                    public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                        DouzhiUtils.DebugLog("showRewardVideoAd onAdVideoComplete");
                    }

                    @Override
                    public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                        DouzhiUtils.DebugLog("showRewardVideoAd onAdClosed mIsAward = " + mIsAward);
                        // The reward is sent only if onAdReward ran before the close. Closing
                        // early skips the Lua callback, and mHandlerID stays set until the next
                        // show releases and replaces it.
                        if (mIsAward) {
                            sendCountMsg(1);
                            mIsAward = false;
                        }
                        // Reloading after every close replaces the shown ad and sets Preloading
                        // back to 0 until the new load reports.
                        preloadRewardVideoAd();
                    }

                    @Override
                    public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                        DouzhiUtils.DebugLog("showRewardVideoAd onAdReward");
                        mIsAward = true;
                    }

                    @Override
                    public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                        DouzhiUtils.DebugLog("showRewardVideoAd onAdVideoSkipped");
                        //视频点击跳过
                    }
                });
                // Shown with the Fragment's host activity rather than mActivity.
                mAd_v.getValue().showAd(getActivity());
                break;
            case 0:
                preloadRewardVideoAd();
                Toast.makeText(mActivity, "视频正在加载中，请稍后再试", Toast.LENGTH_LONG).show();
                break;
            case -1:
                Toast.makeText(mActivity, "视频加载失败，请稍后再试", Toast.LENGTH_LONG).show();
                preloadRewardVideoAd();
                break;

            default:
                break;
        }
    }

    /**
     * Interstitial loader, created once by InterstitialInit with the index-1 native position id
     * from SDKManager.
     */
    private MMAdFullScreenInterstitial mHorHalfVideoImgInterstitialAd = null;

    public void InterstitialInit(){
        DouzhiUtils.DebugLog("插屏初始化");
        if (mHorHalfVideoImgInterstitialAd == null){
            curNativeAdId = SDKManager.getInstance().getSDKNativePosByIndex(1);
            mHorHalfVideoImgInterstitialAd = new MMAdFullScreenInterstitial(mActivity, curNativeAdId);
            mHorHalfVideoImgInterstitialAd.onCreate();
        }
    }

    /**
     * Set to 0 when an interstitial load starts and to -1 on show or render failure.
     * showInterstitialAd decides by mAd, not by this value.
     */
    private int PreloadingInter = -1;

    /**
     * Requests a 1920x1080 landscape interstitial. Unlike the rewarded slot, failed loads here are
     * not retried on a timer; the next showInterstitialAd call starts the reload.
     */
    public void preloadInterstitialAd() {
        DouzhiUtils.DebugLog("开始插屏加载");

        if (mHorHalfVideoImgInterstitialAd == null){
            InterstitialInit();
        }
        PreloadingInter = 0;
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1920;
        adConfig.imageHeight = 1080;
        adConfig.viewWidth = 1920;
        adConfig.viewHeight = 1080;
        adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
        DouzhiUtils.DebugLog("requestAd enter");
        adConfig.setInsertActivity(mActivity);

        if (mHorHalfVideoImgInterstitialAd != null) {
            mHorHalfVideoImgInterstitialAd.load(adConfig, mFullScreenInterstitialAdListener);
        }
    }
    /**
     * Holds the loaded interstitial. It is cleared in onAdShown, so a second show call reloads
     * instead of reusing the same ad.
     */
    private MutableLiveData<MMFullScreenInterstitialAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * A null ad is recorded as a -100 error, like the rewarded no-fill case, and mAd keeps
     * whatever it held before.
     */
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener mFullScreenInterstitialAdListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
        @Override
        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
            if (ad == null) {
                DouzhiUtils.DebugLog("onFullScreenInterstitialAdLoaded error");
                mAdError.setValue(new MMAdError(-100));
            } else {
                DouzhiUtils.DebugLog("onFullScreenInterstitialAdLoaded ok");
                mAd.setValue(ad);
            }

        }

        @Override
        public void onFullScreenInterstitialAdLoadError(MMAdError adError) {
            DouzhiUtils.DebugLog("onFullScreenInterstitialAdLoadError error" + adError.toString());
            mAdError.setValue(adError);
        }
    };

    /**
     * Shows the stored ad if one is loaded; otherwise it only starts a load, so that call displays
     * nothing.
     */
    public void showInterstitialAd() {
        DouzhiUtils.DebugLog("开始显示插屏");
        if (mAd != null && mAd.getValue() != null) {
            mAd.getValue().setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                @Override
                public void onAdShown(MMFullScreenInterstitialAd ad) {
                    DouzhiUtils.DebugLog("setInteractionListener - onAdShown");
                    PreloadingInter = -1;
                    mAd.setValue(null);
                    // The next ad is requested as soon as this one appears, not after it closes.
                    preloadInterstitialAd();
                }

                @Override
                public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    DouzhiUtils.DebugLog("setInteractionListener - onAdClicked");

                }

                @Override
                public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    DouzhiUtils.DebugLog("onAdVideoComplete - onAdClicked");

                }

                @Override
                public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    DouzhiUtils.DebugLog("onAdClosed - onAdClicked");
                    // Closing starts another load, in addition to the one begun in onAdShown.
                    preloadInterstitialAd();
                }

                @Override
                public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    DouzhiUtils.DebugLog("onAdVideoSkipped - onAdClicked");

                }

                @Override
                public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int i, String s) {
                    DouzhiUtils.DebugLog("onAdRenderFail - onAdClicked");
                    PreloadingInter = -1;
                    preloadInterstitialAd();
                }

            });
            mAd.getValue().showAd(mActivity);
        } else {
            preloadInterstitialAd();
        }
    }

    /**
     * Runs after the SDK initializes successfully. When Helper.getOPPOAdsTag() returns 1, it
     * schedules SDKManager.doSDKInit 1000 ms later on a Timer thread; for any other value it does
     * nothing.
     */
    private void initADLoop() {
        if (Helper.getOPPOAdsTag() == 1){
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SDKManager.getInstance().doSDKInit(mActivity);
                }
            }, 1000);
        }

    }

    /**
     * Queues the work onto the GL thread so the Lua bridge calls run there. It builds {"stutas":
     * status}, passes it to the stored handler, and then releases that handler so it is used once.
     * It also calls the Lua global cpAdsOnclickCallback with the same string.
     */
    private void sendCountMsg(final int status)
    {
        mActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                // With no pending handler (-1 or 0), everything is skipped, including the global
                // callback.
                if (mHandlerID > 0)  //广告
                {
                    JSONObject obj = new JSONObject();
                    try
                    {
                        obj.put("stutas", status);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String ret = obj.toString();
                    DouzhiUtils.DebugLog("sendCountMsg ret: " + ret);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mHandlerID, ret);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(mHandlerID);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("cpAdsOnclickCallback", ret);
                    // Reset so that a later close cannot call the released handler again.
                    mHandlerID = -1;
                }
            }
        });
    }
}
