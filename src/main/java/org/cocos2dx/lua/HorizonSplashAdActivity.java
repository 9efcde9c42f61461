/*
 * Shows a full-screen splash ad in R.id.splash_ad_container and closes itself when the ad ends or
 * fails. onCreate sets up the cutout and fullscreen flags. On API levels above 22 it first makes
 * sure READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are granted, asking for the missing ones; on
 * older levels it goes straight to fetchSplashAd. The SplashAdListener calls dismissContainer on
 * dismiss, render failure or load failure, which hides the container and finishes. While the
 * container is visible, the back key is swallowed, and onDestroy releases the SplashAd.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garmetra.majiang.mi.R;
import com.miui.zeus.mimo.sdk.SplashAd;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.platform.DouzhiUtils;
import org.cocos2dx.thirdsdk.ThirdConfigs;

public class HorizonSplashAdActivity extends Activity {
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * The ad slot id comes from ThirdConfigs.VIVO_SPLASH_ID and is passed to loadAndShow as the
     * position id.
     */
    private static final String POSITION_ID = ThirdConfigs.VIVO_SPLASH_ID;
    /**
     * Created in fetchSplashAd. It stays null if that method never runs, so onDestroy checks for
     * null before calling destroy.
     */
    private SplashAd mSplashAd;
    /**
     * Also null until fetchSplashAd runs, which is why dispatchKeyEvent checks it before reading
     * its visibility.
     */
    private ViewGroup mContainer;
    /**
     * Filled by checkAndRequestPermissions with the permissions not yet granted and turned into
     * the array passed to requestPermissions.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DouzhiUtils.DebugLog("HorizonSplashAdActivity");
        super.onCreate(savedInstanceState);
        // The layout must be set before fetchSplashAd, because findViewById looks the container up
        // in it.
        setContentView(R.layout.activity_splash_ad);
        Adaptation();//刘海屏适配
        DouzhiUtils.DebugLog("HorizonSplashAdActivity111");
        // Runtime permissions apply only above LOLLIPOP_MR1 (API 22). On API 22 and below the ad
        // is fetched at once; on API 23 and up it waits for the permission check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            DouzhiUtils.DebugLog("HorizonSplashAdActivity122");
            checkAndRequestPermissions();
        } else {
            fetchSplashAd();
            DouzhiUtils.DebugLog("HorizonSplashAdActivity123");
        }
    }
    private  void Adaptation()
    {
        // On API 28 and up, SHORT_EDGES lets the window draw into the display cutout area. The
        // same setting is applied in both blocks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        //运用SystemUIVisibility来隐藏系统状态栏
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        {
            Window window = getWindow();
            // On KitKat and up, the translucent bars plus LAYOUT_FULLSCREEN and FULLSCREEN let the
            // content fill the screen with the status bar hidden.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //获取DecorView
            View decorView = getWindow().getDecorView();
            // 内容延伸到状态栏区域并隐藏状态栏
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    private void fetchSplashAd() {
       try {
           DouzhiUtils.DebugLog("fetchSplashAd");
           mContainer = this.findViewById(R.id.splash_ad_container);
           mSplashAd = new SplashAd();
           // loadAndShow loads the ad and renders it into mContainer, with results reported
           // through mSplashAdListener. Any exception thrown here finishes the activity so the
           // splash does not hang.
           mSplashAd.loadAndShow(mContainer, POSITION_ID, mSplashAdListener);
           DouzhiUtils.DebugLog("fetchSplashAd");
       } catch (Exception e) {
           DouzhiUtils.DebugLog("fetchSplashAd2222");
           finish();
       }

    }
    /**
     * For example, if READ_PHONE_STATE is granted but WRITE_EXTERNAL_STORAGE is not, the list
     * holds one entry. A one-element array is then requested, and the ad waits for
     * onRequestPermissionsResult.
     */
    private void checkAndRequestPermissions() {
        //检查READ_PHONE_STATE是否授权，若没有授权，加入到权限申请队列中。
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }
        //检查WRITE_EXTERNAL_STORAGE是否授权，若没有授权，加入到权限申请队列中。
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        DouzhiUtils.DebugLog("checkAndRequestPermissions");
        //如果需要申请权限，则请求申请的权限，如果不需要，则直接拉取广告。
        if (mNeedRequestPMSList.size() == 0) {
            DouzhiUtils.DebugLog("checkAndRequestPermissions1111");
            fetchSplashAd();
        } else {
            DouzhiUtils.DebugLog("checkAndRequestPermissions111222");
            String[] temp = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(temp);
            ActivityCompat.requestPermissions(this, temp, REQUEST_PERMISSIONS_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DouzhiUtils.DebugLog("onRequestPermissionsResult 1111");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for REQUEST_PERMISSIONS_CODE (100) are handled. Both permissions must be
        // granted for the ad to be fetched; otherwise this only logs.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            //如果申请到了必要的权限，则进行广告请求。
            if (hasNecessaryPMSGranted()) {
                fetchSplashAd();
            } else {
                DouzhiUtils.DebugLog("HorizonSplashAdActivity onRequestPermissionsResult ");
            }
        }
    }

    private boolean hasNecessaryPMSGranted() {
        DouzhiUtils.DebugLog("hasNecessaryPMSGranted ");
        // Checks the current grant state of both permissions again rather than reading
        // grantResults, so a permission granted earlier also counts.
        return ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void dismissContainer() {
        // The hide is posted to the UI thread, whichever thread the listener callback arrives on.
        // finish is called right after, without waiting for that post to run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DouzhiUtils.DebugLog("dismissContainer");
                mContainer.setVisibility(View.GONE);
            }
        });
        this.finish();
    }
    /**
     * 开屏广告加载监听
     */
    private SplashAd.SplashAdListener mSplashAdListener = new SplashAd.SplashAdListener() {

        /**
         * 开屏广告展示
         */
        public void onAdShow() {
            DouzhiUtils.DebugLog("onAdShow");
        }

        /**
         * 开屏广告点击
         */
        public void onAdClick() {
            DouzhiUtils.DebugLog("onAdClick");
        }

        /**
         * 开屏广告关闭
         */
        public void onAdDismissed() {
            DouzhiUtils.DebugLog("onAdDismissed");
            dismissContainer();
        }

        /**
         * 开屏广告渲染失败
         */
        public void onAdRenderFailed() {
            DouzhiUtils.DebugLog("onAdRenderFailed");
            dismissContainer();
        }
        @Override
        public void onAdLoadFailed(int errorCode, String errorMessage) {
            // setVisible(false) hides the activity window before the container is dismissed.
            setVisible(false);
            DouzhiUtils.DebugLog("SplashAdListener onAdLoad errorCode=" + errorCode + ",errorMessage=" + errorMessage);
            dismissContainer();
        }

        @Override
        public void onAdLoaded() {
            DouzhiUtils.DebugLog("onAdLoaded");
        }
    };

    /**
     * 广告容器可见时拦截返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The back key is consumed only while the container exists and is VISIBLE. After
        // dismissContainer sets it to GONE, back behaves normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && mContainer != null
                && mContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // An exception from super.onDestroy or SplashAd.destroy is caught and logged, so it does
        // not propagate out of onDestroy.
        try{
            super.onDestroy();
            if(mSplashAd != null){
                mSplashAd.destroy();
            }
        }catch (Exception e){
            DouzhiUtils.DebugLog("onDestroy Exception:"+e.getMessage());
        }
    }
}
