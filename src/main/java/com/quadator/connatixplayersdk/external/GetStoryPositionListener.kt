/*
 * Receives the current story position, or a PlayspaceAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetStoryPositionListener : Fallible<PlayspaceAPIException> {
    fun onResult(currentStoryPosition: Int)
}
