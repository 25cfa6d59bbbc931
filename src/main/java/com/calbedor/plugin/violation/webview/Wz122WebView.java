/*
 * A WebView subclass that applies a fixed set of settings, installs a WebViewClient122 and
 * registers itself as that client's callback, so bodies of caught requests come back here and are
 * passed on to an optional Wz122WebViewCallback. Every constructor ends in init, so the client
 * exists before setCatchUrlList or setStopHerfList can be called. The prefix lists live only in
 * the client, and this class just passes them through.
 */
package com.calbedor.plugin.violation.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calbedor.mainlib.common.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class Wz122WebView extends WebView  implements WebViewClient122.WebViewClient122Callback {
    /**
     * Created in init and kept so the list setters can still reach it after setWebViewClient.
     */
    private WebViewClient122 mWebViewClient;
    /**
     * Outer listener; when null, caught bodies are logged and dropped.
     */
    private Wz122WebViewCallback mCallback;

    public Wz122WebView(Context context) {
        super(context);
        init();
    }

    public Wz122WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Wz122WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    /**
     * Settings are applied first, and the client gets its callback before it is installed, so no
     * request reaches it without one.
     */
    private void init(){
        setupWebView(this);
        mWebViewClient = new WebViewClient122();
        mWebViewClient.setCallback(this);
        setWebViewClient(mWebViewClient);
        setWebChromeClient(new WebChromeClient());
    }

    private void setupWebView(WebView web) {
        disableAccessibility(web.getContext().getApplicationContext());
        // Software rendering for the whole view, which turns off hardware acceleration for drawing
        // pages.
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = web.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows some http content on https pages instead of blocking all of it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Any exception from setSavePassword is swallowed so construction still completes.
        try {
            webSettings.setSavePassword(false);
        } catch (Exception e) {
        }
    }

    // On API 17 only, switches the accessibility manager off through its hidden setState method.
    private void disableAccessibility(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        try {
            if (sdkVersion == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && context != null) {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Nothing to do when accessibility is already off.
                if (!am.isEnabled()) {
                    return;
                }
                Method set = am.getClass().getDeclaredMethod("setState", int.class);
                set.setAccessible(true);
                set.invoke(am, 0);
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }


    @Override
    public void shouldInterceptRequest(String url,byte[] pageContents) {
        LogUtil.i("onion", "shouldInterceptRequest" + url);
        if(mCallback!=null){
            mCallback.shouldInterceptRequest(url,pageContents);
        }
    }

    /**
     * Handed straight to the client by reference; null or an empty list turns interception off.
     */
    public void setCatchUrlList(ArrayList<String> list) {
        mWebViewClient.setmCatchUrlList(list);
    }

    /**
     * Also handed to the client by reference; null or empty keeps every navigation inside the
     * view.
     */
    public void setStopHerfList(ArrayList<String> stopHerfList) {
        mWebViewClient.setStopHerfList(stopHerfList);
    }

    public void setCallback(Wz122WebViewCallback callback) {
        mCallback = callback;
    }

    public interface Wz122WebViewCallback{
        void shouldInterceptRequest(String url,byte[] pageContents);
    }
}
