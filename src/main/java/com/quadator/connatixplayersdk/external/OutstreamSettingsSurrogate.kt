/*
 * Serializable holder for outstream settings, carrying only an integer end-ad-break policy.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
internal data class OutstreamSettingsSurrogate(
    val endAdBreakPolicy: Int
)
