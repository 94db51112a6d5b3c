package com.sollario.reader_sdk.component.object.config;

/**
 * A button or menu entry of the config, with a look for each of its states.
 */
public interface IConfigItem {
    /**
     * In PSConfigItem, null when the config gives no look for that state.
     */
    PSConfigItemState getState(PSConfigItemState.ITEM_STATE state);
}
