package com.sollario.utilities;

/**
 * isDebug is not final, so it can be changed at run time.
 */
public class Consts {
    /** Turns on the debug logging of the libraries. */
    public static boolean isDebug = BuildConfig.DEBUG;
}
