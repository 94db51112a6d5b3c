package com.sollario.reader_sdk.component.reader.popups;

/**
 * The manager of the reader's popups (articles).
 */
public interface IPopupManager {
}
