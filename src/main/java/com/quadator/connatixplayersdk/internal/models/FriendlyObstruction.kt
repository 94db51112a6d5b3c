/*
 * Holds a view to register as a friendly obstruction, with its purpose and optional reason. The
 * listener receives registration failures.
 */
package com.quadator.connatixplayersdk.internal.models

import android.view.View
import com.quadator.connatixplayersdk.external.AddFriendlyObstructionListener
import com.quadator.connatixplayersdk.external.ObstructionPurpose

internal class FriendlyObstruction(
    val view: View,
    val purpose: ObstructionPurpose,
    val reason: String?,
    val listener: AddFriendlyObstructionListener? = null
)
