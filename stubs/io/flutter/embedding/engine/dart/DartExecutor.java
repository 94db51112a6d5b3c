// Stand-in for the Flutter embedding (not served): the messenger between native code and Dart.
// There is no Dart here; a caller plays the Dart side: it calls native handlers (callFromDart),
// answers calls that native code makes on Dart (setDartHandler) and reads them (getCallsToDart).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new TreeMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new TreeMap<>();
    private final List<DartCall> callsToDart = new ArrayList<>();

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * A call from native code reaches Dart's handler on its channel; with none, Dart answers
     * notImplemented. The arguments are copied as they stand now, as encoding them would.
     */
    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        call = new MethodCall(call.method, copy(call.arguments));
        callsToDart.add(new DartCall(channel, call));
        MethodChannel.MethodCallHandler dartHandler = dartHandlers.get(channel);
        MethodChannel.Result reply = callback != null ? callback : new Reply();
        // Any reply comes before send returns, on the sender's thread, whereas in Flutter it
        // arrives later, on the platform thread.
        if (dartHandler == null) {
            reply.notImplemented();
        } else {
            dartHandler.onMethodCall(call, reply);
        }
    }

    /**
     * Only maps and lists are copied, and other values pass as they are, whereas
     * StandardMessageCodec throws IllegalArgumentException on a type it cannot encode.
     */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(copy(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        } else if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    /** The channels that have a native handler. */
    public Set<String> getChannels() {
        return handlers.keySet();
    }

    /**
     * Dart calls method on channel; the reply stays NONE until native code answers. A handler
     * that throws answers with an "error" reply, as Flutter's MethodChannel does.
     */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            try {
                // The handler runs on the caller's thread, whereas Flutter calls it on the
                // platform (main) thread.
                handler.onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                reply.error("error", e.getMessage(), null);
            }
        }
        return reply;
    }

    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    public List<DartCall> getCallsToDart() {
        return callsToDart;
    }

    public static final class DartCall {
        public final String channel;
        public final String method;
        public final Object arguments;

        DartCall(String channel, MethodCall call) {
            this.channel = channel;
            this.method = call.method;
            this.arguments = call.arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    /**
     * A reply as Dart receives it: one of success, error or notImplemented, at most once, and the
     * thread that native code sent it on.
     */
    public static final class Reply implements MethodChannel.Result {
        public enum Status { NONE, SUCCESS, ERROR, NOT_IMPLEMENTED }

        public Status status = Status.NONE;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Thread thread;

        private void submit(Status status) {
            if (this.status != Status.NONE) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.status = status;
            thread = Thread.currentThread();
        }

        @Override
        public void success(Object result) {
            submit(Status.SUCCESS);
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit(Status.ERROR);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            value = errorDetails;
        }

        @Override
        public void notImplemented() {
            submit(Status.NOT_IMPLEMENTED);
        }

        @Override
        public String toString() {
            switch (status) {
                case SUCCESS: return "success " + value;
                case ERROR: return "error " + errorCode + " " + errorMessage + (value != null ? " " + value : "");
                case NOT_IMPLEMENTED: return "notImplemented";
                default: return "no reply";
            }
        }
    }
}
