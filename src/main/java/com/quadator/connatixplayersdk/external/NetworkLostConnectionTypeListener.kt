/*
 * Connection-type listener used when the network is lost; it only logs the exceptions it receives.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.quadator.connatixplayersdk.internal.extensions.UpdateConnectionTypeListener

class NetworkLostConnectionTypeListener: UpdateConnectionTypeListener {
    /**
     * Reading exception.message already logs once under the exception's own tag, so each call
     * writes two entries.
     */
    override fun onException(exception: BaseAPIException) {
        Logger.log(
            level = LogLevel.ERROR,
            tag = "ConnatixPlayer",
            content = exception.message
        )
    }
}
