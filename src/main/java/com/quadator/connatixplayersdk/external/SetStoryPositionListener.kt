package com.quadator.connatixplayersdk.external

/**
 * Callback interface for when the current story position has been changed.
 *
 * @see PlayspaceAPIException.failed if the story position could not be set.
 */
interface SetStoryPositionListener : Fallible<PlayspaceAPIException>
