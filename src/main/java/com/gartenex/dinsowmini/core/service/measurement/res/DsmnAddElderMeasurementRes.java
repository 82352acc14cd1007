package com.gartenex.dinsowmini.core.service.measurement.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * add elder measurement result response object
 */
public class DsmnAddElderMeasurementRes {
    /**
     * @var elder_user_id
     * @desc elder user id
     * */
    @SerializedName("elder_user_id")
    @Expose
    private String elderUserId = "";

    /**
     * @var measured_id
     * @desc measured id
     * */
    @SerializedName("measured_id")
    @Expose
    private String measuredId = "";

    /**
     * Both ids default to "", so with Gson a key missing from the response leaves an empty string,
     * while an explicit JSON null gives null.
     */
    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String _elderUserId) {
        elderUserId = _elderUserId;
    }

    public String getMeasuredId() {
        return measuredId;
    }

    public void setMeasuredId(String _measuredId) {
        measuredId = _measuredId;
    }
}
