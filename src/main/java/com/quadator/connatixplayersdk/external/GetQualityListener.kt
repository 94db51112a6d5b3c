/*
 * Receives the current VideoQuality, or a BaseAPIException on failure.
 */
package com.quadator.connatixplayersdk.external

interface GetQualityListener : Fallible<BaseAPIException> {
    fun onResult(videoQuality: VideoQuality)
}
