// Stand-in for the Sourcepoint CMP library (not served): the content of a native message, which this
// stand-in never sends (it shows its own views).
package com.sourcepoint.cmplibrary.core.nativemessage;

public final class MessageStructure {
}
