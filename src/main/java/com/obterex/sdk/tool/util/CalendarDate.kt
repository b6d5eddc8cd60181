/*
 * Serializable calendar name carrying a mutable display color, compared by name only.
 */
package com.obterex.sdk.tool.util

import kotlinx.serialization.Serializable

@Serializable
data class CalendarDate(val name: String) {

    var color: Int = 0x2775B6

    /**
     * Only name is compared, so instances differing in color are equal and share a hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarDate) return false

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "CalendarDate(name=$name)"
    }
}
