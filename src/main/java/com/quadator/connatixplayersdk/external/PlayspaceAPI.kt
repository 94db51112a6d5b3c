package com.quadator.connatixplayersdk.external

/**
 * Story-level controls for the playspace player, on top of BaseAPI. Setters take an optional
 * listener and may be called without one. Getters require a listener, since that listener is the
 * only way the value comes back. Indexes are passed through as given; nothing shown here checks
 * their range.
 */
interface PlayspaceAPI : BaseAPI {
    /**
     * Sets the story position to the specified story index
     *
     * @param index The index of the story to transition to
     * @param listener Optional listener to handle the operation result
     */
    fun setStoryPosition(index: Int, listener: SetStoryPositionListener? = null)

    /**
     * Updates the CTA button label for a slide in the story.
     *
     * @param slideIndex The index of the slide to update
     * @param label The new label text for the CTA button
     * @param listener Optional listener to handle the operation result
     */
    fun setCtaLabel(slideIndex: Int, label: String, listener: SetCtaLabelListener? = null)

    /**
     * Sets the story layout.
     *
     * @param layoutType The layout type to set
     * @param listener Optional listener to handle the operation result
     */
    fun setLayout(layoutType: StoryLayout, listener: SetLayoutListener? = null)

    /**
     * Gets the story position.
     *
     * @param listener The listener to receive the story position response
     */
    fun getStoryPosition(listener: GetStoryPositionListener)

    /**
     * Gets the story ID.
     *
     * @param listener The listener to receive the story ID response
     */
    fun getStoryId(listener: GetStoryIdListener)

    /**
     * Gets the story metadata.
     *
     * @param listener The listener to receive the story metadata response
     */
    fun getStoryMetadata(listener: GetStoryMetadataListener)

    /**
     * Gets the current story layout type.
     *
     * @param listener The listener to receive the layout type response
     */
    fun getLayout(listener: GetLayoutListener)

    /**
     * Gets the story timeline.
     *
     * @param listener The listener to receive the story timeline response
     */
    fun getStoryTimeline(listener: GetStoryTimelineListener)
}
