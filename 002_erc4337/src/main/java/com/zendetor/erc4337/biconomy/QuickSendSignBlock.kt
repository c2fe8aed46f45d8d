/*
 * Starts the signing step of a quick send by asking the signer to sign the user operation hash,
 * then hands the result to a QuickSendSignCallback that finishes the send and reports to the same
 * callback.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.UserOp
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.ibiconomy.MessageSigner

internal class QuickSendSignBlock(
    private val messageSigner: MessageSigner,
    private val userOpHash: String,
    private val userOp: UserOp,
    private val sendCallback: WebServiceCallback<SignOutput>,
) {
    fun invoke() {
        messageSigner.signMessage(
            userOpHash,
            QuickSendSignCallback(
                userOp,
                messageSigner,
                sendCallback
            )
        )
    }
}
