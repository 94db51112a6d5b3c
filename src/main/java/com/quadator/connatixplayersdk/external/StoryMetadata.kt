package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * Structure representation of `metadata` in the CNX QA document structure.
 *
 * @property title Title of the Story overridden from the CMS.
 * @property duration Duration of a [Story.Image] in seconds overridden from the CMS.
 * @property clickUrl Click URL of a [Story.Image] or [Story.Page] overridden from the CMS.
 */
@Serializable
data class StoryMetadata(val title: String?, val duration: Int?, val clickUrl: String?)
