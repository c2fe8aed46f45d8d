/*
 * Signs a user operation hash, then submits the signed operation and reports the result through
 * sendCallback. When signing succeeds, the signature is stored on userOp. An IO coroutine then
 * reads the signer's EOA address, sends the operation through AAServiceProvider.rpcSendUserOp, and
 * posts success or failure on the main dispatcher. Signing failures are forwarded unchanged.
 */
package com.zendetor.erc4337.aa

import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.PasskeyOptions
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.UserOp
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.iaa.MessageSigner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun sendWithFeeQuoteSign(
    messageSigner: MessageSigner,
    userOpHash: String,
    userOp: UserOp,
    chainId: Long?,
    passkeyOptions: PasskeyOptions?,
    sendCallback: WebServiceCallback<SignOutput>) {
    messageSigner.signMessage(userOpHash, object: WebServiceCallback<SignOutput> {
        override fun success(output: SignOutput) {
            // A new IO scope lets this non-suspending callback run the send, and the job is not
            // tied to the caller's scope.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    userOp.signature = output.signature!!
                    val from = messageSigner.eoaAddress()
                    val resp =
                        AAServiceProvider.rpcSendUserOp(from, userOp, chainId, passkeyOptions)
                    if (resp.isSuccess) {
                        withContext(Dispatchers.Main) {
                            sendCallback.success(SignOutput(resp.result))
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            // A missing error code falls back to 0, and the response's errorDetail
                            // becomes the message.
                            sendCallback.failure(ErrorInfo(resp.errorDetail, resp.error?.code ?: 0))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        // Any exception in this block, including a null signature hitting the !!
                        // above, is reported as "Net Error" with code 500.
                        sendCallback.failure(ErrorInfo("Net Error", 500))
                    }
                }
            }
        }

        override fun failure(errMsg: ErrorInfo) {
            sendCallback.failure(errMsg)
        }
    })
}
