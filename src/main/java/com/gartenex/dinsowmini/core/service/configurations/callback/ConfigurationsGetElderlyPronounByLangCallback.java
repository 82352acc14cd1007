/*
 * Receives the elder pronoun list fetched for one language, together with the caller's request
 * code.
 */
package com.gartenex.dinsowmini.core.service.configurations.callback;

import com.gartenex.dinsowmini.core.service.configurations.res.GetElderPronounByLangRes;

public interface ConfigurationsGetElderlyPronounByLangCallback {

    void onGetElderlyPronounByLang(int requestCode, GetElderPronounByLangRes data);

}
