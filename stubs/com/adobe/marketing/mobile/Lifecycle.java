// Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Lifecycle extension.
package com.adobe.marketing.mobile;

public class Lifecycle extends Extension {
    public static final Class<? extends Extension> EXTENSION = Lifecycle.class;
}
