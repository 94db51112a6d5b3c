// Stand-in for the Flutter embedding (not served): only the EventSink type is named by the code.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
    }
}
