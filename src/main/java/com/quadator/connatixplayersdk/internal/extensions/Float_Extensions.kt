/*
 * Clamps into [min, max]; for example 1.5f.clamp(0f, 1f) returns 1f, and -2f returns 0f.
 */
package com.quadator.connatixplayersdk.internal.extensions

fun Float.clamp(min: Float, max: Float) = kotlin.math.max(min, kotlin.math.min(max, this))
