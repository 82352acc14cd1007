/*
 * Callback that receives a Google Maps place detail result together with the request code it was
 * asked for.
 */
package com.gartenex.dinsowmini.core.service.google.callback;

import com.gartenex.dinsowmini.core.data.DsmnGoogleMapsPlaceDetail;

public interface DsmnGoogleMapsGetLocationDetailCallback {
    void onGetGoogleMapsLocationDetail(int requestCode, DsmnGoogleMapsPlaceDetail detail);
}
