/*
 * Turns a caught exception into a failure with code 500 on the held callback.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback

internal class QuickSendErrorBlock(
    private val sendCallback: WebServiceCallback<SignOutput>,
    private val e: Exception
) {
    fun invoke() {
        // A null message becomes an empty string.
        sendCallback.failure(ErrorInfo(e.message ?: "", 500))
    }
}
