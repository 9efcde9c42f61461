/*
 * Activity that finishes in onCreate right after setting R.layout.activity_scheme, so it opens and
 * closes straight away. It also holds a WebView helper: showWebView finds R.id.com_webview_req,
 * applies setWebViewSettings, loads the URL and installs a WebViewClient. That client keeps http
 * and https links in the WebView, hands other schemes to the system, and logs page start, finish
 * and errors. init stores the AppActivity in a static field.
 */
package org.cocos2dx.platform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmetra.majiang.mi.R;

import org.cocos2dx.lua.AppActivity;

public class SchemeActivity extends AppCompatActivity {
    public static AppActivity mActivity = null;
    private String       url;
    private WebView      reqWebView;

    public static void init(AppActivity activity) {
        mActivity = activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);
        // Because finish runs at the end of onCreate, the lifecycle callbacks below mainly log the
        // activity closing.
        finish();
    }

    private void setWebViewSettings(WebSettings settings) {
        // JavaScript, DOM storage, file access and script-opened windows are enabled. Wide
        // viewport with overview mode fits the page to the screen width, and zoom works without
        // on-screen controls.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
    }

    private void showWebView(String url) {
        Log.e("cocos2dx - gg","SchemeActivity - showWebView - " + url);
        reqWebView = this.findViewById(R.id.com_webview_req);
        setWebViewSettings(reqWebView.getSettings());
        // The URL is loaded before the WebViewClient is set.
        reqWebView.loadUrl(url);
        reqWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Log.e("cocos2dx - gg","SchemeActivity - shouldOverrideUrlLoading - " + s);
                try {
                    // 非 http/https 链接交给系统处理
                    if (s.startsWith("http:") || s.startsWith("https:")) {
                        return false;
                    }
                    // A non-http URL such as "tel:123" becomes an ACTION_VIEW intent for the
                    // system to resolve. If startActivity throws, the catch returns false and
                    // leaves the URL to the WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }

            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                Log.e("cocos2dx - gg","SchemeActivity - onPageStarted - " + s);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.e("cocos2dx - gg","SchemeActivity - onPageFinished - " + s);
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // Only the error code is logged; the description and failing URL are passed on to
                // the superclass.
                Log.e("cocos2dx - gg","SchemeActivity - onReceivedError " + i  );
                super.onReceivedError(webView, i, s, s1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("SchemeActivity","onDestroy");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("SchemeActivity","onPause");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("SchemeActivity","onResume");
    }
}
