/*
 * Declares an empty final class with no fields or methods.
 */
package com.sollario.reader_sdk.widget.video;

public final class MplayerControls$$ExternalSyntheticBackport0 {
}
