/*
 * Declares the Retrofit GET call that fetches drug unit presettings as one response object.
 */
package com.gartenex.dinsowmini.core.service.presettings;

import com.gartenex.dinsowmini.core.data.DsmnPresettingDrugUnit;

import retrofit2.Call;
import retrofit2.http.GET;

public interface DsmnPreSettingsServiceApi {

    @GET("/api/v1/presettings/DRUG_UNIT")
    Call<DsmnPresettingDrugUnit> getDrugUnits();
}
