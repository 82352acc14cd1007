/*
 * Holds one elder's vital-sign reading (user id, systolic and diastolic pressure, pulse, oxygen,
 * temperature), which Gson maps to and from snake_case JSON keys. create parses a JSON string into
 * this class, toDataString writes it back to JSON, and log prints each field under the caller's
 * key.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmStatic

class PushElderAbnormalBodyTemperatureData: IPushData {

	@Expose
	@SerializedName("elder_user_id")
	var elderUserId : String = ""

	@Expose
	@SerializedName("systolic")
	var systolic : Int = 0

	@Expose
	@SerializedName("diastolic")
	var diastolic : Int = 0

	@Expose
	@SerializedName("pulse")
	var pulse : Int = 0

	@Expose
	@SerializedName("oxygen")
	var oxygen : Double = 0.0

	@Expose
	@SerializedName("temperature")
	var temperature : Double = 0.00

	override fun log(logKey: String) {
		Logger.d("$logKey elder-user-id: $elderUserId")
		Logger.d("$logKey systolic: $systolic")
		Logger.d("$logKey diastolic: $diastolic")
		Logger.d("$logKey pulse: $pulse")
		Logger.d("$logKey oxygen: $oxygen")
		Logger.d("$logKey temperature: $temperature")
	}

	override fun toDataString(): String {
		return Gson().toJson(this)
	}

	companion object{

		@JvmStatic
		fun create(jsonString: String): PushElderAbnormalBodyTemperatureData?{
			// A key missing from the JSON keeps its field's default, such as 0 for pulse or an
			// empty elder id, and a null from Gson is passed straight to the caller.
			return Gson().fromJson(jsonString, PushElderAbnormalBodyTemperatureData::class.java)
		}

	}

}
