/*
 * A pair of strings, a field name and its value, used as the entries of EntityDataChanged's key
 * field map.
 */
package com.gartenex.dinsowmini.lib.db.broadcast

class EntityFieldInfo constructor(
    fieldName: String,
    fieldValue: String
) {
    var fieldName: String = ""
    var fieldValue: String = ""

    init {
        this.fieldName = fieldName
        this.fieldValue = fieldValue
    }
}
