package com.quadator.connatixplayersdk.external

/**
 * An event listener for adding a friendly obstruction to the SDK
 */
interface AddFriendlyObstructionListener : Fallible<BaseAPIException>
