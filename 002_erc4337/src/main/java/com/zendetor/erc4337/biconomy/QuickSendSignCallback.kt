/*
 * Receives the signer's result for a user operation hash and finishes the quick send. On success
 * it stores the signature in the user operation, fetches the EOA address and submits both through
 * BiconomyService on an IO coroutine, then reports to the outer callback on the main dispatcher. A
 * signing failure is passed on unchanged.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.UserOp
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.ibiconomy.MessageSigner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class QuickSendSignCallback(
    private val userOp: UserOp,
    private val messageSigner: MessageSigner,
    private val sendCallback: WebServiceCallback<SignOutput>,
): WebServiceCallback<SignOutput> {
    override fun success(output: SignOutput) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null signature throws here and ends in the catch below as a Net Error with
                // code 500.
                userOp.signature = output.signature!!
                val eoaAddress = messageSigner.eoaAddress()
                val resp = BiconomyService.rpcSendUserOp(eoaAddress, userOp)
                if (resp.isSuccess()) {
                    withContext(Dispatchers.Main) {
                        resp.sendSuccessResult(sendCallback)
                    }
                } else {
                    // Missing error fields fall back to an empty message and code 0.
                    withContext(Dispatchers.Main) {
                        sendCallback.failure(
                            ErrorInfo(
                                resp.error?.errorMsg ?: "",
                                resp.error?.code ?: 0
                            )
                        )
                    }
                }
            } catch (e: Exception){
                e.printStackTrace()
                // Any exception, including one from the network call, is reported as the same
                // generic failure on the main dispatcher.
                withContext(Dispatchers.Main) {
                    sendCallback.failure(
                        ErrorInfo(
                            "Net Error",
                            500
                        )
                    )
                }
            }
        }
    }

    override fun failure(errMsg: ErrorInfo) {
        sendCallback.failure(errMsg)
    }
}
