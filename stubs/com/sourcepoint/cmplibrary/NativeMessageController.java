// Stand-in for the Sourcepoint CMP library (not served): the controller of a native message, which this
// stand-in never sends (it shows its own views).
package com.sourcepoint.cmplibrary;

public interface NativeMessageController {
}
