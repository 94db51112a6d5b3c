/*
 * Receives qualities mapped through fromInt, or an ElementsAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetVideoAvailableQualitiesListener : Fallible<ElementsAPIException> {
    fun onResult(videoAvailableQualities: List<VideoQuality>)
}
