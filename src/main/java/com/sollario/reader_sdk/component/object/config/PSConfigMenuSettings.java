package com.sollario.reader_sdk.component.object.config;

/**
 * How a menu list looks.
 */
public class PSConfigMenuSettings {
    /**
     * 0 when unset, which as an Android color int is fully transparent.
     */
    public int dividerColor;
}
