// Stand-in for the headless consent SDK (not served under this package): the banner's further UI properties;
// nothing reads one.
package com.onetrust.otpublishers.headless.UI.UIProperty;

public final class BannerUIProperty {
}
