/*
 * Signs a user operation hash and, once the signer answers, submits the signed operation over
 * JSON-RPC and reports the outcome to sendCallback. The signer's success handler starts an IO
 * coroutine, stores the signature on the shared userOp and sends it with the signer's EOA address.
 * Results go back on the Main dispatcher.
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

internal class QuickSendSignRequest(
    private val messageSigner: MessageSigner,
    private val userOpHash: String,
    private val userOp: UserOp,
    private val sendCallback: WebServiceCallback<SignOutput>
) {
    suspend operator fun invoke() {
        messageSigner.signMessage(userOpHash, object : WebServiceCallback<SignOutput> {
            override fun success(output: SignOutput) {
                // The signer callback is not a suspend function, so a new IO scope runs the send;
                // nothing here waits for or cancels that job.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // The signature must be set before sending; a null signature throws here
                        // and ends in the Net Error branch.
                        userOp.signature = output.signature!!
                        val resp = BiconomyService.rpcSendUserOp(messageSigner.eoaAddress(), userOp)
                        if (resp.isSuccess) {
                            withContext(Dispatchers.Main) {
                                sendCallback.success(SignOutput(resp.result))
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                // A missing error object becomes an empty message with code 0.
                                sendCallback.failure(
                                    ErrorInfo(
                                        resp.error?.errorMsg ?: "",
                                        resp.error?.code ?: 0
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        withContext(Dispatchers.Main) {
                            // Any exception, from signing output or the request, reaches the
                            // caller only as Net Error with code 500.
                            sendCallback.failure(ErrorInfo("Net Error", 500))
                        }
                    }
                }
            }

            override fun failure(errMsg: ErrorInfo) {
                // Signer failures are forwarded unchanged, without switching to the Main
                // dispatcher.
                sendCallback.failure(errMsg)
            }
        })
    }
}
