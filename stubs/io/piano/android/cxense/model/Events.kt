// Stand-in for the Piano Cxense SDK (not served): the events that the app pushes.
package io.piano.android.cxense.model

data class CustomParameter(val name: String, val value: String)

abstract class Event(val siteId: String, val customParameters: List<CustomParameter>)

class PageViewEvent(siteId: String, val contentId: String?, customParameters: List<CustomParameter>) :
    Event(siteId, customParameters) {

    class Builder(private val siteId: String) {
        private var contentId: String? = null
        private val customParameters = mutableListOf<CustomParameter>()

        fun contentId(contentId: String) = apply { this.contentId = contentId }

        fun addCustomParameters(parameters: Collection<CustomParameter>) = apply { customParameters.addAll(parameters) }

        fun build() = PageViewEvent(siteId, contentId, customParameters.toList())
    }
}

class PerformanceEvent(
    siteId: String,
    val origin: String,
    val eventType: String,
    val prnd: String?,
    customParameters: List<CustomParameter>
) : Event(siteId, customParameters) {

    class Builder(
        private val siteId: String,
        private val origin: String,
        private val eventType: String,
        private val prnd: String? = null
    ) {
        private val customParameters = mutableListOf<CustomParameter>()

        fun addCustomParameters(parameters: Collection<CustomParameter>) = apply { customParameters.addAll(parameters) }

        fun build() = PerformanceEvent(siteId, origin, eventType, prnd, customParameters.toList())
    }
}
