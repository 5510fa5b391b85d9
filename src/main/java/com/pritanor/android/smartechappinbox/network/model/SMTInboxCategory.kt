/*
 * Immutable name and list position plus a mutable selection flag for one inbox category.
 */
package com.pritanor.android.smartechappinbox.network.model

data class SMTInboxCategory(
    val name: String,
    var state: Boolean = false,
    val position: Int
)
