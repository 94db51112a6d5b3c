package com.quadator.connatixplayersdk.external

/**
 * Connatix Player interface for handling events.
 * */
interface ConnatixPlayerListener {
    /**
     * Receives the HTML in-string parsed from ContainerIDResponse.
     * */
    fun receivedHTMLString(html: String) {}
    /**
     * Receives the events from the player.
     * */
    fun receivedConnatixEvent(event: PlayerEvent)
    /**
     * Listens to the device connection status.
     * @param isConnected is the state of the internet connection.
     * */
    fun onConnectionChange(isConnected: Boolean) {}
}
