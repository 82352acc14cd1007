package com.gartenex.dinsowmini.lib.push

import org.json.JSONObject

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
                11012 -> PushRobotFactoryReset.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11013 機器人軟體有可用更新
                11013 -> PushRobotSwUpdateAvailable.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11014 機器人軟體更新狀態變更
                11014 -> PushRobotSwUpdateStatus.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11015 機器人連上線
                11015 -> PushRobotOnline.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11018 機器人回報電池狀態
                11018 -> PushRobotReportBatteryStatus.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11019 機器人線上狀態變更
                11019 -> PushRobotDisconnected.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11020 機器人關機事件結果
                11020 -> PushRobotTurnOff.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11021 機器人低電量提醒
                11021 -> PushRobotLowBattery.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12001 Elder 被加入成為使用者的Monitor Elder List中
                // 12002 Elder 被從其他尚在使用的使用者的Monitor Elder List中移除
                12001,
                12002 -> PushElderRobotMapping.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12003 更新長者資料
                12003 -> PushElderProfileChanged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12004 新增長者聯絡人
                // 12005 刪除長者聯絡人
                // 12006 更新長者聯絡人
                12004,
                12005,
                12006 -> PushElderContact.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12007 更新長者服藥Session設定
                12007 -> PushElderDrugUsageUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12008 新增長者藥物
                // 12009 刪除長者藥物
                // 12010 更新長者藥物
                12008,
                12009,
                12010 -> PushElderDrug.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12011 長者服藥Session內容更新
                12011 -> PushElderContentUploaded.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12012 夜間通話設定
                12012 -> PushElderMonitorLineSet.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12013 Elder被新增成Monitor User的通知
                // 12014 Elder被移除Monitor User的通知
                12013,
                12014 -> PushElderMonitorUserDeleted.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12015 通知長者開啟服藥提醒位置定位功能
                // 12016 通知長者關閉服藥提醒位置定位功能
                // 12017 通知長者更新定位授權設定
                12015,
                12016,
                12017 -> PushElderGeneralReminder.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12018 新增長者猜猜看謎題設定
                12018 -> PushElderGuessGameQuestionCreated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12019 更新長者猜猜看謎題設定
                12019 -> PushElderGuessGameQuestionUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12020 刪除長者猜猜看謎題設定
                12020 -> PushElderGuessGameQuestionDeleted.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12021 長者單次服藥Session的內容刪除
                12021 -> PushElderContentDeleted.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12022 長者服藥Session內容下載
                12022 -> PushElderContentDownloaded.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12023 ~ 12025 服藥Session相簿影音檔
                12023,
                12024,
                12025 -> PushElderContentAlbum.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12026 服藥Session相簿移動
                12026 -> PushElderContentAlbumFileMoved.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12027 服藥提醒通知長者
                12027 -> PushElderDrugReminderAlerted.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12028 服藥提醒長者稍後提醒
                12028 -> PushElderDrugReminderSnoozed.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12029 服藥提醒完成回報
                12029 -> PushElderDrugReminderAcknowledged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12030 位置定位提醒通知長者
                12030 -> PushElderGeneralReminderAlerted.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12031 位置定位提醒長者稍後提醒
                12031 -> PushElderGeneralReminderSnoozed.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12032 位置定位提醒完成回報
                12032 -> PushElderGeneralReminderAcknowledged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12033 呼叫長者
                12033 -> PushElderCalledContact.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12039 機器人推播"長者使用者隱私密碼變更"指令給APP
                12039 -> PushElderPrivacyPasscodeChanged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12040 機器人提醒長者Session內容尚未被Acknowledge
                12040 -> PushElderDrugReminderNotAcknowledge.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12041 機器人推播Elder尚有Session內容尚未被Acknowledge的指令給APP
                12041 -> PushElderGeneralReminderNotAcknowledge.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12043 機器人推播"取消通話"指令
                12043 -> PushElderMonitorLineCancelled.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12044 機器人推播"長者面部驗證成功指令"給APP
                12044 -> PushElderIsVerified.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12045 血壓測量值異常
                // 12046 血壓儀故障
                12045,
                12046 -> PushElderAbnormalBloodPressure.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12047 腋溫測量值異常
                12047,
                12048 -> PushElderAbnormalBodyTemperature.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12049 心率測量值異常
                // 12050 心率血氧儀故障
                12049,
                12050 -> PushElderAbnormalHeartRate.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12051 血氧測量值異常
                12051 -> PushElderAbnormalSpO2.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12052 呼吸率測量完成
                12052 -> PushElderRespirationRateUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12053 呼吸率測量值異常
                // 12054 呼吸率測量系統故障
                12053,
                12054 -> PushElderAbnormalRespirationRate.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12055 No respiration rate detected
                12055 -> PushElderRespirationRateCannotDetect.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12056 運動量測量完成
                12056 -> PushElderMovementStatusUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12057 長時間未活動
                12057 -> PushElderNoMovementExceedTime.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12058 長者定位狀態更新
                12058 -> PushElderTrackingStatusUpdated.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 12059 系統通知正在定位長者
                12059 -> PushElderIsTracking.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11001 機器人設定成功
                // 11002 機器人量測結果
                // 11003 機器人量測失敗
                // 11004 機器人取消量測成功
                // 11005 機器人取消量測失敗
                11001,
                11002,
                11003,
                11004,
                11005 -> PushRobotNotification.create(cmd, sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13001 使用者更新使用者資料
                13001 -> PushUserProfileChanged.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13002 管理者邀請其他使用者加入為長者監測者(Monitor User)
                13002 -> PushUserReqOthUserMonitorElder.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13003 接受邀請成為監測者(Monitor User)
                13003 -> PushUserAcceptElderMonitoringInvitation.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13004 拒絕被邀請成為監測者(Monitor User)
                13004 -> PushUserRejectElderMonitoringInvitation.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13005 取消某一個監測者Monitor User對象
                13005 -> PushUserStopMonitorElder.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13007 機器人強制更新APP登入資訊，並強制登出
                13007 -> PushUserForceLoggedOut.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13010 使用者發送撥打診間機器人請求，機器人向被指定Elder推播
                13010 -> PushUserStartVideoCallToElder.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 13012 強制更新機器人SW
                13012 -> PushUserForceUpdateRobotSw.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 14001 Elder 心聲結果
                14001 -> PushUserAiNosePredictionResult.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                // 11007 血壓測量 Robot 端已量測結果，通知使用者
                11007 -> PushRobotBloodPressureMeasured.create(sender, contentData, pushId, targetRobotSerialNo, targetElderUserId, targetUserId)

                else -> null
            }
    }
}
