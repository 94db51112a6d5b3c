package com.quadator.connatixplayersdk.external

/**
 * Text written into JavaScript where a value is absent.
 */
private const val JS_NULL = "null"

private const val TAG = "PlayspacePlayer"
