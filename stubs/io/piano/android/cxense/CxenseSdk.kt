// Stand-in for the Piano Cxense SDK (not served). Its server is not rebuilt: it keeps its
// configuration and the events pushed to it, queued for sending, in order.
package io.piano.android.cxense

import io.piano.android.cxense.model.Event

class CxenseSdk private constructor() {
    val configuration = CxenseConfiguration()
    val eventQueue = mutableListOf<Event>()

    fun pushEvents(vararg events: Event) {
        eventQueue.addAll(events)
    }

    companion object {
        private val instance = CxenseSdk()

        @JvmStatic
        fun getInstance(): CxenseSdk = instance
    }
}

class CxenseConfiguration {
    private var credentials: CredentialsProvider? = null

    fun getCredentialsProvider(): CredentialsProvider? = credentials

    fun setCredentialsProvider(provider: CredentialsProvider) {
        credentials = provider
    }
}

interface CredentialsProvider {
    fun getUsername(): String

    fun getApiKey(): String

    fun getDmpPushPersistentId(): String
}
