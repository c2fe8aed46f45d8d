/*
 * Builds JSON-RPC requests for a smart-account service, sends them through a Retrofit interface,
 * and offers a one-call send path that turns a fee mode into a signed user operation. Most rpc
 * methods wrap the current IAAProvider's apiName and version, the EOA address and the passkey
 * options into an AccountConfig. They use the given chain id or else the global one, and a fresh
 * random UUID as the request id. quickSendTransaction branches on the fee mode and, on success,
 * gives a user op and its hash to sendWithFeeQuoteSign on the main thread. Smart-account lookups,
 * address derivation and AA-mode switches go to ERC4337Utils.
 */
package com.zendetor.erc4337.aa

import com.google.gson.Gson
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.FeeQuotesResult
import com.zendetor.base.data.PasskeyOptions
import com.zendetor.base.data.PasskeyVerifyData
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.UserOp
import com.zendetor.base.data.VerifyingPaymasterGasless
import com.zendetor.base.data.VerifyingPaymasterToken
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.getSupportedERC437Chains
import com.zendetor.base.iaa.FeeMode
import com.zendetor.base.iaa.FeeModeGasless
import com.zendetor.base.iaa.FeeModeNative
import com.zendetor.base.iaa.FeeModeToken
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.MessageSigner
import com.zendetor.base.interceptor.BasicAuthInterceptor
import com.zendetor.base.isSupportedERC4337
import com.zendetor.base.model.EIP1559TransactionData
import com.zendetor.base.model.EVMTransaction
import com.zendetor.base.model.EVMTransactionUtil
import com.zendetor.base.model.JsonRpcRequest
import com.zendetor.base.model.JsonRpcResponse
import com.zendetor.base.model.LegacyTransactionData
import com.zendetor.base.model.SmartAccountInfo
import com.zendetor.base.utils.HexUtils
import com.zendetor.base.utils.NetworkUtil
import com.zendetor.base.utils.json2Map
import com.zendetor.erc4337.biconomy.GaslessNotSupportedBlock
import com.zendetor.erc4337.biconomy.NativeNotSupportedBlock
import com.zendetor.erc4337.biconomy.QuickSendEmptyCheck
import com.zendetor.erc4337.biconomy.QuickSendErrorBlock
import com.zendetor.erc4337.utils.ERC4337Utils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.particle.chains.ChainInfo
import okhttp3.logging.HttpLoggingInterceptor
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID

object AAServiceProvider {

    private var cachedIAAProvider: IAAProvider? = null

    private const val RPC_VERSION = "2.0"

    /**
     * Built once, when the object is first used, so later changes to the project id, client id or
     * debug flag do not reach this client. Every request gets a basic-auth interceptor built from
     * the project UUID and client id.
     */
    private val biconomyApi: BiconomyApi = run {
        val builder = NetworkUtil.getOkHttpClient().newBuilder()
        builder.addInterceptor(
            BasicAuthInterceptor(
                ParticleNetwork.getProjectUUID(),
                ParticleNetwork.getProjectClientID()
            )
        )
        // In debug builds whole request and response bodies are logged. The logging interceptor is
        // added after the auth one, so the logged requests already carry the auth header.
        if (ParticleNetwork.isDebug()) {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(httpLoggingInterceptor)
        }
        val client = builder.build()
        // The base address is fixed. The chain is chosen per call by the chain id inside each
        // JsonRpcRequest, not by the endpoint.
        NetworkUtil.getRetrofit("https://rpc.particle.network", client)
            .create(BiconomyApi::class.java)
    }

    /**
     * Get current IAA Provider
     */
    val iAAProvider: IAAProvider
        get() = ParticleNetwork.getAAService().getIAAProvider()

