package com.quadator.connatixplayersdk.external

/**
 * Listener which receives callback when an issue occurs while trying to set the layout.
 */
interface SetLayoutListener : Fallible<PlayspaceAPIException>
