/*
 * Reports an empty transaction list by failing the send callback with message and code 0, making
 * no network call.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback

internal class QuickSendEmptyCheck(private val sendCallback: WebServiceCallback<SignOutput>) {
    suspend operator fun invoke() {
        sendCallback.failure(ErrorInfo("transactions is empty", 0))
    }
}
