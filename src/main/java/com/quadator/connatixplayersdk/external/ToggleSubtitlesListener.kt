package com.quadator.connatixplayersdk.external

/**
 * Callback interface for toggle subtitle state configuration.
 *
 * @see ElementsAPIException.failed if the toggle subtitle track could not be set.
 */
interface ToggleSubtitlesListener : Fallible<ElementsAPIException>
