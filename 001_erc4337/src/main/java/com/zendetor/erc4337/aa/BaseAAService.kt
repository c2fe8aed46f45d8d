/*
 * Methods come in suspend and non-suspend forms, so lookups can be made with or without a
 * coroutine. The rpc methods hand back the JSON-RPC response envelope as received, so callers
 * inspect it for errors. Both quickSendTransaction overloads report through a WebServiceCallback
 * instead of a return value. The AA-mode flag lives in AAServiceProvider, so every implementer
 * reads and toggles the same switch.
 */
package com.zendetor.erc4337.aa

import com.zendetor.base.data.FeeQuotesResult
import com.zendetor.base.data.PasskeyOptions
import com.zendetor.base.data.PasskeyVerifyData
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.UserOp
import com.zendetor.base.data.VerifyingPaymasterToken
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.iaa.FeeMode
import com.zendetor.base.iaa.FeeModeToken
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.IAAService
import com.zendetor.base.iaa.MessageSigner
import com.zendetor.base.model.JsonRpcResponse
import com.zendetor.base.model.SmartAccountInfo
import network.particle.chains.ChainInfo

/**
 * Every default here forwards to the shared AAServiceProvider object, so an implementation only
 * has to supply getIAAProvider.
 */
interface BaseAAService : IAAService {
    /**
     * Computed on each read instead of stored, so a call to enableAAMode or disableAAMode through
     * any implementer is visible to all of them.
     */
    val isAAModeEnable: Boolean
        get() = AAServiceProvider.isAAModeEnable

    fun enableAAMode() {
        AAServiceProvider.enableAAMode()
    }

    fun disableAAMode() {
        AAServiceProvider.disableAAMode()
    }

    /**
     * The only member without a default, and none of the defaults in this interface call it.
     */
    override fun getIAAProvider(): IAAProvider

    /**
     * Looks up the smart account for an owner address. passkeyOptions is passed through unchanged,
     * and callers must handle a null result.
     */
    suspend fun getSmartAccount(
        eosAddress: String, passkeyOptions: PasskeyOptions?
    ): SmartAccountInfo? {

        return AAServiceProvider.getSmartAccount(eosAddress, passkeyOptions)
    }

    /**
     * Non-suspending counterpart of getSmartAccount with the same arguments.
     */
    fun getSmartAccountSync(
        eosAddress: String, passkeyOptions: PasskeyOptions?
    ): SmartAccountInfo? {
        return AAServiceProvider.getSmartAccountSync(eosAddress, passkeyOptions)
    }

    /**
     * Keys the lookup on the smart account's own address rather than the owner address.
     */
    fun getSmartAccountByAAAddressSync(aaAddress: String): SmartAccountInfo? {
        return AAServiceProvider.getSmartAccountByAAAddressSync(aaAddress)
    }

    /**
     * The return only forwards the delegate's Unit result.
     */
    fun deleteSmartAccountByAAAddressSync(aaAddress: String) {
        return AAServiceProvider.deleteSmartAccountByAAAddressSync(aaAddress)
    }

    /**
     * IAAService overload that takes the provider name, chain id and version as arguments, unlike
     * the two-argument form above.
     */
    override fun getSmartAccountSync(
        eoaAddress: String, apiName: String, chainId: Long, version: String, passkeyOptions: PasskeyOptions?
    ): SmartAccountInfo? {
        return AAServiceProvider.getSmartAccountSync(eoaAddress, apiName, chainId, version, passkeyOptions)
    }

    fun getSmartAddress(eosAddress: String, passkeyOptions: PasskeyOptions?): String? {
        return AAServiceProvider.getSmartAddress(eosAddress, passkeyOptions)
    }

    suspend fun getSmartAccounts(
        eosAddresses: List<String>,
        passkeyOptions: PasskeyOptions?
    ): List<SmartAccountInfo>? {
        return AAServiceProvider.getSmartAccounts(eosAddresses, passkeyOptions)
    }

    /**
     * Hard-codes the seven providers to query for every address, so supporting another provider
     * type means adding it to this list.
     */
    suspend fun getAllProvidersSmartAccounts(
        eosAddresses: List<String>,
        passkeyOptions: PasskeyOptions?
    ): List<SmartAccountInfo>? {
        return AAServiceProvider.getAllProvidersSmartAccounts(
            eosAddresses, listOf(
                BiconomyV1AAProvider,
                BiconomyV2AAProvider,
                SimpleV1AAProvider,
                SimpleV2AAProvider,
                CyberConnectAAProvider,
                LightAAProvider,
                XTERIOAAProvider
            ), passkeyOptions
        )
    }

