/*
 * Exception for OM service failures that writes its message to the error log as soon as it is
 * built.
 */
package com.quadator.connatixplayersdk.internal.omsdk

import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger

private const val TAG = "OMService"

/**
 * Generic exception for OMService
 */
class OMServiceException(override val message: String) : Exception(message) {
    /**
     * Runs on construction, so each instance is logged even if never thrown.
     */
    init {
        Logger.log(LogLevel.ERROR, TAG, message)
    }
}
