/*
 * A plain enum of four purposes, with no integer code or fromInt lookup.
 */
package com.quadator.connatixplayersdk.external

enum class ObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
