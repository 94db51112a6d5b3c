/*
 * Names the player events by the exact strings the script uses. fromString maps an incoming name
 * back to a constant. The comment headings only group the constants and do not affect lookup.
 */
package com.quadator.connatixplayersdk.external

/**
 * value is the script-side name, and it need not match the constant's name.
 */
enum class EventType(val value: String) {
    READY("ready"),

    // Ad events
    AD_CLICK("adClick"),
    AD_PLAY("adPlay"),
    AD_PAUSE("adPause"),
    AD_IMPRESSION("adImpression"),
    AD_COMPLETED_25("adCompleted25"),
    AD_COMPLETED_50("adCompleted50"),
    AD_COMPLETED_75("adCompleted75"),
    AD_COMPLETED_100("adCompleted100"),
    AD_SKIPPED("adSkipped"),
    AD_STOPPED("adStopped"),
    AD_COMPANION("adCompanion"),

    // Video events
    VIDEO_STARTED("videoStarted"),
    VIDEO_COMPLETED_25("videoCompleted25"),
    VIDEO_COMPLETED_50("videoCompleted50"),
    VIDEO_COMPLETED_75("videoCompleted75"),
    VIDEO_COMPLETED_100("videoCompleted100"),

    // OMID viewability events
    IS_VIEWABLE("isViewable"),
    /**
     * This value starts with an uppercase letter, unlike the others, and matching is
     * case-sensitive.
     */
    OMID_VIEWABILITY_THRESHOLD("OmidViewabilityThreshold"),
    OMID_AD_SESSION_START("omidAdSessionStart"),
    OMID_AD_SESSION_FINISH("omidAdSessionFinish"),

    // Generic events
    PLAY("play"),
    PAUSE("pause"),
    VOLUME_CHANGED("volumeChanged"),
    FULLSCREEN_CHANGED("fullscreenChanged"),
    QUALITY_CHANGED("qualityChanged"),
    SUBTITLES_VISIBILITY_CHANGED("subtitlesVisibilityChanged"),
    PLAYER_CLICKED("playerClicked"),

    // Errors
    SETUP_ERROR("setupError"),
    PLAY_ERROR("playError"),
    AD_ERROR("adError"),

    // Playspace events
    CONTENT_START("contentStart"),
    CHANGE_SLIDE("changeSlide"),
    CONTENT_COMPLETE("contentComplete"),
    PROGRESS_BAR_ITEM_CLICKED("progressBarItemClicked"),
    /**
     * Looked up by "callToAction", not by a string ending in Clicked.
     */
    CALL_TO_ACTION_CLICKED("callToAction"),
    BRANDING_CLICKED("brandingClicked"),
    LAYOUT_CHANGED("layoutChanged");

    companion object {
        /**
         * Scans the constants in order and needs an exact, case-sensitive match. For example,
         * fromString("Ready") throws NoSuchElementException.
         */
        fun fromString(value: String) = values().first { it.value == value }
    }
}
