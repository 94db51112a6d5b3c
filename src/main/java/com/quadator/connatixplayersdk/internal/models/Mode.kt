/*
 * Two-constant enum used as HTMLStruct's mode; valueOf needs these exact case-sensitive spellings.
 */
package com.quadator.connatixplayersdk.internal.models

enum class Mode {
    scriptInHeader, scriptInBody
}
