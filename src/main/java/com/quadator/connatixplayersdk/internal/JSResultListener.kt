/*
 * Callback for one typed result, such as the outcome of injected JavaScript.
 */
package com.quadator.connatixplayersdk.internal

interface JSResultListener<T> {
    fun onResult(result: T)
}
