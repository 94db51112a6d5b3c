// Stand-in for the Adobe Experience Platform Mobile SDK (not served).
package com.adobe.marketing.mobile;

public enum MobilePrivacyStatus {
    OPT_IN
}
