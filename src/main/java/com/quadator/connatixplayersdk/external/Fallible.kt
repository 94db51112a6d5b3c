/*
 * The onException default does nothing, so a failure is dropped unless overridden.
 */
package com.quadator.connatixplayersdk.external

interface Fallible<T : Exception> {
    fun onException(exception: T) {}
}
