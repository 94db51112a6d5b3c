package com.quadator.connatixplayersdk.external

/**
 * Callback interface for subtitle configuration.
 *
 * @see ElementsAPIException.failed if the subtitle track could not be set.
 */
interface SetSubtitleListener : Fallible<ElementsAPIException>
