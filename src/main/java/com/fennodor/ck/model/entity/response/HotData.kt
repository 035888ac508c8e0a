/*
 * Titled links, and a category number with its list of links, as parsed from JSON.
 */
package com.fennodor.ck.model.entity.response

data class HotData(val title: String, val url: String)

data class HotPagerData(val category: Int, val hots: List<HotData>)
