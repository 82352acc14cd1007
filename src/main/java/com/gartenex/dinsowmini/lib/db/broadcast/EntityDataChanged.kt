/*
 * Describes one change to a database entity: its kind, stored as the enum's integer rawValue, the
 * entity name, and a map from field names to the key fields that identify the changed row.
 */
package com.gartenex.dinsowmini.lib.db.broadcast

import java.util.HashMap

class EntityDataChanged {
    var changedType = EntityChangedType.NOT_SET.rawValue
    var entityName = ""
    var entityKeyFields = HashMap<String, EntityFieldInfo>()

    companion object {
        @JvmStatic
        fun create(
            changedType: EntityChangedType,
            entityName: String,
            entityKeyFields: HashMap<String, EntityFieldInfo>
        ): EntityDataChanged {
            val dataChanged = EntityDataChanged()
            dataChanged.changedType = changedType.rawValue
            dataChanged.entityName = entityName
            // The caller's map is stored by reference, so later edits to that map also show here.
            dataChanged.entityKeyFields = entityKeyFields
            return dataChanged
        }
    }
}
