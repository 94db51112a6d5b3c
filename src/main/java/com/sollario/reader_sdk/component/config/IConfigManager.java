/*
 * Declares access to the loaded PSConfig and to its reader, reader-settings and article
 * floating-menu parts, setters through which the host app overrides the reader's settings, and
 * getters for a few of those settings.
 */
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.component.object.config.PSAdvert;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;

import java.util.HashMap;

/**
 * The reader's config as loaded, and the settings the host app puts over it.
 */
public interface IConfigManager {

    PSConfig getConfig();

    void setConfig(PSConfig config);

    PSConfig.Reader getReader();

    PSConfig.ReaderSettings getReaderSettings();

    PSConfigFloatingMenu getArticlesFloatingMenu();

    void setDefaultConfigItemState(PSConfigItemState state);

    void setAdvert(PSAdvert advert);

    void disableNativeShare(boolean disabled);

    void setAllowScreenshots(boolean allow);

    void setExternalQueryParametersToURL(HashMap<String, String> params);

    void showPageBrowserPlaceholderImage(boolean show);

    void setPageBrowserPlaceholderImage(String url);

    void setPageBrowserBackgroundColor(int color);

    void persistPDFPageZoomState(boolean persist);

    /**
     * Translations are passed as one JSON string, not as a parsed object.
     */
    void setReaderTranslations(String json);

    void setHtmlDataParserSelectors(String selectors);

    void setReaderMagazineMode(boolean magazineMode);

    void setReaderNavbarOverlayMode(boolean overlayMode);

    /** Milliseconds before the bars hide; -999 keeps them shown. */
    void setReaderAutoHideNavBars(int millis);

    void setReaderAutoHideNavBarsOnPinchToZoom(boolean hide);

    void setReaderAutoHideNavBarOnScrollArticleScreen(boolean hide);

    void setTTSLocale(String locale);

    void setReaderNavBarHeaderRadius(PSRadiusStyle radius);

    void setArticleNavBarHeaderRadius(PSRadiusStyle radius);

    void setReaderNavBarFooterRadius(PSRadiusStyle radius);

    void setArticleNavBarFooterRadius(PSRadiusStyle radius);

    void applyFlatDesign(boolean flat);

    void setBroadsheet(boolean broadsheet);

    void setDPSOnLaunch(boolean doublePageSpread);

    void showPageBrowserOnLaunch(boolean show);

    void showPageBrowserSectionLandscape(boolean show);

    /**
     * Of the host app's settings, only these five can be read back through this interface.
     */
    PSAdvert getAdvert();

    boolean isAllowScreenshots();

    boolean isBroadsheet();

    boolean isDPSOnLaunch();

    int getPageBrowserBackgroundColor();
}
