/*
 * Turns a battery status report from the robot into a PushRobotReportBatteryStatus object and, on
 * process, only forwards it inside the app. The companion create parses the data element and fills
 * a new instance, whose cmd is fixed to ROBOT_REPORTS_BATTERY_STATUS. process logs the push and
 * records its sync state. It then broadcasts the push only when the elder id is non-empty and that
 * elder is found in the local database.
 */
package com.gartenex.dinsowmini.lib.push

import android.content.Context

import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * ロボットの内部バッテリーの状態を通知するためのクラスです。
 */
class PushRobotReportBatteryStatus: Push(),
    IProcessablePush // プッシュ通知処理をするためのインターフェース
{
    /**
     * クラス名を表す定数です。
     */
    companion object {
        /**
         * Shared by the log key and the error log tag in process.
         */
        const val CLASSNAME = "PushRobotReportBatteryStatus"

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
            targetUserId: String): PushRobotReportBatteryStatus? {
            // JSON データを解析してデータ構造体に展開します。
            val data = PushRobotReportBatteryStatusData.create(contentData.toString())
            // A null parse result means no instance is built and null is returned.
            return data?.let {
                val t = PushRobotReportBatteryStatus()
                t.pushId = pushId
                t.sender.copyData(sender)
                t.dataElderUserId = targetElderUserId
                t.dataUserId = targetUserId
                t.dataRobotSerialNo = targetRobotSerialNo
                t.data = it
                // オブジェクトを返します。
                t
            }
        }
    }

    // Runs on every construction, so the cmd passed to processRemotePush is always this value.
    init {
        // コマンド値を設定します。
        cmd = PushCmds.ROBOT_REPORTS_BATTERY_STATUS
    }

    @Expose
    @SerializedName("data")
    var data: PushRobotReportBatteryStatusData = PushRobotReportBatteryStatusData()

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
     * プッシュ通知処理を行います。
     * @param context コンテキスト
     */
    override fun process(context: Context) {
        val LOGKEY = LogUtils.formatLogKey(
            CLASSNAME,
            "process")

        // Runs on the IO dispatcher and returns at once. If getUser returns null, !! throws, the
        // generic catch logs it and nothing is broadcast.
        GlobalScope.launch ( Dispatchers.IO ) {
            try {
                // ログ出力
                log(LOGKEY)

                // プッシュ同期状態セット
                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)

                // ユーザ情報取得
                val user = DsmnDbDataAccess.getUser(context)!!

                // 見守られ対象者への通知履歴
                // Unlike the low battery push, no notification history is stored. The push is only
                // broadcast, and only for a non-empty elder id.
                if (dataElderUserId.length > 0) {
                    // 対象者無ければ処理しない
                    val elderList = DsmnDbDataAccess.getElder(context, dataElderUserId)
                    // With no matching elder the coroutine ends here. return@launch leaves only
                    // the coroutine, and the sync state written above stays.
                    if (elderList.count() == 0) {
                        return@launch
                    }

                    // アプリ上でのプッシュ通知の表示のため、プッシュブロードキャスト送信
                    with (LocalBroadcastUtils) {
                        // The qualified this is needed because inside with, plain this is
                        // LocalBroadcastUtils.
                        broadcastPushObject(this@PushRobotReportBatteryStatus)
                    }
                }
            }
            catch (ex: DsmnException) {
                // Database errors are logged apart from other exceptions, and neither is rethrown
                // to the caller of process.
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
