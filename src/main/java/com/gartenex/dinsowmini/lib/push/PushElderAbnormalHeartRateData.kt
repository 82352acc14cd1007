/*
 * Holds the heart-rate alert payload: the elder id plus systolic, diastolic, pulse, oxygen and
 * temperature readings, which Gson maps to snake_case keys. PushElderAbnormalHeartRate.create
 * fills it from the push content, log prints every field, and toDataString produces the JSON
 * stored as a notification's detail.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmStatic

class PushElderAbnormalHeartRateData : IPushData {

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
		fun create(jsonString: String): PushElderAbnormalHeartRateData?{
			// A key missing from the JSON keeps its field's default, for example 0.0 for oxygen,
			// and a null from Gson is returned as it is.
			return Gson().fromJson(jsonString, PushElderAbnormalHeartRateData::class.java)
		}

	}

}
