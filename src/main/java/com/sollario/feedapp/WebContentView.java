/*
 * WebView subclass that renders article HTML after rewriting it for metering, text size and fonts,
 * and passes every link tap to a UrlHandler along with the page index. initialise copies display
 * and metering settings from WebViewProperties into fields. Each update call applies those fields
 * to the page HTML, configures the WebView and loads the result. setTextSize resizes text on the
 * page already shown through JavaScript and keeps the multiplier for later updates.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.MobileAds;
import com.sollario.feedapp.models.ContentFontStyles;
import com.sollario.feedapp.models.WebViewPage;
import com.sollario.feedapp.models.WebViewProperties;
import com.sollario.feedapp.utilities.ArticleUtils;

public class WebContentView extends ObservableWebView {

    ContentFontStyles fontsData = null;
    /**
     * Defaults used if initialise is never called or throws: metering starts at 0 with a maximum
     * of 10 pages, login state is empty, and entitlements and fonts are null.
     */
    int startMeteringCount = 0;
    int maxMeteringPages = 10;
    String loginState="";
    private String entitlements;

    float textSizeMultiplier = 1;

    UrlHandler handlerInterface = null;


    public WebContentView(Context context) {
        super(context);
    }

    public WebContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Runs multiplyFontSize in the loaded page, which must define it; the stored multiplier is
     * written into the HTML on the next update.
     */
    public void setTextSize(float multiplier){
        textSizeMultiplier = multiplier;
        evaluateJavascript("multiplyFontSize("+multiplier+")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.e("onReceiveValue",":"+s);
            }
        });
    }

    /**
     * Should run before update, which reads every field set here; if data is null the exception is
     * caught and the earlier values stay.
     */
    public void initialise(WebViewProperties data, UrlHandler urlhandler){
        try{
            fontsData = data.fontsData;
            textSizeMultiplier = data.textSizeMultiplier;

            handlerInterface = urlhandler;
            //Put default metering values on startup
            startMeteringCount = data.meteringStartCount;
            maxMeteringPages = data.meteringMaxCount;

            loginState = data.loginState;
            entitlements = data.entitlements;

        }catch (Exception e){e.printStackTrace();}
    }

    public void update(int index, WebViewPage data){
        try{
            String htmlContent = data.htmlContent;

            String accessLevel = data.accessLevel;
            // The three ArticleUtils rewrites run in this order, each taking the previous one's
            // output.
            htmlContent = ArticleUtils.checkMeteringString(htmlContent,loginState,entitlements,accessLevel,
                    startMeteringCount, maxMeteringPages);
            htmlContent = ArticleUtils.setTextSizeMultipler(htmlContent,textSizeMultiplier);
            htmlContent = ArticleUtils.applyFontsToContent(htmlContent,fontsData);

            //Set web content javascript settings
            WebSettings webSettings = this.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);
            // setOffscreenPreRaster exists only from API 23, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webSettings.setOffscreenPreRaster(true);
            }
            // LOAD_NO_CACHE makes the view skip its cache and load resources from the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webSettings.setJavaScriptEnabled(true);

            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            MobileAds.registerWebView(this);

            // Relative references in the HTML resolve against the app's Android resources through
            // this base URL.
            loadDataWithBaseURL("file:///android_res/", htmlContent, "text/html", "utf-8",  null);

            // The client is attached after loading starts and is replaced on every update, each
            // time capturing that call's index.
            this.setWebViewClient(new WebViewClient() {
                // Request-based callback used on API 24 and later; returning true stops the
                // WebView from navigating itself, so the handler alone decides what a tap does.
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try{
                        if(request.getUrl() != null && handlerInterface != null){
                            String url = request.getUrl().toString();
                            handlerInterface.loadUrl(url,index);
                        }
                    }catch (Throwable tr){tr.printStackTrace();}
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try{
                        if(url != null && handlerInterface != null){
                            handlerInterface.loadUrl(url,index);
                        }
                    }catch (Throwable tr){tr.printStackTrace();}
                    return true;
                }

            });
        }catch (Exception e){e.printStackTrace();}
    }

}
