package com.gartenex.dinsowmini.core.service.measurement.res;

import com.gartenex.dinsowmini.core.service.measurement.data.DsmnElderMeasurement2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * get elder measurement list result response object
 */
public class DsmnGetElderMeasurementListRes {
    /**
     * @var elder_user_id
     * @desc elder user id
     * */
    @SerializedName("elder_user_id")
    @Expose
    private String elderUserId = "";

    /**
     * @var total_record
     * @desc data total record.
     * */
    @SerializedName("total_record")
    @Expose
    private int totalRecord = 0;

    /**
     * @var request_size
     * @desc measurement data size in result.
     * */
    @SerializedName("request_size")
    @Expose
    private int requestSize = 0;

    /**
     * @var measurement_list
     * @desc measurement data array object
     * */
    @SerializedName("measurement_list")
    @Expose
    private List<DsmnElderMeasurement2> measurementList = new ArrayList<>();

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String _elderUserId) {
        elderUserId = _elderUserId;
    }

    /**
     * Both counts hold whatever the server sent. Nothing here ties totalRecord or requestSize to
     * measurementList.size().
     */
    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int _totalRecord) {
        totalRecord = _totalRecord;
    }

    public int getRequestSize() {
        return requestSize;
    }

    public void setRequestSize(int _requestSize) {
        requestSize = _requestSize;
    }

    /**
     * Returns the stored list itself, not a copy, so caller changes alter this object. It starts
     * empty, and a JSON null or a null passed to the setter replaces it with null.
     */
    public List<DsmnElderMeasurement2> getMeasurementList() {
        return measurementList;
    }

    public void setMeasurementList(List<DsmnElderMeasurement2> _measurementList) {
        measurementList = _measurementList;
    }
}
