package com.sollario.reader_sdk.component.object.misc;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

import java.util.ArrayList;

/**
 * Actions with the state each one's button takes, index for index.
 */
public class ActionStateHolder {
    /**
     * Index i of mActions pairs with index i of mStates, so the two lists have to change together.
     */
    public ArrayList<Action> mActions = new ArrayList<>();
    public ArrayList<PSConfigItemState.ITEM_STATE> mStates = new ArrayList<>();
}
