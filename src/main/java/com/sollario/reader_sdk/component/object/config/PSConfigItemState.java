package com.sollario.reader_sdk.component.object.config;

/**
 * How an item looks in one state, and the action it triggers.
 */
public class PSConfigItemState {

    public enum ITEM_STATE {
        DEFAULT, ACTIVE, DISABLED
    }

    public static class ItemAction {
        public String name;
    }

    public String label;
    public int textColor;
    public int fontSize;
    public String font;
    public int fontStyle;
    public String mTextAlignment;
    /** The icon's url. */
    public String url;
    /**
     * Starts true, and Gson keeps that when the JSON leaves it out; the int fields default to 0.
     */
    public boolean enabled = true;
    public ItemAction action;
}
