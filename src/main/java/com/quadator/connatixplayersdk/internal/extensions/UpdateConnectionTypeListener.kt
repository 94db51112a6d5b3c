/*
 * Listener for connection-type updates that fails with BaseAPIException; its override only defers
 * to the Fallible default.
 */
package com.quadator.connatixplayersdk.internal.extensions

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.Fallible

interface UpdateConnectionTypeListener : Fallible<BaseAPIException> {
    override fun onException(exception: BaseAPIException, ) {
        super.onException(exception)
    }
}
