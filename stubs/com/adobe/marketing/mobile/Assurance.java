// Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Assurance extension.
package com.adobe.marketing.mobile;

public class Assurance extends Extension {
    public static final Class<? extends Extension> EXTENSION = Assurance.class;
}
