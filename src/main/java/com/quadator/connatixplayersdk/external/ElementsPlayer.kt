package com.quadator.connatixplayersdk.external

/**
 * Log tag shared by code in this file.
 */
private const val TAG = "ElementsPlayer"
/**
 * Literal text for a JavaScript null, not a Kotlin null.
 */
private const val JS_NULL = "null"
