/*
 * Turns a low-battery push from the robot into a PushRobotLowBattery object and handles it off the
 * calling thread. The companion create parses the data element and fills a new instance, whose cmd
 * is fixed to ROBOT_LOW_BATTERY. process logs the push and records its sync state. For a non-empty
 * elder id it also stores a notification history row and broadcasts the push inside the app.
 * getNotificationBodyText supplies the alert text for the IAlertablePush role.
 */
package com.gartenex.dinsowmini.lib.push

import android.content.Context

import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnElderNotification
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * ロボットの内部バッテリー残量の減少を通知するためのクラスです。
 */
class PushRobotLowBattery: Push(),
    IProcessablePush, // プッシュ通知処理をするためのインターフェース
    IAlertablePush // アラート下プッシュ通知をするためのインターフェース
{
    /**
     * クラス名を表す定数です。
     */
    companion object {
        const val CLASSNAME = "PushRobotLowBattery"

        /**
         * JSON 文字列を解析して、プッシュ通知データオブジェクトを生成します。
         * @param sender 送信元ユーザIDとデバイス該当の情報
         * @param contentData コンテント情報（data 要素の部分）
         * @param pushId プッシュ通知ID
         * @param targetRobotSerialNo 対象のロボットID
         * @param targetElderUserId 対象の見守られ対象者ID
         * @param targetUserId 対象のユーザID
         */
        @JvmStatic
        fun create(
            sender: PushSender,
            contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String): PushRobotLowBattery? {
            // JSON データを解析してデータ構造体に展開します。
            val data = PushRobotLowBatteryData.create(contentData.toString())
            // When parsing yields null, no instance is built and null is returned, so callers must
            // handle a null result.
            return data?.let {
                val t = PushRobotLowBattery()
                t.pushId = pushId
                t.sender.copyData(sender)
                t.dataElderUserId = targetElderUserId
                t.dataUserId = targetUserId
                // This is kept apart from data.robotSerialNo parsed from the JSON, and nothing
                // here checks that the two match.
                t.dataRobotSerialNo = targetRobotSerialNo
                t.data = it
                // オブジェクトを返します。
                t
            }
        }
    }

    // Runs on every construction, so each instance carries this cmd, which process passes to
    // processRemotePush and stores as the history notification type.
    init {
        // コマンド値を設定します。
        cmd = PushCmds.ROBOT_LOW_BATTERY
    }

    // Serialized under the key "data". It starts as an empty data object, so it is never null
    // before create replaces it.
    @Expose
    @SerializedName("data")
    var data: PushRobotLowBatteryData = PushRobotLowBatteryData()

    /**
     * プッシュ通知データオブジェクトをログ出力します。
     * @param logKey ログ出力時のカテゴリを識別するためのキーです。
     */
    override fun log(logKey: String) {
        // 基底クラスのプロパティ情報をログ出力
        super.log(logKey)

        // 内部データをログ出力
        data.log(logKey)
    }

    /**
     * アラートに通知するテキスト文字列を取得します。
     * @param context コンテキスト
     * @return アラートに通知するテキスト文字列
     */
    override fun getNotificationBodyText(context: Context): String {
        // Fixed text from resources; the battery values in data are not part of it.
        return context.getString(R.string.caption_notification_low_battery)
    }

    /**
     * プッシュ通知処理を行います。
     * @param context コンテキスト
     */
    override fun process(context: Context) {
        val LOGKEY = LogUtils.formatLogKey(
            CLASSNAME,
            "process")

        // The work runs in a coroutine on the IO dispatcher, so process returns at once and
        // callers get no result or exception back; failures are only logged.
        GlobalScope.launch ( Dispatchers.IO ) {
            try {
                // ログ出力
                log(LOGKEY)

                // プッシュ同期状態セット
                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)

                // 見守られ対象者への通知履歴
                // With an empty elder id, only the log and the push sync state are written: no
                // history row and no broadcast.
                if (dataElderUserId.length > 0) {
                    // 見守られ対象者への通知履歴追加
                    val elderNotification = DsmnElderNotification()
                    elderNotification.senderDeviceType = sender.deviceType
                    elderNotification.senderUserId = sender.userId
                    elderNotification.sendDt = sender.sendDt
                    elderNotification.notificationId = pushId
                    elderNotification.elderUserId = dataElderUserId
                    elderNotification.notificationType = cmd
                    // Stores the data as Gson JSON with the keys robot_serial_no, voltage, percent
                    // and is_charged.
                    elderNotification.notificationDetail = data.toDataString()
                    // The entity change broadcast is sent only when addElderNotification returns
                    // non-zero, but the push broadcast below is sent either way.
                    if (DsmnDbDataAccess.addElderNotification(
                            context, elderNotification.elderUserId, cmd, elderNotification) != 0)
                    {
                        // データベースエンティティ変更ブロードキャスト
                        val broadcastData = DbEntityDsmnElderNotification.createEntityDataChanged(
                            EntityChangedType.INSERT, elderNotification.elderUserId)
                        with (LocalBroadcastUtils) {
                            broadcastEntityDataChanged(broadcastData)
                        }
                    }

                    // アプリ上でのプッシュ通知の表示のため、プッシュ通知ブロードキャスト送信
                    with (LocalBroadcastUtils) {
                        // Inside with, plain this would refer to LocalBroadcastUtils, so the
                        // qualified this is needed to pass this push object.
                        broadcastPushObject(this@PushRobotLowBattery)
                    }
                }
            }
            catch (ex: DsmnException) {
                // DsmnException is caught before the general Exception so database errors get
                // their own message; in both cases the coroutine ends without rethrowing.
                Logger.e(CLASSNAME, "process", "database error.", ex)
            }
            catch (ex: Exception) {
                Logger.e(CLASSNAME, "process", "error occurs.", ex)
            }
        }
    }

    /**
     * 内部のデータオブジェクトを取得します。
     * @return プッシュ通知データオブジェクト
     */
    override fun getDataObject(): IPushData {
        return data
    }

}
