package com.tealium.tealiumlibrary;

/** Utility class to access the TealiumLibrary's internal resources. */
@SuppressWarnings("WeakerAccess")
public final class R {
  /** Private constructor to prevent class from being instantiated. */
  private R() { }

  public static final class string {
    public static final int app_name = 2131951761;

    /** Private constructor to prevent class from being instantiated. */
    private string() { }
  }
}
