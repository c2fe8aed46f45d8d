/*
 * Wraps a message and code in an ErrorInfo and hands it straight to the send callback's failure.
 */
package com.zendetor.erc4337.aa

import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback

internal suspend fun sendWithFeeQuoteFailure(
    sendCallback: WebServiceCallback<SignOutput>,

    message: String,
    code: Int
) {
    sendCallback.failure(ErrorInfo(message, code))
}
