package io.torverel.marketing.promo.ui

import io.torverel.marketing.promo.MM_MarketingPromo

/** The event a closed modal sends: each listener is asked to emit the modal's Ivory event [data]. */
class CloseIvoryEvent(private val data: String) : (MM_MarketingPromo.EventsListener) -> Unit {
    override fun invoke(listener: MM_MarketingPromo.EventsListener) {
        // The same data goes to every listener this is invoked with; no state is kept between
        // calls.
        listener.emitIvoryEvent(data)
    }
}
