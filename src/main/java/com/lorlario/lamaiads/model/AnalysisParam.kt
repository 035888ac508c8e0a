/*
 * A value record of the four strings carried with one analysis event.
 */
package com.lorlario.lamaiads.model

data class AnalysisParam(val eventId: String, val androidId: String, val imei: String, val imeiMd5: String)
