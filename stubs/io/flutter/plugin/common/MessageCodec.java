// Stand-in for the Flutter embedding (not served): messages pass undecoded, so a codec is a name only.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
