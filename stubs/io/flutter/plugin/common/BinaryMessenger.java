// Stand-in for the Flutter embedding (not served): messages pass as plain Java objects, shaped as
// StandardMessageCodec would decode them, instead of as encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or, with null, clears) the native handler of the calls that Dart makes on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from native code to Dart; callback, if any, gets Dart's reply. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
