// Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Signal extension.
package com.adobe.marketing.mobile;

public class Signal extends Extension {
    public static final Class<? extends Extension> EXTENSION = Signal.class;
}
