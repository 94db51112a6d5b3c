package com.quadator.connatixplayersdk.external

/**
 * Callback interface for when a new video has been rendered.
 *
 * @see ElementsAPIException.failed if a [Video] could not be loaded at the given index.
 */
interface SetVideoIndexListener : Fallible<ElementsAPIException>
