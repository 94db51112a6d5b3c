// Stand-in for the Mather analytics listener SDK (not served): its log levels.
package com.matheranalytics.listener.tracker;

public final class MLogger {
    public enum LogLevel { DEBUG }
}
