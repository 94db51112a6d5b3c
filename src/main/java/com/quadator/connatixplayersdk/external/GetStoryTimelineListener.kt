/*
 * Receives the story timeline as integers, or a PlayspaceAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetStoryTimelineListener : Fallible<PlayspaceAPIException> {
    fun onResult(storyTimeline: List<Int>)
}
