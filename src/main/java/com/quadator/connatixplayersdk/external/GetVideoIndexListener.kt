/*
 * Receives the index parsed with toInt, or an ElementsAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetVideoIndexListener : Fallible<ElementsAPIException> {
    fun onResult(index: Int)
}
