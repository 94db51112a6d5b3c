/*
 * Holds one serializable track record whose fields all default to null when absent.
 */
package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

@Serializable
data class TrackSurrogate(
    val file: String? = null,
    val type: Int? = null,
    val code: String? = null,
    val title: String? = null
) {
}
