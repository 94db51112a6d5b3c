/*
 * Receives the story id string, or a PlayspaceAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetStoryIdListener : Fallible<PlayspaceAPIException> {
    fun onResult(storyId: String)
}
