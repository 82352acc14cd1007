package com.gartenex.dinsowmini.core.service.presettings.callback;

import com.gartenex.dinsowmini.core.data.DsmnPresettingDrugUnit;

public interface DsmnPreSettingsGetDrugUnitsCallback {
    /**
     * call service to get data successful
     * @param requestCode identity code of request
     * @param response response data
     */
    void onGetDrugUnits(int requestCode, DsmnPresettingDrugUnit response);
}
