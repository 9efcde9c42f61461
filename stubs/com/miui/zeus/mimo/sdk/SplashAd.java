// Stand-in for the Xiaomi mimo splash ad: no drawing; a load with a position id is answered as
// loaded, shown and dismissed on the main looper, one without as a load failure.
package com.miui.zeus.mimo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

public class SplashAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SplashAdListener {
        void onAdShow();

        void onAdClick();

        void onAdDismissed();

        void onAdRenderFailed();

        void onAdLoadFailed(int errorCode, String errorMessage);

        void onAdLoaded();
    }

    public void loadAndShow(ViewGroup container, final String positionId, final SplashAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(positionId)) {
                    listener.onAdLoadFailed(-1, "empty position id");
                    return;
                }
                listener.onAdLoaded();
                listener.onAdShow();
                listener.onAdDismissed();
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
