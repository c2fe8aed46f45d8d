/*
 * Sends one failure, with a fixed message and code 500, to the callback it was built with each
 * time invoke runs.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback

internal class GaslessNotSupportedBlock(
    private val sendCallback: WebServiceCallback<SignOutput>
) {

    fun invoke() {
        sendCallback.failure(
            ErrorInfo(
                "Not support Gasless Mode",
                500
            )
        )
    }
}
