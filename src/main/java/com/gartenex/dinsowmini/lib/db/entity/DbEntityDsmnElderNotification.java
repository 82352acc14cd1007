/*
 * Builds change events for the dsmn_elder_notification table, each carrying a map from field name
 * to EntityFieldInfo that always includes elder_user_id. The three overloads differ only in the
 * optional second field: none, a notification id, or a notification type. That field is added only
 * when it holds a usable value, and every event is produced by EntityDataChanged.create with the
 * given change type.
 */
package com.gartenex.dinsowmini.lib.db.entity;

import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityDataChanged;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityFieldInfo;

import java.util.HashMap;

public class DbEntityDsmnElderNotification {

    public static final int MAX_NOTIFICIATION_PER_ELDER = 500;


    /**
     * Builds an event scoped to one elder only. The map key is written here as the literal column
     * name, while the other overloads read the key back through getFieldName().
     */
    public static EntityDataChanged createEntityDataChanged(EntityChangedType changeType, String elderUserId) {
        HashMap<String, EntityFieldInfo> fieldInfoHashMap = new HashMap<>();
        EntityFieldInfo fieldElderUserId = new EntityFieldInfo("elder_user_id", elderUserId);
        fieldInfoHashMap.put("elder_user_id", fieldElderUserId);
        return EntityDataChanged.create(changeType,
                "dsmn_elder_notification",
                fieldInfoHashMap);
    }

    /**
     * A null or empty notificationId is left out of the map, so the event then carries the same
     * single field as the two-argument overload.
     */
    public static EntityDataChanged createEntityDataChanged(EntityChangedType changeType, String elderUserId, String notificationId) {
        HashMap<String, EntityFieldInfo> fieldInfoHashMap = new HashMap<>();
        EntityFieldInfo fieldElderUserId = new EntityFieldInfo("elder_user_id", elderUserId);
        fieldInfoHashMap.put(fieldElderUserId.getFieldName(), fieldElderUserId);
        if (notificationId != null && !notificationId.isEmpty()) {
            EntityFieldInfo fieldNotificationId = new EntityFieldInfo("notification_id", notificationId);
            fieldInfoHashMap.put(fieldNotificationId.getFieldName(), fieldNotificationId);
        }
        return EntityDataChanged.create(changeType,
                "dsmn_elder_notification",
                fieldInfoHashMap);
    }

    /**
     * Zero is treated as "no type" and omitted. Any other value, including a negative one, is
     * stored as its decimal string: 3 becomes "3" and -2 becomes "-2".
     */
    public static EntityDataChanged createEntityDataChanged(EntityChangedType changeType, String elderUserId, int notificationType) {
        HashMap<String, EntityFieldInfo> fieldInfoHashMap = new HashMap<>();
        EntityFieldInfo fieldElderUserId = new EntityFieldInfo("elder_user_id", elderUserId);
        fieldInfoHashMap.put(fieldElderUserId.getFieldName(), fieldElderUserId);
        if (notificationType != 0) {
            EntityFieldInfo fieldNotificationType = new EntityFieldInfo("notification_type", Integer.toString(notificationType));
            fieldInfoHashMap.put(fieldNotificationType.getFieldName(), fieldNotificationType);
        }
        return EntityDataChanged.create(changeType,
                "dsmn_elder_notification",
                fieldInfoHashMap);
    }

}
