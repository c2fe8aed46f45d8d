/*
 * Completes a send by wrapping the JSON-RPC result string in a SignOutput for the success
 * callback, without checking resp.isSuccess or resp.error.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.model.JsonRpcResponse

internal class QuickSendResponseSuccess(
    private val sendCallback: WebServiceCallback<SignOutput>,
    private val resp: JsonRpcResponse<String>
) {
    suspend operator fun invoke() {
        sendCallback.success(SignOutput(resp.result))
    }
}
