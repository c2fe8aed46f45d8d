/*
 * Holds a callback, a message and a code, and when invoked reports them to that callback as one
 * failure.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback

internal class ReportFailure(
    private val sendCallback: WebServiceCallback<SignOutput>,
    private val message: String,
    private val code: Int,
) {
    suspend operator fun invoke() {
        sendCallback.failure(ErrorInfo(message, code))
    }
}
