/*
 * Pause callback type with no members of its own; it only extends Fallible with BaseAPIException.
 */
package com.quadator.connatixplayersdk.external

interface PauseListener : Fallible<BaseAPIException>
