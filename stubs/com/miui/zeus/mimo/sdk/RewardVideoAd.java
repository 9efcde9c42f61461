// Stand-in for the Xiaomi mimo reward video ad: no drawing; a load with a position id succeeds,
// and a shown video is answered as presented, played to the end (closed before it with the setting
// mimo.video.closeEarly=true) and dismissed on the main looper.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String message);

        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onPicAdEnd();
    }

    public void loadAd(final String positionId, final RewardVideoLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(positionId)) {
                    listener.onAdLoadFailed(-1, "empty position id");
                    return;
                }
                listener.onAdRequestSuccess();
                listener.onAdLoadSuccess();
            }
        });
    }

    public void showAd(Activity activity, final RewardVideoInteractionListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
                listener.onVideoStart();
                if (!Boolean.getBoolean("mimo.video.closeEarly")) {
                    listener.onVideoComplete();
                }
                listener.onAdDismissed();
            }
        });
    }

    public void recycle() {
    }
}
