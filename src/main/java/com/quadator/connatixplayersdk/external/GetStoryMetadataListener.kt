/*
 * Receives the list of StoryMetadata, or a PlayspaceAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetStoryMetadataListener : Fallible<PlayspaceAPIException> {
    fun onResult(storyMetadata: List<StoryMetadata>)
}
