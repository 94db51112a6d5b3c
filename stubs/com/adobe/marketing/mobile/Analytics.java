// Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Analytics extension.
package com.adobe.marketing.mobile;

public class Analytics extends Extension {
    public static final Class<? extends Extension> EXTENSION = Analytics.class;
}
