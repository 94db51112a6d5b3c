// Stand-in for the Sourcepoint CMP library (not served): the choices a user can make in a message
// or a privacy manager, with the word on each one's button.
package com.sourcepoint.cmplibrary.model.exposed;

public enum ActionType {
    ACCEPT_ALL("Accept all"), REJECT_ALL("Reject all"), PM_DISMISS("Close");

    public final String label;

    ActionType(String label) {
        this.label = label;
    }
}
