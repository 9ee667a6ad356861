/*
 * Wraps another WebViewClient so that most WebView callbacks are reported to the brand-safety and
 * creative-tracking utilities and then handed to the wrapped client. Each instrumented override
 * logs a trace line, notifies BrandSafetyUtils or CreativeInfoManager, and calls a matching
 * safedk_ helper, which may notify the optional listener before forwarding to the delegate. The
 * listener is called on URL-loading decisions, on page starts (with the history position from the
 * private NZ helper) and on intercepted requests whose URL passes the Pv_2.NZ check against the
 * constructor's list. The HTTP-error, SSL-error and render-process callbacks skip tracking and
 * forward straight to the delegate.
 */
package com.bytedance.sdk.component.Rtt;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.List;

public class MI extends WebViewClient {

    /**
     * Optional listener; every use is null-checked, so passing null only turns off the
     * notifications while forwarding to the delegate still happens.
     */
    private final NZ_2.NZ Pv;

    /**
     * Wrapped client that receives the forwarded callbacks; it is called without a null check, so
     * the constructor needs a non-null value here.
     */
    private final WebViewClient NZ;

    /**
     * URL list handed to Pv_2.NZ together with each intercepted request URL; the reference is kept
     * as passed, so later changes made by the caller are seen here.
     */
    private final List<String> yc;

    public MI(NZ_2.NZ listener, WebViewClient delegate, List<String> urls) {
        Pv = listener;
        NZ = delegate;
        this.yc = urls;
    }

    public WebResourceResponse safedk_MI_shouldInterceptRequest_98e222086661fdef6051b8f441e03157(WebView view, String url) {
        return NZ.shouldInterceptRequest(view, url);
    }

    public WebResourceResponse safedk_MI_shouldInterceptRequest_c427fbb6083f188d629d58415e8547f7(WebView view,
            WebResourceRequest request) {
        // Below API 21 the request-based path falls back to the base class, so neither the
        // delegate nor the listener sees the request there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            // Only when Pv_2.NZ accepts the URL against yc does the listener get its no-argument
            // call; the delegate is asked for a response either way.
            if (Pv_2.NZ(yc, url)) {
                if (Pv != null) {
                    Pv.NZ();
                }
            }
            return NZ.shouldInterceptRequest(view, request);
        }
        return super.shouldInterceptRequest(view, request);
    }

    public boolean safedk_MI_shouldOverrideUrlLoading_69a5fbabb3dd725a7172428a303b59c8(WebView view, String url) {
        // The listener is notified on every URL-loading decision, before the delegate produces the
        // returned value.
        if (Pv != null) {
            Pv.NZ();
        }
        return NZ.shouldOverrideUrlLoading(view, url);
    }

    public void safedk_MI_onPageFinished_1a0e3bd7a9c6f07a530b217aec42db60(WebView view, String url) {
        NZ.onPageFinished(view, url);
    }

    public void safedk_MI_onPageStarted_7b2a049df348fa2574af31c990438b7c(WebView view, String url, Bitmap favicon) {
        if (Pv != null) {
            // The listener gets the history position before the delegate's onPageStarted runs; on
            // the first page index 0 becomes 1, and -1 marks a failed lookup.
            Pv.NZ(NZ(view));
        }
        NZ.onPageStarted(view, url, favicon);
    }

    public void safedk_MI_onReceivedError_cacbf319d8f6dabc757dccaee2018444(WebView view, WebResourceRequest request,
            WebResourceError error) {
        // Below API 23 this error reaches no delegate, although BrandSafetyUtils has already been
        // notified by the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NZ.onReceivedError(view, request, error);
        }
    }

    public void safedk_MI_onReceivedError_4e646b6a26ad7cb23066c676841f3875(WebView view, int errorCode,
            String description, String failingUrl) {
        NZ.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NZ.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        NZ.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // From API 26 the delegate's boolean is returned unchanged; otherwise the base class
        // supplies the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return NZ.onRenderProcessGone(view, detail);
        }
        return super.onRenderProcessGone(view, detail);
    }

    // Returns the current back/forward history position plus one, or -1 if unavailable
    private int NZ(WebView webView) {
        int index = -1;
        try {
            // The copied list may come back null, which leaves the result at -1.
            WebBackForwardList forwardList = webView.copyBackForwardList();
            if (forwardList != null) {
                // getCurrentIndex is -1 for an empty history, giving 0 here; at the second entry,
                // index 1, the result is 2.
                index = forwardList.getCurrentIndex() + 1;
            }
        } catch (Throwable ignored) {
        }
        return index;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Resource loads reach only the base class and CreativeInfoManager; the delegate's
        // onLoadResource is not called from here.
        super.onLoadResource(view, url);
        CreativeInfoManager.onResourceLoaded("com.bytedance.sdk", view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/component/Rtt/MI;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // The tracking notice comes before the delegate sees the finished page.
        BrandSafetyUtils.onWebViewPageFinished("com.bytedance.sdk", view, url);
        safedk_MI_onPageFinished_1a0e3bd7a9c6f07a530b217aec42db60(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/component/Rtt/MI;->onPageStarted(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V");
        BrandSafetyUtils.onWebViewPageStarted("com.bytedance.sdk", view, url);
        safedk_MI_onPageStarted_7b2a049df348fa2574af31c990438b7c(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/component/Rtt/MI;->onReceivedError(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V");
        BrandSafetyUtils.onWebViewReceivedError("com.bytedance.sdk", view, errorCode, description, failingUrl);
        safedk_MI_onReceivedError_4e646b6a26ad7cb23066c676841f3875(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/component/Rtt/MI;->onReceivedError(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;Landroid/webkit/WebResourceError;)V");
        BrandSafetyUtils.onWebViewReceivedError("com.bytedance.sdk", view, request, error);
        safedk_MI_onReceivedError_cacbf319d8f6dabc757dccaee2018444(view, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/component/Rtt/MI;->shouldInterceptRequest(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Landroid/webkit/WebResourceResponse;");
        // The delegate's response, computed by the helper, goes into CreativeInfoManager, and
        // whatever that call returns is what the WebView receives.
        return CreativeInfoManager.onWebViewResponseWithHeaders("com.bytedance.sdk", view, request,
                safedk_MI_shouldInterceptRequest_c427fbb6083f188d629d58415e8547f7(view, request));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/component/Rtt/MI;->shouldInterceptRequest(Landroid/webkit/WebView;Ljava/lang/String;)Landroid/webkit/WebResourceResponse;");
        return CreativeInfoManager.onWebViewResponse("com.bytedance.sdk", view, url,
                safedk_MI_shouldInterceptRequest_98e222086661fdef6051b8f441e03157(view, url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/component/Rtt/MI;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
        // The delegate decides first so that BrandSafetyUtils can be told whether the load was
        // overridden; the same boolean is then returned unchanged.
        boolean overridden = safedk_MI_shouldOverrideUrlLoading_69a5fbabb3dd725a7172428a303b59c8(view, url);
        BrandSafetyUtils.onShouldOverrideUrlLoading("com.bytedance.sdk", view, url, overridden);
        return overridden;
    }

}
