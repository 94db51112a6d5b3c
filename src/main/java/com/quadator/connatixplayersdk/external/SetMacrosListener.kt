package com.quadator.connatixplayersdk.external

/**
 * Callback interface for when the macros in the `VASTTag` url have been set.
 *
 * @see BaseAPIException.failed if the macros could not be set.
 */
interface SetMacrosListener : Fallible<BaseAPIException>
