/*
 * Three close-button modes, each paired with an integer code from 0 to 2.
 */
package com.quadator.connatixplayersdk.external

enum class CloseButtonState(val value: Int) {
    OFF(0),
    ON(1),
    ON_AFTER_FIRST_AD(2)
}
