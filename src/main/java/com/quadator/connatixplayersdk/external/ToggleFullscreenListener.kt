package com.quadator.connatixplayersdk.external

/**
 * Callback interface for when fullscreen is toggled.
 *
 * @see ElementsAPIException.failed if the video could not be toggled fullscreen
 * @see ElementsAPIException.incorrectUsage if the screen dimension changes after the first playback has started.
 */
interface ToggleFullscreenListener : Fallible<ElementsAPIException>
