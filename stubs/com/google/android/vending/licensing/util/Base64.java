// Stand-in for the Google Play licensing library's Base64 (not served): the standard alphabet,
// with padding, by the JDK's encoder.
package com.google.android.vending.licensing.util;

public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
