// Stand-in for the base SDK's account-abstraction interfaces (module com.zendetor.base): what the
// SDK asks of an AA provider and service, the app's wallet, and the fee modes.
package com.zendetor.base.iaa

import com.zendetor.base.data.FeeQuote
import com.zendetor.base.data.FeeQuotesResult
import com.zendetor.base.data.PasskeyOptions
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.VerifyingPaymasterGasless
import com.zendetor.base.data.VerifyingPaymasterNative
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.model.JsonRpcResponse
import com.zendetor.base.model.SmartAccountInfo

interface IAAProvider {
    val apiName: String
    var version: String
    val supportedChainIds: List<Long>
}

interface IAAService {
    fun getIAAProvider(): IAAProvider

    fun getSmartAccountSync(
        eoaAddress: String, apiName: String, chainId: Long, version: String, passkeyOptions: PasskeyOptions?
    ): SmartAccountInfo?

    suspend fun rpcGetSmartAccount(
        eoaAddresses: List<String>,
        chainId: Long? = null,
        iAAProviders: List<IAAProvider>? = null,
        passkeyOptions: PasskeyOptions? = null
    ): JsonRpcResponse<List<SmartAccountInfo>>

    suspend fun rpcGetFeeQuotes(
        eoaAddress: String,
        transactions: List<String>,
        chainId: Long?,
        passkeyOptions: PasskeyOptions?
    ): JsonRpcResponse<FeeQuotesResult>
}

/** The app's wallet, handed in by the library's caller. */
interface MessageSigner {
    fun signMessage(message: String, callback: WebServiceCallback<SignOutput>)
    fun eoaAddress(): String
}

interface FeeMode

data class FeeModeToken(val feeQuote: FeeQuote, val tokenPaymasterAddress: String) : FeeMode

data class FeeModeGasless(val verifyingPaymasterGasless: VerifyingPaymasterGasless? = null) : FeeMode

data class FeeModeNative(val verifyingPaymasterNative: VerifyingPaymasterNative? = null) : FeeMode

enum class SignerType { EOA, PASSKEY }
