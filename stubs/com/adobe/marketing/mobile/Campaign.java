// Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Campaign extension.
package com.adobe.marketing.mobile;

public class Campaign extends Extension {
    public static final Class<? extends Extension> EXTENSION = Campaign.class;
}
