// Stand-in for the base SDK's data types (module com.zendetor.base): the callback, signing and
// fee-quote shapes that this library and the account-abstraction service exchange.
package com.zendetor.base.data

data class ErrorInfo(val message: String, val code: Int)

data class SignOutput(val signature: String?)

interface WebServiceCallback<T> {
    fun success(output: T)
    fun failure(errMsg: ErrorInfo)
}

data class PasskeyOptions(val credentialId: String?)

/** Handed on to the service as it is given. */
class PasskeyVerifyData

data class UserOp(
    val sender: String,
    val nonce: String,
    val initCode: String,
    val callData: String,
    val paymasterAndData: String,
    var signature: String? = null
)

data class VerifyingPaymasterGasless(val userOp: UserOp, val userOpHash: String)

data class VerifyingPaymasterNative(val userOp: UserOp, val userOpHash: String)

data class VerifyingPaymasterToken(val userOp: UserOp, val userOpHash: String)

data class FeeQuote(val tokenAddress: String, val fee: String)

data class TokenPaymaster(val tokenPaymasterAddress: String, val feeQuotes: List<FeeQuote>)

data class FeeQuotesResult(
    val verifyingPaymasterNative: VerifyingPaymasterNative?,
    val verifyingPaymasterGasless: VerifyingPaymasterGasless?,
    val tokenPaymaster: TokenPaymaster?
)
