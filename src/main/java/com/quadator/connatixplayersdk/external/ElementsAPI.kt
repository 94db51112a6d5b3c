package com.quadator.connatixplayersdk.external

/**
 * Getters require a listener, since their result only arrives through it. Setters take an optional
 * listener that defaults to null, so they can be called without waiting for a result.
 */
interface ElementsAPI: BaseAPI {

    // gets the current status of the video element
    fun getVideoDetails(listener: GetVideoDetailsListener)

    // gets the current video playtime (seconds)
    fun getVideoCurrentPosition(listener: GetVideoCurrentPositionListener)

    // gets the current video duration (seconds)
    fun getVideoDuration(listener: GetVideoDurationListener)

    // gets current playlist (Module) index
    fun getVideoIndex(listener: GetVideoIndexListener)

    // jumps to a specific video index in the playlist (Module)
    fun setVideoIndex(index: Int, listener: SetVideoIndexListener? = null)

    // gets the video available qualities
    fun getAvailableQualities(listener: GetVideoAvailableQualitiesListener)

    // gets the video available subtitles
    fun getSubtitles(listener: GetSubtitlesListener)

    // set video quality (bandwidth adaptation)
    fun setAutoQuality(listener: SetAutoQualityListener? = null)

    // set the active subtitle
    fun setSubtitle(track: Track, listener: SetSubtitleListener? = null)

    // show or hide subtitle
    fun toggleSubtitles(shouldShow: Boolean, listener: ToggleSubtitlesListener? = null)

    // toggle player element in and out from full screen
    fun toggleFullScreen(listener: ToggleFullscreenListener? = null)
}
