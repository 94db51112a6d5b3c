/*
 * Callback that tells a caller an OM ad session has started.
 */
package com.quadator.connatixplayersdk.internal.omsdk

interface OMServiceListener {
    /**
     * Called on the web view's thread once the session has started.
     */
    fun onStartAdSession()
}
