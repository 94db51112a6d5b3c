// Stand-in for the Adobe Experience Platform Mobile SDK (not served): an extension that
// MobileCore.registerExtensions registers by its class.
package com.adobe.marketing.mobile;

public abstract class Extension {
}
