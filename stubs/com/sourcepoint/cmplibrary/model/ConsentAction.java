// Stand-in for the Sourcepoint CMP library (not served): a choice the user made.
package com.sourcepoint.cmplibrary.model;

import com.sourcepoint.cmplibrary.model.exposed.ActionType;

public final class ConsentAction {
    private final ActionType actionType;

    public ConsentAction(ActionType actionType) {
        this.actionType = actionType;
    }

    public ActionType getActionType() {
        return actionType;
    }
}
