/*
 * Inbox payload: a list of promos and a version number, which defaults to 0.
 */
package com.torverel.trumpet.data.api

import com.torverel.trumpet.model.Promo

data class InboxResponse(
    val version: Int = 0,
    val promos: List<Promo>
)
