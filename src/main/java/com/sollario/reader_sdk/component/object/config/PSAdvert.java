package com.sollario.reader_sdk.component.object.config;

/**
 * The reader's banner adverts, as the host app gives them.
 */
public class PSAdvert {
    public boolean showTopBarAd;
    public boolean showBottomBarAd;
    /**
     * Plain fields with no defaults: the strings stay null and both flags false until set.
     */
    public String adUnit;
    public String adType;
}
