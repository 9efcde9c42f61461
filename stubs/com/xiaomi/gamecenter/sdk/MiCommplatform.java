// Stand-in for the Xiaomi game-center SDK's MiCommplatform. Login answers an account from the
// settings mi.uid and mi.session, with the code from mi.login.code (0, success, by default); pay
// answers cancelled (unpaid); exit answers confirmed; the real-name check answers failure. Each
// answer is posted to the main looper.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Each call is answered on the main looper from fixed codes or JVM system properties, with no
 * Xiaomi screens, unlike the real SDK. The activity argument is never read, and
 * miChangeAccountLogin behaves exactly like miLogin.
 */
public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    public static final int LOGIN_SUCCESS = 0;
    public static final int PAY_CANCEL = -18004;
    public static final int EXIT_CONFIRMED = 10001;
    private static MiCommplatform instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final MiAccountInfo account = new MiAccountInfo(Long.parseLong(System.getProperty("mi.uid", "10001")),
                System.getProperty("mi.session", "local-session"));
        Log.i(TAG, "miLogin uid=" + account.getUid());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(Integer.getInteger("mi.login.code", LOGIN_SUCCESS), account);
            }
        });
    }

    public void miChangeAccountLogin(Activity activity, OnLoginProcessListener listener) {
        miLogin(activity, listener);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay order=" + buyInfo.getCpOrderId() + " amount=" + buyInfo.getAmount());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(PAY_CANCEL);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(EXIT_CONFIRMED);
            }
        });
    }

    public void realNameVerify(Activity activity, final OnRealNameVerifyProcessListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }
}
