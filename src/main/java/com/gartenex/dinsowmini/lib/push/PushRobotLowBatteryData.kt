/*
 * Holds the four battery values of a low-battery push, which Gson both reads from and writes back
 * to JSON using the snake_case key names.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * ロボットの内部バッテリー残量が低下を通知する Push 通知データです。
 */
class PushRobotLowBatteryData: IPushData {
    companion object {
        @JvmStatic
        fun create(jsonString: String): PushRobotLowBatteryData? {
            // A missing key keeps its default through the no-argument constructor, while malformed
            // JSON makes Gson throw, and create does not catch that.
            return Gson().fromJson(
                jsonString, PushRobotLowBatteryData::class.java)
        }
    }

    @Expose
    @SerializedName("robot_serial_no")
    var robotSerialNo: String = "" // ロボットID

    @Expose
    @SerializedName("voltage")
    var voltage: Double = 0.0 // バッテリー電圧

    @Expose
    @SerializedName("percent")
    var percent: Double = 0.0 // バッテリー残量（％）

    @Expose
    @SerializedName("is_charged")
    var isCharged: Boolean = false // 充電中フラグ

    /**
     * データオブジェクトをログ出力します。
     * @param logKey ログ出力時のカテゴリを識別するためのキーです。
     */
    override fun log(logKey: String) {
        Logger.d("$logKey robot-serial-no.: $robotSerialNo")
        Logger.d("$logKey voltage: $voltage")
        Logger.d("$logKey percent: $percent")
        Logger.d("$logKey is-charged: $isCharged")
    }

    /**
     * オブジェクトデータ情報を Json 文字列化します。
     * @return コンテント情報Json文字列
     */
    override fun toDataString(): String {
        // A plain Gson instance writes every field regardless of @Expose, under the SerializedName
        // keys.
        return Gson().toJson(this)
    }
}
