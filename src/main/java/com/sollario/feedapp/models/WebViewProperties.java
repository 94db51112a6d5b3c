/*
 * Settings for a web view read from JSON: starting page, login and metering counts, toolbar
 * colours, page browser options, corner styles, cookies, fonts and text scale. Primitive fields
 * default to 0 or false when their key is absent, and object and string fields to null.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WebViewProperties implements Serializable
{
    @SerializedName("articleBaseUrl")
    @Expose
    public String articleBaseUrl;

    /**
     * Defaults to 0 when the key is absent.
     */
    @SerializedName("startIndex")
    @Expose
    public int startIndex;

    @SerializedName("loginState")
    @Expose
    public String loginState;

    /**
     * Both metering counts are plain ints that default to 0 when their keys are absent; this class
     * does not check them against each other.
     */
    @SerializedName("meteringStartCount")
    @Expose
    public int meteringStartCount;

    @SerializedName("meteringMaxCount")
    @Expose
    public int meteringMaxCount;

    /**
     * The JSON key spells "Exceded" with one e, so a payload must use that spelling to set the
     * flag.
     */
    @SerializedName("jumpToLoginOnMeteringExceded")
    @Expose
    public boolean jumpToLoginOnMeteringExceded;

    @SerializedName("toolbarColor")
    @Expose
    public String toolbarColor;

    @SerializedName("toolbarIconColor")
    @Expose
    public String toolbarIconColor;

    @SerializedName("hasPageBrowser")
    @Expose
    public boolean hasPageBrowser;

    @SerializedName("pageBrowserTitleString")
    @Expose
    public String pageBrowserTitleString;

    @SerializedName("entitlements")
    @Expose
    public String entitlements;

    @SerializedName("commenting")
    @Expose
    public LiveArticleCommenting commenting;

    /**
     * The JSON key "disableAndroidLaunchWithFilePath" differs from the Java field name, so
     * renaming either side breaks the mapping.
     */
    @SerializedName("disableAndroidLaunchWithFilePath")
    @Expose
    public boolean disableLaunchWithFilePath;

    @SerializedName("iconFolder")
    @Expose
    public String iconFolder;

    @SerializedName("meterFreeArticles")
    @Expose
    public boolean meterFreeArticles;

    @SerializedName("bottomNavigationLabel")
    @Expose
    public String bottomNavigationLabel;

    /**
     * Header and footer corner styles; a RadiusStyle whose isZero returns true means square
     * corners.
     */
    @SerializedName("headerCornerRadiusStyle")
    @Expose
    public RadiusStyle headerCornerRadiusStyle;

    @SerializedName("footerCornerRadiusStyle")
    @Expose
    public RadiusStyle footerCornerRadiusStyle;

    @SerializedName("canAccessEditionWithPurchases")
    @Expose
    public boolean canAccessEditionWithPurchases;

    @SerializedName("userToken")
    @Expose
    public String userToken;

    /**
     * The concrete list type keeps the Cookies element type visible to the parser.
     */
    @SerializedName("cookies")
    @Expose
    public CookiesArrayList cookies;

    @SerializedName("fonts")
    @Expose
    public ContentFontStyles fontsData;

    /**
     * Defaults to 0 when the key is absent, not 1, so code that scales text by it must handle the
     * zero case.
     */
    @SerializedName("textSizeMultiplier")
    @Expose
    public float textSizeMultiplier;

}
