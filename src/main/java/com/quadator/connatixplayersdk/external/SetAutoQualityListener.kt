package com.quadator.connatixplayersdk.external

/**
 * Listener which receives callback when an issue occurs while trying to set auto quality.
 */
interface SetAutoQualityListener : Fallible<ElementsAPIException>
