package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * QA document structure representation of `tracks` in a [Video] object.
 *
 * @property file Link to the corresponding subtitle file for the specified [code].
 * @property type Type of the track.
 * @property code Language code of the track.
 * @property title Title/Description of corresponding subtitle file.
 */
@Serializable(with = TrackSerializer::class)
data class Track(val file: String?, val type: TrackType?, val code: String?, val title: String?)
