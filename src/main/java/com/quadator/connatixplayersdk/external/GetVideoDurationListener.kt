package com.quadator.connatixplayersdk.external

/**
 * The duration is a Double, so fractional values are possible.
 */
interface GetVideoDurationListener : Fallible<ElementsAPIException> {
    fun onResult(videoDuration: Double)
}
