package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;

/**
 * The config's item: its states by name, e.g. {"states": {"DEFAULT": {...}, "ACTIVE": {...}}}.
 */
public class PSConfigItem implements IConfigItem {
    public HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState> states = new HashMap<>();

    @Override
    public PSConfigItemState getState(PSConfigItemState.ITEM_STATE state) {
        // Null both when the JSON set states to null and when the given state is missing.
        return states == null ? null : states.get(state);
    }
}