    /**
     * Get smart account.
     * @param eoaAddresses Local account EoA address
     * @param chainId Chain Id
     * @param iAAProviders Supported IAAProviders
     * @return Smart account infos
     */
    suspend fun rpcGetSmartAccount(
        eoaAddresses: List<String>,
        chainId: Long?,
        iAAProviders: List<IAAProvider>? = null,
        passkeyOptions: PasskeyOptions?
    ): JsonRpcResponse<List<SmartAccountInfo>> {
        // With no provider list, one config is built per address in input order, all from the
        // current global provider, and no chain filter applies.
        val accountConfigs = ArrayList<AccountConfig>()
        if (iAAProviders == null) {
            eoaAddresses.forEach { eoaAddress ->
                accountConfigs.add(
                    AccountConfig(
                        iAAProvider.apiName,
                        iAAProvider.version,
                        eoaAddress,
                        AccountConfigOptions(passkeyOptions)
                    )
                )
            }
        } else {
            // Only providers that list the chain asked for (the current global chain when chainId
            // is null) are kept. The configs are grouped by provider, then by address: two
            // matching providers and three addresses give six configs. If no provider matches, an
            // empty list is sent.
            iAAProviders.forEach { iAAProvider: IAAProvider ->
                if (iAAProvider.supportedChainIds.contains(chainId ?: ParticleNetwork.getChainId())) {
                    accountConfigs += eoaAddresses.map { eoaAddress ->
                        AccountConfig(
                            iAAProvider.apiName,
                            iAAProvider.version,
                            eoaAddress,
                            AccountConfigOptions(passkeyOptions)
                        )
                    }
                }
            }
        }
        // The config list itself is the params array. The request goes to the given chain, or to
        // the global chain when chainId is null.
        val jsonRpcRequest: JsonRpcRequest = JsonRpcRequest(
            chainId ?: ParticleNetwork.getChainId(), UUID.randomUUID()
                .toString(), RPC_VERSION, BiconomyReqBodyMethod.particleBiconomyGetSmartAccount.value, accountConfigs
        )
        // The response comes back as is. Its error field is not checked here, so callers must
        // check it before using the result.
        return biconomyApi.particleBiconomyGetSmartAccount(jsonRpcRequest)
    }

    /**
     * Get fee quotes for tokens as gas for gas sponsored by dApp and tokens for gas.
     */
    suspend fun rpcGetFeeQuotes(
        eoaAddress: String,
        transactions: List<String>,
        chainId: Long?,
        passkeyOptions:PasskeyOptions? = null
    ): JsonRpcResponse<FeeQuotesResult> {
        // Each transaction string is prefixed hex of a JSON object, which is decoded and parsed
        // into a map. For example, the string built in deployWalletContract decodes to the map
        // {to: account, value: "0x0", data: "0x"}.
        val trans = transactions.map { HexUtils.decodeWithPrefix(it).json2Map() }
        // The provider is read once, so apiName and version in the config come from the same
        // provider even if the global one changes during the call.
        val provider = iAAProvider
        // The params are exactly two entries: the account config, then the list of transaction
        // maps.
        val jsonRpcRequest: JsonRpcRequest = JsonRpcRequest(
            chainId ?: ParticleNetwork.getChainId(),
            UUID.randomUUID().toString(),
            RPC_VERSION,
            BiconomyReqBodyMethod.particleAAGetFeeQuotes.value,
            listOf<Any>(
                AccountConfig(
                    provider.apiName,
                    provider.version,
                    eoaAddress,
                    AccountConfigOptions(passkeyOptions)
                ), trans
            )
        )
        return biconomyApi.particleBiconomyGetFeeQuotes(jsonRpcRequest)
    }

    /**
     * Get transaction signature of smart account(aa wallet contract).
     */
    suspend fun rpcGetSmartAccountSignature(
        eoaAddress: String,
        signature: String,
        passkeyVerifyData: PasskeyVerifyData,
        passkeyOptions:PasskeyOptions? = null,
        chainId:Long? = null
    ): JsonRpcResponse<String> {
        val provider = iAAProvider
        // The params are three entries: the config, the raw signature string, and a map holding
        // only passkeyVerifyData under that key.
        val jsonRpcRequest: JsonRpcRequest = JsonRpcRequest(
            chainId ?: ParticleNetwork.getChainId(),
            UUID.randomUUID().toString(),
            RPC_VERSION,
            BiconomyReqBodyMethod.particleAAGetSmartAccountSignature.value,
            listOf<Any>(
                AccountConfig(
                    provider.apiName,
                    provider.version,
                    eoaAddress,
                    AccountConfigOptions(passkeyOptions)
                ), signature,mapOf<String,Any?>(
                    "passkeyVerifyData" to passkeyVerifyData
                )
            )
        )
        return biconomyApi.particleAAGetSmartAccountSignature(jsonRpcRequest)
    }

