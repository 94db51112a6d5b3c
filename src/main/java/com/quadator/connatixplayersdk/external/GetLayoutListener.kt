/*
 * Receives the StoryLayout result, or a PlayspaceAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetLayoutListener : Fallible<PlayspaceAPIException> {
    fun onResult(layout: StoryLayout)
}
