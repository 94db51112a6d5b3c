package com.quadator.connatixplayersdk.external

/**
 * Listener which receives callback when an issue occurs while trying to remove a FriendlyObstruction.
 */
interface RemoveFriendlyObstructionListener : Fallible<BaseAPIException>