    /**
     * Create UserOperation from transactions for tokens as gas for gas. userOp.signature is empty.
     */
    suspend fun rpcCreateUserOp(
        eoaAddress: String,
        transactions: List<String>?,
        feeModeToken: FeeModeToken?,
        chainId: Long?,
        passkeyOptions:PasskeyOptions? = null
    ): JsonRpcResponse<VerifyingPaymasterToken> {
        val provider = iAAProvider
        val accountConfig =  AccountConfig(
            provider.apiName,
            provider.version,
            eoaAddress,
            AccountConfigOptions(passkeyOptions)
        )
        // With transactions, the decoded calls are sent, followed by the token quote and paymaster
        // address when feeModeToken is given. Without them, the request carries the token quote
        // and paymaster address instead, and a null feeModeToken throws NullPointerException.
        return if (transactions != null) {
            // Each hex transaction is decoded into a typed EVMTransaction. processTrans then
            // reduces it to a to, value and data map, so no gas or nonce fields from the input are
            // sent.
            val newTransactions = ArrayList<EVMTransaction>()
            transactions.forEach {
                val transaction: EVMTransaction = EVMTransactionUtil.decodeTransaction(it)
                newTransactions.add(transaction)
            }
            // listOfNotNull drops the quote and the paymaster address when feeModeToken is null,
            // so the params shrink to the config and the calls.
            val json = JsonRpcRequest(
                chainId ?: ParticleNetwork.getChainId(),
                UUID.randomUUID().toString(),
                RPC_VERSION,
                BiconomyReqBodyMethod.particleAAcreateUserOp.value,
                listOfNotNull(accountConfig, processTrans(newTransactions), feeModeToken?.feeQuote, feeModeToken?.tokenPaymasterAddress)
            )
            biconomyApi.particleCreateUserOp(json)
        } else {
            val json = JsonRpcRequest(
                chainId ?: ParticleNetwork.getChainId(),
                UUID.randomUUID().toString(),
                RPC_VERSION,
                BiconomyReqBodyMethod.particleAAcreateUserOp.value,
                listOf<Any?>(
                    accountConfig,
                    transactions,
                    feeModeToken!!.feeQuote,
                    feeModeToken.tokenPaymasterAddress
                )
            )
            biconomyApi.particleCreateUserOp(json)
        }
    }

    /**
     * Query smart account wallet contract is deployed to the current network
     * @param eoaAddress Web3 Account eoaAddress
     */
    suspend fun isDeploy(eoaAddress: String, passkeyOptions: PasskeyOptions? = null): Boolean {
        return try {
            // The first lookup uses ERC4337Utils with its flag false. If it does not report a
            // deployed account, a second lookup with the flag true decides. A null result from
            // both gives false.
            var smartAccountInfo = AAServiceProvider.getSmartAccount(eoaAddress, passkeyOptions)
            if (smartAccountInfo != null && smartAccountInfo.isDeployed) {
                return true
            } else {
                smartAccountInfo = ERC4337Utils.getSmartAccount(eoaAddress, true, passkeyOptions)
                if (smartAccountInfo != null) {
                    return smartAccountInfo.isDeployed
                }
            }
            false
        } catch (e: Exception) {
            // Any exception during either lookup is printed and reported as not deployed, so
            // deployWalletContract will go on to try a send.
            e.printStackTrace()
            false
        }
    }

    /**
     * Deploy the signer's smart account to the current network, unless [isDeploy] says it is
     * deployed already: one zero-value transaction from the account to itself is sent through
     * [quickSendTransaction], and the account is deployed with that first user operation. Returns
     * once the send has answered; a failure is thrown with ErrorInfo's message.
     */
    suspend fun deployWalletContract(
        messageSigner: MessageSigner,
        feeMode: FeeMode
    ) {
        // The deploy check uses no passkey options, so it looks up the account for the plain EOA
        // address.
        val eoaAddress = messageSigner.eoaAddress()
        if (isDeploy(eoaAddress)) return
        val smartAccountAddress = getSmartAccount(eoaAddress)?.smartAccountAddress
            ?: throw IllegalStateException("No smart account for $eoaAddress")
        // The transaction uses the same encoding that rpcGetFeeQuotes decodes: prefixed hex of a
        // JSON object with to, value and data. Here the value is zero and the data is empty, so
        // the call moves no funds.
        val transaction = HexUtils.encodeWithPrefix(
            Gson().toJson(mapOf("to" to smartAccountAddress, "value" to "0x0", "data" to "0x"))
        )
        // The callback-based send is bridged to suspension. success completes the deferred value,
        // and failure completes it with an IllegalStateException.
        val sent = CompletableDeferred<SignOutput>()
        quickSendTransaction(transaction, feeMode, messageSigner, object : WebServiceCallback<SignOutput> {
            override fun success(output: SignOutput) {
                sent.complete(output)
            }

            override fun failure(errMsg: ErrorInfo) {
                sent.completeExceptionally(IllegalStateException(errMsg.message))
            }
        }, null)
        // Suspends until one of the callbacks fires. await rethrows the exception set in failure,
        // so the caller sees the ErrorInfo message.
        sent.await()
    }

