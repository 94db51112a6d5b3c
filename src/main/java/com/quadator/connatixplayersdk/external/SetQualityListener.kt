package com.quadator.connatixplayersdk.external

/**
 * Callback interface for when the quality adjustment takes effect.
 *
 * @see BaseAPIException if the quality could not be set.
 */
interface SetQualityListener : Fallible<BaseAPIException>
