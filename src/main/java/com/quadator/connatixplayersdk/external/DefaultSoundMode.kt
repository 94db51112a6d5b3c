package com.quadator.connatixplayersdk.external

/**
 * Default sound mode of the player.
 * OFF: Default Mute Off |
 * ON: Default Sound On |
 * ON_HOVER: Short Sound On Mouse Over on Player Intro.
 * */
enum class DefaultSoundMode(val value: Int) {
    OFF(0),
    ON(1),
    ON_HOVER(2);

    companion object {
        /**
         * An Int with no matching entry makes first throw NoSuchElementException; no default is
         * returned.
         */
        fun fromInt(value: Int) = DefaultSoundMode.values().first { it.value == value }
    }
}
