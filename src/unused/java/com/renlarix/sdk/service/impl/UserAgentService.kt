/*
 * Reads the WebView user agent and stores it in userAgent, then reports success to the service's
 * completion action. The flow emits with Schedulers.IO and runs with Schedulers.MAIN. A null user
 * agent and any caught error both become "". resetImpl clears the value back to "".
 */
package com.renlarix.sdk.service.impl

import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.Utils
import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.rx.catchElse
import com.renlarix.sdk.rx.collectResult
import com.renlarix.sdk.rx.emitOn
import com.renlarix.sdk.rx.flow
import com.renlarix.sdk.rx.runOn
import com.renlarix.sdk.service.RenlaRixService

internal object UserAgentService : RenlaRixService() {
    @JvmStatic
    var userAgent = ""
        private set

    override fun initServiceImpl(completeAction: RenlaRixService.(Boolean) -> Unit) {
        val userAgentFlow = flow<String> {
            emit(SuccessResult(Utils.getWebViewUserAgent(AppLifecycleHelper.getGlobalContext()) ?: ""))
        }.emitOn(Schedulers.IO).catchElse {
            ""
        }.runOn(Schedulers.MAIN)

        userAgentFlow.collectResult { result ->
            // Unwrap the result. The result is guaranteed not to be a [ErrorResult] because that is handled by catchElse
            if (result is SuccessResult) {
                // The value is stored before completeAction(true) runs, so code that reacts to
                // completion sees the new user agent.
                userAgent = result.value
                this.completeAction(true)
            }
        }
    }

    override fun resetImpl() {
        userAgent = ""
    }
}
