// Stand-in for the Flutter embedding (not served): a method name with its decoded arguments.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value of key in a map argument; null when absent or when the argument is no map. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Flutter's throws ClassCastException for an argument that is neither null nor a map.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }

    public boolean hasArgument(String key) {
        return arguments instanceof Map && ((Map<?, ?>) arguments).containsKey(key);
    }
}
