/*
 * Listener for disabling advertising whose exception handling comes from Fallible's default.
 */
package com.quadator.connatixplayersdk.external

/**
 * Disable advertising interface.
 * */
interface DisableAdvertisingListener: Fallible<BaseAPIException> {
    override fun onException(exception: BaseAPIException) = super.onException(exception)
}
