/*
 * Selects which snippet formHTMLTag builds from its arguments.
 */
package com.quadator.connatixplayersdk.internal.managers

internal enum class TagType {
    titleTag,
    h1Tag,
    pTag,
    divTag,
    genericScriptTag,
    playerScriptTag,
    renderScriptTag
}
