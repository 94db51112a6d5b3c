/*
 * Serializable video metadata with no defaults, so decoding requires every field present.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
data class VideoDescription(
    val description: String,
    val duration: Double,
    val id: String,
    val keywords: List<String>,
    val title: String,
    val url: String
) {

}
