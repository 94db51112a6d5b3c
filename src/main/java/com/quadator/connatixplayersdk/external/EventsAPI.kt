package com.quadator.connatixplayersdk.external

/**
 * Represents all the events that the Elements player (either video or playspace) can emit.
 */
interface EventsAPI {

    /**
     * Subscribe to all the player events
     */
    fun listenForAllEvents()

    /**
     * Subscribe to the specified [event]
     */
    fun listenFor(event: EventType, once: Boolean)

    /**
     * Remove the specified [event]. This event will no longer emit.
     */
    fun remove(event: EventType)

    /**
     * Subscribe to more than one event type at a time.
     */
    fun listenForMore(events: List<EventType>)

    /**
     * Completely unregister for all events
     */
    fun removeAllEvents()
}
