package com.quadator.connatixplayersdk.external

/**
 * Callback interface for when the [PreRollBreak] object has been set.
 *
 * @see BaseAPIException.failed if the [PreRollBreak] could not be set.
 */
interface SetPreRollBreakListener : Fallible<BaseAPIException>
