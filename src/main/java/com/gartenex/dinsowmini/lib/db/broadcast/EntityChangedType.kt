/*
 * Kinds of entity change, each mapped to a fixed integer rawValue.
 */
package com.gartenex.dinsowmini.lib.db.broadcast

enum class EntityChangedType constructor(val rawValue: Int) {
    NOT_SET(0),
    INSERT(1),
    UPDATE(2),
    DELETE(3)
}
