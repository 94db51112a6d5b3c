/*
 * Wraps one end-ad-break policy, which OutstreamSettingsSerializer encodes as an integer.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable(with = OutstreamSettingsSerializer::class)
data class OutstreamSettings(val endAdBreakPolicy: EndAdBreakPolicy)
