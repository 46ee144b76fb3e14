/*
 * Holds minimum, current and target versions with optional and essential update messages.
 */
package com.quavolio.common.data

data class ResForceUpdate(
    var minVersion: String,
    var curVersion: String,
    var targetVersion: MutableList<String>,
    var optionalMessage: String,
    var essentialMessage: String
)