    /**
     * Quick transaction [transactions]. If you don't need to use [rpcCreateUserOp] & [rpcSendUserOp],
     *  you can use this function, which completes signing and sending.
     * @param [transactions] The method returns the transactions, usually from the ABI of the smart contract.
     * @param [feeMode] gas fee mode. See: [FeeModeToken] / [FeeModeGasless] / [FeeModeNative]
     * @param [messageSigner] message signer.
     * @param [sendCallback] result callback
     * @param [chainId] chain id
     */
    suspend fun quickSendTransaction(
        transactions: List<String>,
        feeMode: FeeMode,
        messageSigner: MessageSigner,
        sendCallback: WebServiceCallback<SignOutput>,
        chainId: Long?,
        passkeyOptions:PasskeyOptions? = null
    ) {
        try {
            // An empty list makes no network call. QuickSendEmptyCheck is invoked on the main
            // thread, and the method returns.
            if (transactions.isEmpty()) {
                withContext(Dispatchers.Main) {
                    QuickSendEmptyCheck(sendCallback)()
                }
                return
            }
            if (feeMode is FeeModeToken) {
                sendWithFeeQuote(messageSigner, transactions, feeMode, sendCallback, chainId, passkeyOptions)
            } else if (feeMode is FeeModeGasless) {
                // A gasless quote already present in the fee mode is used as is. Only when it is
                // null are quotes fetched, through the AA service from getAAService(), for the
                // same transactions and chain.
                var verifyingPaymasterGasless: VerifyingPaymasterGasless? =
                    feeMode.verifyingPaymasterGasless
                if (verifyingPaymasterGasless == null) {
                    val feeQuotesResult = ParticleNetwork.getAAService()
                        .rpcGetFeeQuotes(
                            messageSigner.eoaAddress(),
                            transactions,
                            chainId,
                            passkeyOptions
                        )
                    verifyingPaymasterGasless =
                        feeQuotesResult.asResult().verifyingPaymasterGasless
                    // The service gave no gasless quote, so GaslessNotSupportedBlock reports this
                    // on the main thread and nothing is signed.
                    if (verifyingPaymasterGasless == null) {
                        withContext(Dispatchers.Main) {
                            GaslessNotSupportedBlock(sendCallback).invoke()
                        }
                        return
                    }
                }
                val userOp = verifyingPaymasterGasless.userOp
                val userOpHash = verifyingPaymasterGasless.userOpHash
                // Signing and sending go on from the main thread with the user op and hash exactly
                // as they came from the quote.
                withContext(Dispatchers.Main) {
                    sendWithFeeQuoteSign(
                        messageSigner,
                        userOpHash,
                        userOp,
                        chainId,
                        passkeyOptions,
                        sendCallback
                    )
                }
            } else if (feeMode is FeeModeNative) {
                // This mirrors the gasless branch: a native quote in the fee mode is reused, and
                // only a missing one triggers a fee-quote request.
                var verifyingPaymasterNative = feeMode.verifyingPaymasterNative
                if (verifyingPaymasterNative == null) {
                    val feeQuotesResult = ParticleNetwork.getAAService()
                        .rpcGetFeeQuotes(
                            messageSigner.eoaAddress(),
                            transactions,
                            chainId,
                            passkeyOptions
                        )
                    verifyingPaymasterNative = feeQuotesResult.asResult().verifyingPaymasterNative
                    // The service gave no native quote, so NativeNotSupportedBlock reports this on
                    // the main thread and the method returns.
                    if (verifyingPaymasterNative == null) {
                        withContext(Dispatchers.Main) {
                            NativeNotSupportedBlock(sendCallback).invoke()
                        }
                        return
                    }
                }
                val userOp = verifyingPaymasterNative.userOp
                val userOpHash = verifyingPaymasterNative.userOpHash
                withContext(Dispatchers.Main) {
                    sendWithFeeQuoteSign(
                        messageSigner,
                        userOpHash,
                        userOp,
                        chainId,
                        passkeyOptions,
                        sendCallback
                    )
                }
            }
        } catch (e: Exception) {
            // Exceptions from decoding, network calls or asResult all end here. The callback is
            // told through QuickSendErrorBlock on the main thread, not by a thrown exception.
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                QuickSendErrorBlock(sendCallback, e).invoke()
            }
        }
    }

    /**
     * In token mode the user op is created by the service from the transactions, the token fee
     * quote and the paymaster address, not taken from a stored quote.
     */
    private suspend fun sendWithFeeQuote(
        messageSigner: MessageSigner,
        transactions: List<String>,
        feeModeToken: FeeModeToken,
        sendCallback: WebServiceCallback<SignOutput>,
        chainId: Long? = null,
        passkeyOptions:PasskeyOptions? = null
    ) {
        val tokenPaymentResult =
            rpcCreateUserOp(messageSigner.eoaAddress(), transactions, feeModeToken, chainId, passkeyOptions)
        // A null error means the result holds the user op and its hash. Otherwise the JSON-RPC
        // error's message and code are passed on through sendWithFeeQuoteFailure on the main
        // thread.
        if (tokenPaymentResult.error == null) {
            val verifyingPaymasterToken: VerifyingPaymasterToken = tokenPaymentResult.asResult()
            val userOp = verifyingPaymasterToken.userOp
            val userOpHash = verifyingPaymasterToken.userOpHash
            withContext(Dispatchers.Main) {
                sendWithFeeQuoteSign(messageSigner, userOpHash, userOp, chainId,passkeyOptions, sendCallback)
            }
        } else {
            val jsonRpcError = tokenPaymentResult.error!!
            withContext(Dispatchers.Main) {
                sendWithFeeQuoteFailure(sendCallback, jsonRpcError.message, jsonRpcError.code)
            }
        }
    }

    /**
     * Quick transaction [transaction]. If you don't need to use [rpcCreateUserOp] & [rpcSendUserOp],
     *  you can use this function, which completes signing and sending.
     * @param transaction The method returns the transactions, usually from the ABI of the smart contract.
     * @param feeMode gas fee mode. See: [FeeModeToken] / [FeeModeGasless] / [FeeModeNative]
     * @param messageSigner message signer.
     * @param sendCallback result callback
     * @param chainId chain id
     */
    suspend fun quickSendTransaction(
        transaction: String,
        feeMode: FeeMode,
        messageSigner: MessageSigner,
        sendCallback: WebServiceCallback<SignOutput>,
        chainId: Long?,
        passkeyOptions:PasskeyOptions? = null
    ) {
        // A single transaction is wrapped in a one-entry list, so it takes the same empty check
        // and fee-mode branches as the list form.
        quickSendTransaction(listOf(transaction), feeMode, messageSigner, sendCallback, chainId,passkeyOptions)
    }

    /**
     * Send UserOperation.
     */
    suspend fun rpcSendUserOp(
        eoaAddress: String,
        userOp: UserOp,
        chainId: Long?,
        passkeyOptions:PasskeyOptions? = null
    ): JsonRpcResponse<String> {
        val provider = iAAProvider
        val accountConfig = AccountConfig(
            provider.apiName,
            provider.version,
            eoaAddress,
            AccountConfigOptions(passkeyOptions)
        )
        // skipSignatureEnhanced is true only when passkey options are given. Without them the flag
        // is sent as false.
        val opt = mapOf<String,Any?>("skipSignatureEnhanced" to (passkeyOptions != null))
        // The params are the config, the signed user op and the options map, in that order.
        val json = JsonRpcRequest(
            chainId ?: ParticleNetwork.getChainId(),
            UUID.randomUUID().toString(),
            RPC_VERSION,
            BiconomyReqBodyMethod.particleAASendUserOp.value,
            listOf<Any>(accountConfig, userOp, opt)
        )
        return biconomyApi.particleSendUserOp(json)
    }

    /**
     * Enable AA mode.
     */
    fun enableAAMode() {
        ERC4337Utils.enable4337()
    }

    /**
     * Disable AA mode.
     */
    fun disableAAMode() {
        ERC4337Utils.disable4337()
    }

    /**
     * Async eoa address to get smart account
     */
    suspend fun getSmartAccount(eosAddress: String, passkeyOptions:PasskeyOptions? = null): SmartAccountInfo? {
        // This always passes false as ERC4337Utils' flag, unlike the second lookup in isDeploy.
        return ERC4337Utils.getSmartAccount(eosAddress, false, passkeyOptions)
    }

    /**
     * Sync eoa address to get smart account
     */
    fun getSmartAccountSync(eosAddress: String, passkeyOptions:PasskeyOptions? = null): SmartAccountInfo? {
        return ERC4337Utils.getSmartAccountSync(eosAddress,passkeyOptions)
    }

    /**
     * Sync smart account address to get smart account
     */
    fun getSmartAccountByAAAddressSync(aaAddress: String): SmartAccountInfo? {
        return ERC4337Utils.getSmartAccountByAAAddressSync(aaAddress)
    }

    /**
     * Delete smart account by smart account address
     */
    fun deleteSmartAccountByAAAddressSync(aaAddress: String) {
        ERC4337Utils.deleteSmartAccountByAAAddressSync(aaAddress)
    }

    /**
     * Sync get smart account
     */
    fun getSmartAccountSync(eoaAddress: String, apiName: String, chainId: Long, version: String, passkeyOptions:PasskeyOptions? = null): SmartAccountInfo? {
        return ERC4337Utils.getSmartAccountSync(eoaAddress, apiName, chainId, version, passkeyOptions)
    }

    /**
     * Instantly get smart account address
     */
    fun getSmartAddress(eosAddress: String, passkeyOptions:PasskeyOptions? = null): String? {
        // Passkey accounts are derived from the credential id, and other accounts from the EOA
        // address. Both use the current provider and the global chain id, never a chain passed by
        // the caller. A null credentialId throws NullPointerException.
        return if (passkeyOptions != null) {
            ERC4337Utils.getSmartAddressPassKey(
                passkeyOptions.credentialId!!,
                iAAProvider.apiName,
                ParticleNetwork.getChainId(),
                iAAProvider.version
            )
        } else {
            ERC4337Utils.getSmartAddress(
                eosAddress,
                iAAProvider.apiName,
                ParticleNetwork.getChainId(),
                iAAProvider.version
            )
        }
    }

    /**
     * Async get smart account info
     */
    suspend fun getSmartAccounts(eosAddresses: List<String>, passkeyOptions:PasskeyOptions? = null): List<SmartAccountInfo> {
        return ERC4337Utils.getSmartAccounts(eosAddresses, passkeyOptions)
    }

    /**
     * Async get all smart account info
     */
    suspend fun getAllProvidersSmartAccounts(
        eosAddresses: List<String>,
        iAAProviders: List<IAAProvider>?,
        passkeyOptions:PasskeyOptions? = null
    ): List<SmartAccountInfo> {
        return ERC4337Utils.getAllProvidersSmartAccounts(eosAddresses, iAAProviders,passkeyOptions)
    }

    /**
     * Is support current chain.
     */
    fun isSupportChainInfo(chainInfo: ChainInfo): Boolean {
        // Support is decided by the ChainInfo extension alone, not by the current provider's
        // supportedChainIds.
        return chainInfo.isSupportedERC4337()
    }

    /**
     * Gets supported chain information.
     */
    val supportChainInfos: List<ChainInfo>
        get() = ChainInfo.getSupportedERC437Chains()

    /**
     * Get whether AA mode is enabled.
     */
    val isAAModeEnable: Boolean
        get() = ERC4337Utils.is4337Enabled()

    /**
     * Output order matches input order. Each LinkedHashMap keeps the keys in the order to, value,
     * data, so the serialized objects have that key order.
     */
    private fun processTrans(list: List<EVMTransaction>): List<Map<String, String>> {
        val result: MutableList<Map<String, String>> = ArrayList()
        for (evmTransaction in list) {
            val map: MutableMap<String, String> = LinkedHashMap()
            // For either transaction type, a null to, value or data throws NullPointerException,
            // which quickSendTransaction turns into an error callback.
            if (evmTransaction is LegacyTransactionData) {
                map["to"] = evmTransaction.getTo()!!
                map["value"] = evmTransaction.getValue()!!
                map["data"] = evmTransaction.getData()!!
            } else {
                // Any EVMTransaction that is not legacy is cast to EIP1559TransactionData, so any
                // other subtype throws ClassCastException here.
                val eip1559TransactionData = evmTransaction as EIP1559TransactionData
                map["to"] = eip1559TransactionData.getTo()!!
                map["value"] = eip1559TransactionData.getValue()!!
                map["data"] = evmTransaction.getData()!!
            }
            result.add(map)
        }
        return result
    }
}
