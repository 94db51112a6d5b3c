package com.quadator.connatixplayersdk.external

/**
 * The position is a Double, so fractional values are possible.
 */
interface GetVideoCurrentPositionListener : Fallible<ElementsAPIException> {
    fun onResult(videoCurrentPosition: Double)
}
