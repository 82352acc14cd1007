/*
 * Converts a push command code and its JSON content into a typed Push object by picking the
 * factory that matches that code. A caller passes the code together with the sender, the content
 * JSONObject and the push and target identifiers. A single when expression selects one factory's
 * create method and hands those values through unchanged. Branches that list several codes share
 * one factory and also pass cmd first, so that factory receives the exact code; single-code
 * branches leave it out. No state is kept between calls, and a code with no branch yields null,
 * which callers have to handle.
 */
package com.gartenex.dinsowmini.lib.push

import org.json.JSONObject

/**
 * Has no fields, constructor parameters or instance methods. Its only behaviour is the companion's
 * createPushObject, which reads nothing from an instance, so creating a PushUtils object gives
 * callers nothing they cannot reach through the class name.
 */
class PushUtils {

    companion object {

        /**
         * 依據Cmd產生對應的物件
         * @param cmd 命令碼
         * @param sender 發送端資訊
         * @param contentData JSONObject 格式的內容
         * @return 實際的物件，未知的命令碼回傳 null
         */
        @JvmStatic
        fun createPushObject(
            cmd: Int,
            sender: PushSender,
            contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String
        ): Push? =
            when (cmd) {
                // 11012 機器人已恢復原廠設定
                PushCmds.ROBOT_FACTORY_RESET -> PushRobotFactoryReset.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11013 機器人軟體有可用更新
                PushCmds.ROBOT_SOFTWARE_UPDATE_AVAILABLE -> PushRobotSwUpdateAvailable.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11014 機器人軟體更新狀態變更
                PushCmds.ROBOT_SOFTWARE_UPDATE_STATUS -> PushRobotSwUpdateStatus.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11015 機器人連上線
                PushCmds.ROBOT_ONLINE -> PushRobotOnline.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11018 機器人回報電池狀態
                PushCmds.ROBOT_REPORTS_BATTERY_STATUS -> PushRobotReportBatteryStatus.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11019 機器人線上狀態變更
                PushCmds.ROBOT_DISCONNECTED -> PushRobotDisconnected.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11020 機器人關機事件結果
                PushCmds.ROBOT_TURN_OFF -> PushRobotTurnOff.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11021 機器人低電量提醒
                PushCmds.ROBOT_LOW_BATTERY -> PushRobotLowBattery.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12001 Elder 被加入成為使用者的Monitor Elder List中
                // 12002 Elder 被從其他尚在使用的使用者的Monitor Elder List中移除
                PushCmds.ELDER_MAPPED_WITH_ROBOT,
                PushCmds.ELDER_UNMAPPED_FROM_ROBOT -> PushElderRobotMapping.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12003 更新長者資料
                PushCmds.ELDER_PROFILE_CHANGED -> PushElderProfileChanged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12004 新增長者聯絡人
                PushCmds.ELDER_CONTACT_ADDED,
                PushCmds.ELDER_CONTACT_UPDATED,
                PushCmds.ELDER_CONTACT_DELETED -> PushElderContact.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12007 更新長者服藥Session設定
                PushCmds.ELDER_DRUG_USAGE_UPDATED -> PushElderDrugUsageUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12008 新增長者藥物
                PushCmds.ELDER_DRUG_ADDED,
                PushCmds.ELDER_DRUG_UPDATED,
                PushCmds.ELDER_DRUG_DELETED -> PushElderDrug.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12011 長者服藥Session內容更新
                PushCmds.ELDER_CONTENT_UPLOADED -> PushElderContentUploaded.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12012 夜間通話設定
                PushCmds.ELDER_MONITOR_LINE_SET -> PushElderMonitorLineSet.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12014 Elder被移除Monitor User的通知
                PushCmds.ELDER_MONITOR_USER_DELETED,
                PushCmds.ELDER_PENDING_MONITOR_USER_DELETED -> PushElderMonitorUserDeleted.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // These three general reminder codes go to one factory, with cmd passed in front
                // so PushElderGeneralReminder receives which of the created, updated or deleted
                // codes arrived. For example, a cmd equal to
                // PushCmds.ELDER_GENERAL_REMINDER_UPDATED lands here and is forwarded as the first
                // argument. The alerted, snoozed, acknowledged and not-acknowledged general
                // reminder codes further down are separate branches with their own classes. Adding
                // a new code to this list makes it share this factory and its cmd argument, while
                // a new branch calls its own create without cmd.
                PushCmds.ELDER_GENERAL_REMINDER_CREATED,
                PushCmds.ELDER_GENERAL_REMINDER_UPDATED,
                PushCmds.ELDER_GENERAL_REMINDER_DELETED -> PushElderGeneralReminder.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12018 新增長者猜猜看謎題設定
                PushCmds.ELDER_GUESS_GAME_QUESTION_CREATED -> PushElderGuessGameQuestionCreated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12019 更新長者猜猜看謎題設定
                PushCmds.ELDER_GUESS_GAME_QUESTION_UPDATED -> PushElderGuessGameQuestionUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12020 刪除長者猜猜看謎題設定
                PushCmds.ELDER_GUESS_GAME_QUESTION_DELETED -> PushElderGuessGameQuestionDeleted.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12021 長者單次服藥Session的內容刪除
                PushCmds.ELDER_CONTENT_DELETED -> PushElderContentDeleted.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12022 長者服藥Session內容下載
                PushCmds.ELDER_CONTENT_DOWNLOADED -> PushElderContentDownloaded.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12023 ~ 12025 服藥Session相簿影音檔
                PushCmds.ELDER_CONTENT_ALBUM_CREATED,
                PushCmds.ELDER_CONTENT_ALBUM_CHANGED,
                PushCmds.ELDER_CONTENT_ALBUM_DELETED -> PushElderContentAlbum.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12026 服藥Session相簿移動
                PushCmds.ELDER_CONTENT_FILE_MOVED -> PushElderContentAlbumFileMoved.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12027 服藥提醒通知長者
                PushCmds.ELDER_DRUG_REMINDER_ALERTED -> PushElderDrugReminderAlerted.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12028 服藥提醒長者稍後提醒
                PushCmds.ELDER_DRUG_REMINDER_SNOOZED -> PushElderDrugReminderSnoozed.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12029 服藥提醒完成回報
                PushCmds.ELDER_DRUG_REMINDER_ACKNOWLEDGED -> PushElderDrugReminderAcknowledged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12030 位置定位提醒通知長者
                PushCmds.ELDER_GENERAL_REMINDER_ALERTED -> PushElderGeneralReminderAlerted.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12031 位置定位提醒長者稍後提醒
                PushCmds.ELDER_GENERAL_REMINDER_SNOOZED -> PushElderGeneralReminderSnoozed.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12032 位置定位提醒完成回報
                PushCmds.ELDER_GENERAL_REMINDER_ACKNOWLEDGED -> PushElderGeneralReminderAcknowledged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // Single-code branch: PushElderCalledContact.create takes no cmd, because only
                // PushCmds.ELDER_MAKE_CALL_TO_CONTACT reaches it. If another code were to reuse
                // this class, the call would need a form that accepts cmd, as the grouped branches
                // use, or the factory could not receive which code produced the object. The six
                // forwarded values keep the same order as in every other branch: sender,
                // contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId.
                // Swapping two of the String ids would still compile, since they share a type, but
                // would hand the factory the wrong identifier.
                PushCmds.ELDER_MAKE_CALL_TO_CONTACT -> PushElderCalledContact.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12039 機器人推播"長者使用者隱私密碼變更"指令給APP
                PushCmds.ELDER_PRIVACY_PASSCODE_CHANGED -> PushElderPrivacyPasscodeChanged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12040 機器人提醒長者Session內容尚未被Acknowledge
                PushCmds.ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED -> PushElderDrugReminderNotAcknowledge.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12041 機器人推播Elder尚有Session內容尚未被Acknowledge的指令給APP
                PushCmds.ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED -> PushElderGeneralReminderNotAcknowledge.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12043 機器人推播"取消通話"指令
                PushCmds.ELDER_MONITOR_LINE_CANCELLED -> PushElderMonitorLineCancelled.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12044 機器人推播"長者面部驗證成功指令"給APP
                PushCmds.ELDER_IS_VERIFIED -> PushElderIsVerified.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12045 血壓測量值異常
                PushCmds.ELDER_HIGH_BLOOD_PRESSURE,
                PushCmds.ELDER_LOW_BLOOD_PRESSURE -> PushElderAbnormalBloodPressure.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12047 腋溫測量值異常
                PushCmds.ELDER_HIGH_BODY_TEMPERATURE,
                PushCmds.ELDER_LOW_BODY_TEMPERATURE -> PushElderAbnormalBodyTemperature.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12049 心率測量值異常
                PushCmds.ELDER_HIGH_HEART_RATE,
                PushCmds.ELDER_LOW_HEART_RATE -> PushElderAbnormalHeartRate.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12051 血氧測量值異常
                PushCmds.ELDER_LOW_SPO2 -> PushElderAbnormalSpO2.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12052 呼吸率測量完成
                PushCmds.ELDER_RESPIRATION_RATE_DATA_UPDATED -> PushElderRespirationRateUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12053 呼吸率測量值異常
                PushCmds.ELDER_HIGH_RESPIRATION_RATE,
                PushCmds.ELDER_LOW_RESPIRATION_RATE -> PushElderAbnormalRespirationRate.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12055 No respiration rate detected
                PushCmds.ELDER_CANNOT_DETECT_RESPIRATION_RATE -> PushElderRespirationRateCannotDetect.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12056 運動量測量完成
                PushCmds.ELDER_MOVEMENT_STATUS_UPDATED -> PushElderMovementStatusUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12057 長時間未活動
                PushCmds.ELDER_NO_MOVEMENT_EXCEED_TIME -> PushElderNoMovementExceedTime.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12058 長者定位狀態更新
                PushCmds.ELDER_TRACKING_STATUS_UPDATED -> PushElderTrackingStatusUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12059 系統通知正在定位長者
                PushCmds.ELDER_IS_TRACKING -> PushElderIsTracking.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // Five robot event codes share PushRobotNotification, again with cmd passed first
                // so the factory receives which of the emergency call, wake-up, out-of-bed,
                // no-movement or disappear codes arrived. These ROBOT_ codes sit among the elder
                // and user branches rather than with the other robot codes near the top. Their
                // position does not change the outcome, because each constant is matched by
                // equality, unless two constants hold the same value, in which case the earlier
                // branch wins. The ROBOT_BLOOD_PRESSURE_MEASURED branch at the end works the same
                // way.
                PushCmds.ROBOT_EMERGENCY_CALL,
                PushCmds.ROBOT_SEEM_WAKE_UP,
                PushCmds.ROBOT_SEEM_OUT_FROM_BED,
                PushCmds.ROBOT_NO_MOVEMENT,
                PushCmds.ROBOT_DISAPPEAR -> PushRobotNotification.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13001 使用者更新使用者資料
                PushCmds.USER_PROFILE_CHANGED -> PushUserProfileChanged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13002 管理者邀請其他使用者加入為長者監測者(Monitor User)
                PushCmds.USER_REQUEST_OTHER_USER_MONITOR_ELDER -> PushUserReqOthUserMonitorElder.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13003 接受邀請成為監測者(Monitor User)
                PushCmds.USER_ACCEPT_ELDER_MONITORING_INVITATION -> PushUserAcceptElderMonitoringInvitation.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13004 拒絕被邀請成為監測者(Monitor User)
                PushCmds.USER_REJECT_ELDER_MONITORING_INVITATION -> PushUserRejectElderMonitoringInvitation.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13005 取消某一個監測者Monitor User對象
                PushCmds.USER_STOP_MONITOR_ELDER -> PushUserStopMonitorElder.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13007 機器人強制更新APP登入資訊，並強制登出
                PushCmds.USER_FORCE_LOGGED_OUT -> PushUserForceLoggedOut.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13010 使用者發送撥打診間機器人請求，機器人向被指定Elder推播
                PushCmds.USER_START_VIDEO_CALL_TO_ELDER -> PushUserStartVideoCallToElder.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13012 強制更新機器人SW
                PushCmds.USER_FORCE_ROBOT_UPDATE_SOFTWARE -> PushUserForceUpdateRobotSw.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 14001 Elder 心聲結果
                PushCmds.USER_AI_NOSE_PREDICTION_RESULT -> PushUserAiNosePredictionResult.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11007 血壓測量 Robot 端已量測結果，通知使用者
                PushCmds.ROBOT_BLOOD_PRESSURE_MEASURED -> PushRobotBloodPressureMeasured.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                else -> null
            }
    }
}
