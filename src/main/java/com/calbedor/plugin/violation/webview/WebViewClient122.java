/*
 * Steers a WebView's traffic by URL prefix. Navigations whose URL starts with a stop prefix go to
 * another app through an ACTION_VIEW intent and do not load in place. Resource requests whose URL
 * starts with a catch prefix are fetched here over HttpURLConnection, their body is handed to the
 * registered callback, and the WebView is then served that body from memory. The two prefix lists
 * and the callback are set from outside and read on every request, and any request that no prefix
 * matches gets the default WebViewClient behaviour.
 */
package com.calbedor.plugin.violation.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbedor.commontools.java.IOUtils;
import com.calbedor.mainlib.common.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewClient122 extends WebViewClient {

    public static final String TAG = "WebViewClient122";
    /**
     * Gets the URL and full body of each caught request that was read without error; when null,
     * bodies are only served to the page.
     */
    private WebViewClient122Callback mCallback;
    /**
     * Prefixes matched with startsWith against request URLs, where null or an empty list turns
     * interception off. The list is held by reference, so later changes the caller makes apply to
     * later requests.
     */
    private ArrayList<String> mCatchUrlList;
    /**
     * Prefixes of navigations to hand to other apps; null or empty lets every navigation load
     * inside the WebView.
     */
    private ArrayList<String> mStopHerfList;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mStopHerfList != null && mStopHerfList.size() != 0) {
            for (String data : mStopHerfList) {
                if (url.startsWith(data)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returns true even when no activity could take the URI, so the WebView never
                    // loads a matched URL itself.
                    return true;
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        if (mCatchUrlList != null && mCatchUrlList.size() != 0) {
            for (String data : mCatchUrlList) {
                if (url.startsWith(data)) {
                    // The older callback carries no method or headers, so a plain GET is sent
                    // without the page's headers.
                    return executeShouldInterceptRequest(url, "GET", null);
                }
            }
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        if (mCatchUrlList != null && mCatchUrlList.size() != 0 && request != null &&  request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())
                ) {
            for (String data : mCatchUrlList) {
                if (request.getUrl().toString().startsWith(data)) {
                    // Forwards the page's headers; only a GET is replayed, as the request carries no
                    // body, so any other method is left to the WebView.
                    return "GET".equalsIgnoreCase(request.getMethod()) ? executeShouldInterceptRequest(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders()) : null;
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }


    /**
     * Fetches the URL itself and wraps the body in a WebResourceResponse. It returns null on an
     * empty url or method or on any failure, and a null return makes the WebView load the resource
     * through its own network stack.
     */
    private WebResourceResponse executeShouldInterceptRequest(String url, String method, Map<String, String> httpHeaders) {
        WebResourceResponse wr = null;
        try {
            boolean noParams = (TextUtils.isEmpty(url) || TextUtils.isEmpty(method));
            if (noParams == false) {
                HttpURLConnection con = (HttpURLConnection) (new URL(url).openConnection());
                con.setRequestMethod(method);
                if (httpHeaders != null && httpHeaders.isEmpty() == false) {
                    Set<Map.Entry<String, String>> entrys = httpHeaders.entrySet();
                    for (Map.Entry<String, String> entry : entrys) {
                        con.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // The charset of the Content-Type, or the platform default charset name without one;
                // the mime type is the Content-Type without its parameters.
                String mimType = con.getContentType();
                String encType = Charset.defaultCharset().displayName();
                if (mimType != null && mimType.contains(";")) {
                    // For "text/html; charset=GBK" this captures GBK and the line below leaves the
                    // mime type "text/html"; a quoted value such as charset="utf-8" is matched
                    // without its quotes.
                    Matcher charset = Pattern.compile("(?i);\\s*charset=\"?([^\";\\s]+)").matcher(mimType);
                    if (charset.find()) {
                        encType = charset.group(1);
                    }
                    mimType = mimType.substring(0, mimType.indexOf(';')).trim();
                }
                // The whole body is read into memory before the response exists, so the page gets
                // nothing until the download ends; for a 404 status getInputStream throws the
                // FileNotFoundException caught below.
                byte[]pageContents =IOUtils.inputStream2byte( con.getInputStream());
                if(mCallback!=null){
                    LogUtil.i("wz_webview_WebViewClient122_shouldInterceptRequest",url);
                    // Runs on the thread WebView uses for shouldInterceptRequest, not the UI
                    // thread, and the callback gets the same array that is served below.
                    mCallback.shouldInterceptRequest(url,pageContents);
                }
                // ByteArrayInputStream reads the array without copying it, so any change the
                // callback makes to pageContents reaches the page.
                InputStream isContents = new ByteArrayInputStream(pageContents);
                wr = new WebResourceResponse(mimType, encType, isContents);
            }
        } catch (FileNotFoundException e) {
            LogUtil.i(TAG, "Error 404: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wr;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only logs the failure; no retry or replacement content is loaded.
        LogUtil.i(errorCode + ":" + description + "_" + failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Keeps the default handling, which cancels the load on any certificate error.
        super.onReceivedSslError(view, handler, error);
    }

    public void setmCatchUrlList(ArrayList<String> mCatchUrlList) {
        this.mCatchUrlList = mCatchUrlList;
    }

    public void setStopHerfList(ArrayList<String> stopHerfList) {
        this.mStopHerfList = stopHerfList;
    }

    public void setCallback(WebViewClient122Callback callback) {
        mCallback = callback;
    }

    /**
     * Receiver for the URL and body bytes of each caught request.
     */
    public interface WebViewClient122Callback {
        public void shouldInterceptRequest(String url, byte[]pageContents);
    }
}
