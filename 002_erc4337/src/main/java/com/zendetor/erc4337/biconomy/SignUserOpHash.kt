/*
 * Signs a user operation hash through a MessageSigner, then submits the signed operation through
 * BiconomyService and reports the outcome to sendCallback. The signer answers through an inner
 * callback. Only its success path launches an IO coroutine, which writes the signature into userOp
 * in place before submitting.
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

internal class SignUserOpHash(
    private val messageSigner: MessageSigner,
    private val userOpHash: String,
    private val userOp: UserOp,
    private val sendCallback: WebServiceCallback<SignOutput>,
) {
    suspend operator fun invoke() {
        messageSigner.signMessage(
            userOpHash,
            object : WebServiceCallback<SignOutput> {
                override fun success(output: SignOutput) {
                    // invoke returns once signMessage returns; the submission runs later in a
                    // fresh scope that nothing here cancels.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            // Attach the signature and submit the user operation
                            userOp.signature = output.signature!!
                            val eoaAddress = messageSigner.eoaAddress()
                            val resp = BiconomyService.rpcSendUserOp(eoaAddress, userOp)
                            // On success the result is cast to String and wrapped in SignOutput,
                            // so a non-string result throws into the catch below.
                            if (resp.isSuccess) {
                                withContext(Dispatchers.Main) {
                                    sendCallback.success(
                                        SignOutput(resp.result as String)
                                    )
                                }
                            } else {
                                // A missing error object yields an empty message and code 0.
                                withContext(Dispatchers.Main) {
                                    sendCallback.failure(
                                        ErrorInfo(
                                            resp.error?.errorMsg ?: "",
                                            resp.error?.code ?: 0
                                        )
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception, including a null signature at the !! above, is
                            // reported as "Net Error" with code 500.
                            e.printStackTrace()
                            withContext(Dispatchers.Main) {
                                sendCallback.failure(ErrorInfo("Net Error", 500))
                            }
                        }
                    }
                }

                // Signer failures skip the IO coroutine and reach sendCallback on whatever thread
                // the signer uses.
                override fun failure(errMsg: ErrorInfo) {
                    sendCallback.failure(errMsg)
                }
            }
        )
    }
}
