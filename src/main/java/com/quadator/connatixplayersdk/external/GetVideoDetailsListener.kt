/*
 * Receives the decoded VideoDescription, or an ElementsAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetVideoDetailsListener : Fallible<ElementsAPIException> {
    fun onResult(videoDetails: VideoDescription)
}
