/*
 * Holds optional player display settings, each defaulting to null, so with kotlinx.serialization's
 * default settings unset fields are left out when encoding and may be absent when decoding.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * The serialization plugin generates a serializer using these property names as keys, so renaming
 * a property changes the expected input.
 */
@Serializable
data class CustomizationSurrogate(
    val responsive: Boolean? = null,
    val ratioWidth: Int? = null,
    val ratioHeight: Int? = null,
    val fixedWidth: Int? = null,
    val fixedHeight: Int? = null,
    val showMuteWatermark: Boolean? = null,
    val showExpandButton: Boolean? = null,
    val closedCaptionDefault: Boolean? = null,
    val closedButtonState: Int? = null,
    val iconsColor: String? = null,
    val accentColor: String? = null,
    val tooltipTextColor: String? = null,
    val tooltipBackgroundColor: String? = null,
    val logoPosition: Int? = null,
    val logoURL: String? = null,
    val orientation: Int? = null
)
