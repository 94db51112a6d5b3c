/*
 * Serializable media item whose title, description, sources and image URL may each be null.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
data class PlayItem(
    val title: String?,
    val description: String?,
    val sources: List<String>?,
    val imageUrl: String?
)
