/*
 * Holds one line item's settings and is encoded through LineItemSerializer, so Priority and
 * ExcludedSlots travel as integers; only id is non-null.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable(with = LineItemSerializer::class)
data class LineItem(
    val id: String,
    val title: String?,
    val cpm: String?,
    val url: String?,
    val priority: Priority?,
    val contentRequestCap: Int?,
    val contentImpressionCap: Int?,
    val ignoreFilledRequests: Boolean?,
    val excludedSlots: List<ExcludedSlots>?,
    val viewability: Boolean?,
    val sound: Boolean?,
    val externalHlsFile: String?,
    val externalMediaFile: String?
)
