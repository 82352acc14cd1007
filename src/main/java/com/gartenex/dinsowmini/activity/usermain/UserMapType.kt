/*
 * Selects which of the two map rows the adapter shows and reports.
 */
package com.gartenex.dinsowmini.activity.usermain

enum class UserMapType { CANCER_INSTITUTE_MAP, CANCER_UDONTHANI_MAP }
