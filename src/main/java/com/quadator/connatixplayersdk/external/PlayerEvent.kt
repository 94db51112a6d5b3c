package com.quadator.connatixplayersdk.external

import java.util.HashMap

/**
 * A data class for all events that will be returned from the player.
 *
 * @property type An ENUM for the type of the event.
 * @property payload Contains the data returned from the Player Event.
 */
data class PlayerEvent(
    val type: EventType,
    val payload: HashMap<String, Any>?
)
