/*
 * Keeps one PSConfig plus a flat set of fields for the host app's settings; most setters just
 * overwrite a field, and a few write straight into the config object. The part getters read
 * mConfig on each call, so they see a new config as soon as setConfig has run. No method here is
 * synchronized, and no setter checks its argument.
 */
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.config.PSAdvert;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;

import java.util.HashMap;

/**
 * Holds the loaded config (the SDK default until one is set) and the host app's settings. Settings
 * that the config has a place for are written into it, so they outlast a reload only when set
 * again.
 */
public class PSConfigManager extends BaseManager implements IConfigManager {

    /**
     * Starts as the SDK default so the part getters have a config before any is loaded; setConfig
     * keeps it non-null.
     */
    private PSConfig mConfig = new PSConfig();
    protected PSConfigItemState mDefaultConfigItemState;
    protected PSAdvert mAdvert;
    protected boolean mNativeShareDisabled;
    /**
     * Screenshots are allowed until the host app turns them off.
     */
    protected boolean mAllowScreenshots = true;
    /**
     * Starts empty; setExternalQueryParametersToURL replaces this map with the caller's own, which
     * may be null.
     */
    protected HashMap<String, String> mExternalQueryParameters = new HashMap<>();
    protected boolean mShowPageBrowserPlaceholderImage;
    protected String mPageBrowserPlaceholderImage;
    /**
     * Zero until the host app sets a color.
     */
    protected int mPageBrowserBackgroundColor;
    protected boolean mPersistPDFPageZoomState;
    protected String mReaderTranslations;
    protected boolean mMagazineMode;
    protected boolean mNavbarOverlayMode;
    /**
     * Starts at -999, the value that keeps the bars shown, so they do not hide until a delay is
     * set.
     */
    protected int mAutoHideNavBarsMillis = -999;
    protected boolean mAutoHideNavBarsOnPinchToZoom;
    protected boolean mAutoHideNavBarOnScrollArticleScreen;
    protected PSRadiusStyle mReaderHeaderRadius;
    protected PSRadiusStyle mArticleHeaderRadius;
    protected PSRadiusStyle mReaderFooterRadius;
    protected PSRadiusStyle mArticleFooterRadius;
    protected boolean mFlatDesign;
    protected boolean mBroadsheet;
    protected boolean mDPSOnLaunch;
    protected boolean mPageBrowserSectionLandscape;

    public PSConfigManager(IReaderManager readerManager) {
        super(readerManager);
    }

    @Override
    public PSConfig getConfig() {
        return mConfig;
    }

    /** A null config is kept as the default one. */
    @Override
    public void setConfig(PSConfig config) {
        // Example: setConfig(null) leaves a fresh default, so getReader and the other part getters
        // never see a null config.
        mConfig = config == null ? new PSConfig() : config;
    }

    @Override
    public PSConfig.Reader getReader() {
        return mConfig.reader;
    }

    @Override
    public PSConfig.ReaderSettings getReaderSettings() {
        // Goes through getSettings() of the reader part, while the setters below use its settings
        // field directly.
        return mConfig.reader.getSettings();
    }

    @Override
    public PSConfigFloatingMenu getArticlesFloatingMenu() {
        return mConfig.articles.floatingMenu;
    }

    @Override
    public void setDefaultConfigItemState(PSConfigItemState state) {
        mDefaultConfigItemState = state;
    }

    @Override
    public void setAdvert(PSAdvert advert) {
        mAdvert = advert;
    }

    @Override
    public void disableNativeShare(boolean disabled) {
        mNativeShareDisabled = disabled;
    }

    @Override
    public void setAllowScreenshots(boolean allow) {
        mAllowScreenshots = allow;
    }

    @Override
    public void setExternalQueryParametersToURL(HashMap<String, String> params) {
        // Stores the caller's map itself, so later changes the caller makes to it show here.
        mExternalQueryParameters = params;
    }

    @Override
    public void showPageBrowserPlaceholderImage(boolean show) {
        mShowPageBrowserPlaceholderImage = show;
    }

    @Override
    public void setPageBrowserPlaceholderImage(String url) {
        mPageBrowserPlaceholderImage = url;
    }

    @Override
    public void setPageBrowserBackgroundColor(int color) {
        mPageBrowserBackgroundColor = color;
    }

    @Override
    public void persistPDFPageZoomState(boolean persist) {
        mPersistPDFPageZoomState = persist;
    }

    @Override
    public void setReaderTranslations(String json) {
        mReaderTranslations = json;
    }

    @Override
    public void setHtmlDataParserSelectors(String selectors) {
        // Goes into the config held now: if setConfig runs after this, the new config does not
        // have the value, so call this after the config is set.
        mConfig.articles.settings.htmlDataParserSelectors = selectors;
    }

    @Override
    public void setReaderMagazineMode(boolean magazineMode) {
        mMagazineMode = magazineMode;
    }

    @Override
    public void setReaderNavbarOverlayMode(boolean overlayMode) {
        mNavbarOverlayMode = overlayMode;
    }

    @Override
    public void setReaderAutoHideNavBars(int millis) {
        mAutoHideNavBarsMillis = millis;
    }

    @Override
    public void setReaderAutoHideNavBarsOnPinchToZoom(boolean hide) {
        mAutoHideNavBarsOnPinchToZoom = hide;
    }

    @Override
    public void setReaderAutoHideNavBarOnScrollArticleScreen(boolean hide) {
        mAutoHideNavBarOnScrollArticleScreen = hide;
    }

    @Override
    public void setTTSLocale(String locale) {
        // Same order rule as the parser selectors: written into the current config, so call it
        // after setConfig.
        mConfig.reader.settings.ttsLocale = locale;
    }

    @Override
    public void setReaderNavBarHeaderRadius(PSRadiusStyle radius) {
        mReaderHeaderRadius = radius;
    }

    @Override
    public void setArticleNavBarHeaderRadius(PSRadiusStyle radius) {
        mArticleHeaderRadius = radius;
    }

    @Override
    public void setReaderNavBarFooterRadius(PSRadiusStyle radius) {
        mReaderFooterRadius = radius;
    }

    @Override
    public void setArticleNavBarFooterRadius(PSRadiusStyle radius) {
        mArticleFooterRadius = radius;
    }

    @Override
    public void applyFlatDesign(boolean flat) {
        mFlatDesign = flat;
    }

    @Override
    public void setBroadsheet(boolean broadsheet) {
        mBroadsheet = broadsheet;
    }

    @Override
    public void setDPSOnLaunch(boolean doublePageSpread) {
        mDPSOnLaunch = doublePageSpread;
    }

    @Override
    public void showPageBrowserOnLaunch(boolean show) {
        // Also written into the current config, so a later setConfig drops it.
        mConfig.reader.settings.pageBrowserOnLaunch = show;
    }

    @Override
    public void showPageBrowserSectionLandscape(boolean show) {
        mPageBrowserSectionLandscape = show;
    }

    @Override
    public PSAdvert getAdvert() {
        return mAdvert;
    }

    @Override
    public boolean isAllowScreenshots() {
        return mAllowScreenshots;
    }

    @Override
    public boolean isBroadsheet() {
        return mBroadsheet;
    }

    @Override
    public boolean isDPSOnLaunch() {
        return mDPSOnLaunch;
    }

    @Override
    public int getPageBrowserBackgroundColor() {
        return mPageBrowserBackgroundColor;
    }
}
