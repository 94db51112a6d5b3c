/*
 * Receives the decoded subtitle tracks, or an ElementsAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetSubtitlesListener : Fallible<ElementsAPIException> {
    fun onResult(tracks: List<Track>)
}
