package com.quadator.connatixplayersdk.external

/**
 * Callback interface for when the [PostRollBreak] object has been set.
 *
 * @see BaseAPIException.failed if the [PostRollBreak] could not be set.
 */
interface SetPostRollBreakListener : Fallible<BaseAPIException>
