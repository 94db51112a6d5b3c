// Stand-in for the headless consent SDK (not served under this package): the UI properties shared by the SDK's
// views; nothing reads one.
package com.onetrust.otpublishers.headless.UI.UIProperty;

public final class GlobalUIProperty {
}
