/*
 * Mutable holder for one device's key, manufacturer and model, defaulting to DbDaoDsmnAppData's
 * fixed row ID.
 */
package com.gartenex.dinsowmini.lib.db.entity

import com.gartenex.dinsowmini.lib.db.dao.DbDaoDsmnAppData

class DbEntityDsmnAppData {
    var rowId: Int = DbDaoDsmnAppData.ROW_ID_VALUE
    var deviceUniqueKey: String = ""
    var deviceManufacturer: String = ""
    var deviceModel: String = ""
}
