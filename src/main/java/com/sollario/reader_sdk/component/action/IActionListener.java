package com.sollario.reader_sdk.component.action;

/**
 * An observer of the reader's actions; true when it handled the action.
 */
public interface IActionListener {
    /**
     * The action manager calls this on the main thread and ignores the result; a thrown exception
     * is reported and the rest still run.
     */
    boolean handleAction(Action action);
}
