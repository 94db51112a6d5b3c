/*
 * Backs a ViewPager of article pages, building a new WebContentView for each position from the
 * adapter's public fields as they stand at that moment, so reassigning a field later affects only
 * pages built afterwards. Live pages are tracked by position in containers between instantiateItem
 * and destroyItem. When live commenting is set, each page's HTML is rewritten through ArticleUtils
 * before it is shown. Scroll events from every page go to one shared listener, and a file input
 * from any page goes through showFileChooser, which keeps the pending callback and photo path in
 * mFilePathCallback and mPhotoPath for whoever handles the INPUT_FILE_REQUEST_CODE result.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sollario.feedapp.models.ContentFontStyles;
import com.sollario.feedapp.models.LiveArticleCommenting;
import com.sollario.feedapp.models.WebViewPage;
import com.sollario.feedapp.models.WebViewProperties;
import com.sollario.feedapp.utilities.ArticleUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One article page per WebViewPage, each a WebContentView built with the fonts, text size, metering
 * and login state set here when the page is created. Link taps go to the UrlHandler; a file input
 * opens a chooser from the activity, whose result the activity hands back through mFilePathCallback.
 */
public class MyPagerAdapter extends PagerAdapter {

    /**
     * Read directly by getCount and instantiateItem, so replacing the list needs
     * notifyDataSetChanged before the pager sees the new count.
     */
    public ArrayList<WebViewPage> webViewPages = new ArrayList<>();
    public String loginState = "";
    public boolean canAccessEditionWithPurchases;
    public ContentFontStyles fontsData;
    public int maxMeteringPages;
    public int startMeteringCount;
    /**
     * Defaults to 1 until setTextSizeMultipler is called.
     */
    public float textSizeMultipler = 1;
    public boolean meterFreeArticles;
    public boolean jumpToLoginOnMeteringExceded;
    public boolean disableLaunchWithFilePath;
    /**
     * Copied with loginState into each new page's WebViewProperties; it has no setter here, so it
     * is assigned directly.
     */
    public String entitlements = "";
    /**
     * When non-null, every page's HTML goes through ArticleUtils.setCommenting in instantiateItem,
     * together with userToken and the page's share link.
     */
    public LiveArticleCommenting commenting;
    public String baseUrl;
    public String userToken = "";
    /**
     * Needed to launch the file chooser; while it is null, showFileChooser declines the request.
     */
    public Activity activity;
    public int startIndex;

    /** The live pages by position. */
    public final SparseArray<WebView> containers = new SparseArray<>();

    /**
     * showFileChooser answers any request still held here with null, then replaces it with the new
     * one.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    public final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * A "file:" URI string of the temp file the camera was told to write to, or null when this
     * request offered no camera entry.
     */
    public String mPhotoPath;

    private UrlHandler handlerInterface;
    private WebViewScrollChangeListener webViewScrollChangeListener;

    public interface WebViewScrollChangeListener {
        void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    public void setHandlerInterface(UrlHandler handlerInterface) {
        this.handlerInterface = handlerInterface;
    }

    public void setWebViewScrollChangeListener(WebViewScrollChangeListener listener) {
        this.webViewScrollChangeListener = listener;
    }

    public void setWebViewPages(ArrayList<WebViewPage> webViewPages) {
        this.webViewPages = webViewPages;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public void setFontsData(ContentFontStyles fontsData) {
        this.fontsData = fontsData;
    }

    public void setMaxMeteringPages(int maxMeteringPages) {
        this.maxMeteringPages = maxMeteringPages;
    }

    public void setStartMeteringCount(int startMeteringCount) {
        this.startMeteringCount = startMeteringCount;
    }

    public void setTextSizeMultipler(float textSizeMultipler) {
        this.textSizeMultipler = textSizeMultipler;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages instead of failing.
        return webViewPages != null ? webViewPages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the WebView itself as the page object, so an identity check is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        WebContentView webView = new WebContentView(container.getContext());

        // The settings are copied into properties now, so a page built before a setter call keeps
        // the older values.
        WebViewProperties properties = new WebViewProperties();
        properties.fontsData = fontsData;
        properties.textSizeMultiplier = textSizeMultipler;
        properties.meteringStartCount = startMeteringCount;
        properties.meteringMaxCount = maxMeteringPages;
        properties.loginState = loginState;
        properties.entitlements = entitlements;
        webView.initialise(properties, handlerInterface);

        WebViewPage page = webViewPages.get(position);
        // A new page object leaves the one in webViewPages untouched, but only accessLevel and the
        // rewritten HTML are carried over, so title, shareLink and galleryItems are null on the
        // page handed to update.
        if (commenting != null) {
            try {
                WebViewPage commentedPage = new WebViewPage();
                commentedPage.accessLevel = page.accessLevel;
                commentedPage.htmlContent = ArticleUtils.setCommenting(page.htmlContent, commenting.url,
                        page.shareLink, userToken, commenting.explanatoryText);
                page = commentedPage;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webView.update(position, page);

        // The lambdas read the listener field on every event, so a listener set after the page
        // exists still gets its events.
        webView.setOnScrollChangedCallback((l, t, oldl, oldt) -> {
            if (webViewScrollChangeListener != null) {
                webViewScrollChangeListener.onScrollChange(l, t, oldl, oldt);
            }
        });
        webView.setOnOverScrollCallback((scrollX, scrollY, clampedX, clampedY) -> {
            if (webViewScrollChangeListener != null) {
                webViewScrollChangeListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
            }
        });
        // Each page gets its own chrome client, yet all of them route file inputs into the
        // adapter's single callback slot.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                return showFileChooser(filePathCallback, fileChooserParams);
            }
        });

        container.addView(webView);
        // Keyed by position so other code can reach the live WebView of a page; destroyItem
        // removes the entry.
        containers.put(position, webView);
        return webView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        containers.remove(position);
    }

    /**
     * Offers the camera beside the picker unless disableLaunchWithFilePath is set: the camera writes
     * to a file path, mPhotoPath, that some devices refuse to be handed.
     */
    private boolean showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        // Returning false leaves filePathCallback uncalled and hands the request to the WebView's
        // default handling.
        if (activity == null) {
            return false;
        }
        // A request still open is answered with nothing, so its page can ask again.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        // Cleared first so that a failed temp file cannot leave the previous request's path
        // behind.
        mPhotoPath = null;

        Intent chooser = Intent.createChooser(params.createIntent(), null);
        if (!disableLaunchWithFilePath) {
            try {
                // If creating the file throws, the error is logged and the chooser opens without
                // the camera entry.
                File photo = File.createTempFile("photo", ".jpg", activity.getExternalCacheDir());
                // The same file is passed to the camera as EXTRA_OUTPUT, so the photo lands where
                // mPhotoPath points.
                mPhotoPath = "file:" + photo.getAbsolutePath();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The request code lets the activity's result handler tell this result apart; returning
        // true means filePathCallback is to be answered later.
        activity.startActivityForResult(chooser, INPUT_FILE_REQUEST_CODE);
        return true;
    }
}
