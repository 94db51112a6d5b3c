package com.quadator.connatixplayersdk.external

/**
 * Callback interface for when the volume change takes effect.
 *
 * @see BaseAPIException.failed if the volume could not be changed.
 */
interface SetVolumeListener : Fallible<BaseAPIException>