    fun isSupportChainInfo(chainInfo: ChainInfo): Boolean {
        return AAServiceProvider.isSupportChainInfo(chainInfo)
    }

    val supportChainInfos: List<ChainInfo>
        get() = AAServiceProvider.supportChainInfos

    /**
     * No address or chain is passed here, so AAServiceProvider resolves which account and chain
     * are used.
     */
    suspend fun deployWalletContract(
        messageSigner: MessageSigner,
        feeMode: FeeMode
    ) {
        AAServiceProvider.deployWalletContract(messageSigner, feeMode)
    }

    /**
     * The result is nullable, so callers must handle null separately from false.
     */
    suspend fun isDeploy(
        eoaAddress: String,
        passkeyOptions: PasskeyOptions?
    ): Boolean? {
        return AAServiceProvider.isDeploy(eoaAddress, passkeyOptions)
    }

    /**
     * Batch form taking several serialized transactions; chainId may be null.
     */
    suspend fun quickSendTransaction(
        transactions: List<String>,
        feeMode: FeeMode,
        messageSigner: MessageSigner,
        sendCallback: WebServiceCallback<SignOutput>,
        chainId : Long?,
        passkeyOptions: PasskeyOptions?
    ) {
        AAServiceProvider.quickSendTransaction(
            transactions,
            feeMode,
            messageSigner,
            sendCallback,
            chainId,
            passkeyOptions
        )
    }

    /**
     * Single-transaction form of the overload above, with identical parameter order.
     */
    suspend fun quickSendTransaction(
        transaction: String,
        feeMode: FeeMode,
        messageSigner: MessageSigner,
        sendCallback: WebServiceCallback<SignOutput>,
        chainId : Long?,
        passkeyOptions: PasskeyOptions?
    ) {
        AAServiceProvider.quickSendTransaction(
            transaction,
            feeMode,
            messageSigner,
            sendCallback,
            chainId,
            passkeyOptions
        )
    }

    /**
     * Unlike getAllProvidersSmartAccounts, the caller chooses the providers here, and the list may
     * be null.
     */
    override suspend fun rpcGetSmartAccount(
        eoaAddresses: List<String>,
        chainId: Long?,
        iAAProviders: List<IAAProvider>?,
        passkeyOptions: PasskeyOptions?
    ): JsonRpcResponse<List<SmartAccountInfo>> {
        return AAServiceProvider.rpcGetSmartAccount(
            eoaAddresses, chainId, iAAProviders, passkeyOptions
        )
    }

    override suspend fun rpcGetFeeQuotes(
        eoaAddress: String,
        transactions: List<String>,
        chainId: Long?,
        passkeyOptions: PasskeyOptions?
    ): JsonRpcResponse<FeeQuotesResult> {
        return AAServiceProvider.rpcGetFeeQuotes(eoaAddress, transactions, chainId, passkeyOptions)
    }

    /**
     * Every argument except eoaAddress may be null, and so may the returned response.
     */
    suspend fun rpcCreateUserOp(
        eoaAddress: String,
        transactions: List<String>?,
        feeModeToken: FeeModeToken?,
        chainId: Long?,
        passkeyOptions: PasskeyOptions?
    ): JsonRpcResponse<VerifyingPaymasterToken>? {
        return AAServiceProvider.rpcCreateUserOp(
            eoaAddress, transactions, feeModeToken, chainId, passkeyOptions
        )

    }

    suspend fun rpcSendUserOp(
        eoaAddress: String, userOp: UserOp, chainId: Long?,
        passkeyOptions: PasskeyOptions?
    ): JsonRpcResponse<String>? {
        return AAServiceProvider.rpcSendUserOp(
            eoaAddress, userOp, chainId, passkeyOptions
        )
    }

    /**
     * chainId comes last here, after passkeyOptions, unlike the other rpc methods, so positional
     * calls must follow this order.
     */
    suspend fun rpcGetSmartAccountSignature(
        eoaAddress: String,
        signature: String,
        passkeyVerifyData: PasskeyVerifyData,
        passkeyOptions: PasskeyOptions?,
        chainId: Long?
    ): JsonRpcResponse<String>? {
        return AAServiceProvider.rpcGetSmartAccountSignature(
            eoaAddress, signature, passkeyVerifyData, passkeyOptions, chainId
        )
    }
}
