/*
 * Sends JSON-RPC requests for ERC-4337 smart accounts and drives the send flow for user
 * operations. Each request carries the current chain id, a random uuid, RPC_VERSION and a method
 * name, and goes through a Retrofit API that init builds once with a basic-auth client.
 * quickSendTransaction picks the fee mode and gets a userOp and its hash, either prebuilt in the
 * fee mode, from a fee-quotes call or from a create-userOp call. It has the MessageSigner sign the
 * hash on the main thread, writes the signature into the userOp, sends it on an IO coroutine and
 * reports the outcome through the callback on the main thread. Account lookups and mode switches
 * are handed to ERC4337Utils.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.FeeQuotesResult
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.UserOp
import com.zendetor.base.data.VerifyingPaymasterToken
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.ibiconomy.FeeMode
import com.zendetor.base.ibiconomy.FeeModeGasless
import com.zendetor.base.ibiconomy.FeeModeNative
import com.zendetor.base.ibiconomy.FeeModeToken
import com.zendetor.base.ibiconomy.IBiconomyService
import com.zendetor.base.ibiconomy.MessageSigner
import com.zendetor.base.interceptor.BasicAuthInterceptor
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
import com.zendetor.base.getSupportedERC437Chains
import com.zendetor.base.isSupportedERC4337
import com.zendetor.erc4337.utils.ERC4337Utils

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import network.particle.chains.ChainInfo

/**
 * A singleton whose only mutable part is the API built in init. Chain id and API key are read
 * again on every call, so a chain switch between calls changes the next request.
 */
object BiconomyService : IBiconomyService {
    /**
     * JSON-RPC version put into every request built by this object.
     */
    private const val RPC_VERSION = "2.0"

    /**
     * Declared without an initializer, so the init block must assign it before any member uses it.
     */
    private val biconomyApi: BiconomyApi

    /**
     * Reduces each decoded transaction to a map with only to, value and data, in that order, and
     * drops any other fields. An empty input gives an empty list, and two legacy transactions give
     * two three-entry maps. A null to, value or data throws through !!.
     */
    private fun processTrans(trans: List<EVMTransaction>): List<Map<String, String>> {
        val list = ArrayList<Map<String, String>>()

        trans.forEach { t ->
            if (t is LegacyTransactionData) {
                // LinkedHashMap keeps the put order when the map is iterated, so to, value and
                // data stay in that order when serialized.
                LinkedHashMap<String, String>().run {
                    put("to", t.to!!)
                    put("value", t.value!!)
                    put("data", t.data!!)
                    list.add(this)
                }
            } else {
                // Anything not LegacyTransactionData is cast here, so an element must be one of
                // the two transaction types or a ClassCastException is thrown.
                val eip1559 = t as EIP1559TransactionData
                LinkedHashMap<String, String>().run {
                    put("to", eip1559.to!!)
                    put("value", eip1559.value!!)
                    put("data", eip1559.data!!)
                    list.add(this)
                }
            }
        }
        return list
    }

    /**
     * Runs on first access to the object. newBuilder copies the shared OkHttp client's settings
     * into a separate client, so the auth interceptor is added only to this API's calls. The
     * project UUID and client id are read once here and sent with every later request.
     */
    init {
        biconomyApi = NetworkUtil.getOkHttpClient().newBuilder().run {
            addInterceptor(
                BasicAuthInterceptor(
                    ParticleNetwork.getProjectUUID(),
                    ParticleNetwork.getProjectClientID()
                )
            )
            val client = build()
            val retrofit = NetworkUtil.getRetrofit(
                "https://rpc.particle.network",
                client
            )
            // As the last expression of run, the created API becomes the value assigned to
            // biconomyApi.
            retrofit.create(BiconomyApi::class.java)
        }
    }

    /**
     * Wraps the address list once more, so params is a one-element list whose only item is the
     * list of EOAs. It needs no API key, unlike the fee-quote, create and send calls.
     */
    suspend fun rpcGetSmartAccount(eoaAddresses: List<String>): JsonRpcResponse<List<SmartAccountInfo>> {
        val req = JsonRpcRequest(
            chain_id = ParticleNetwork.getChainId(),
            uuid = UUID.randomUUID().toString(),
            version = RPC_VERSION,
            method = BiconomyReqBodyMethod.particleBiconomyGetSmartAccount.value,
            params = listOf(eoaAddresses)
        )

        return biconomyApi.particleBiconomyGetSmartAccount(req)
    }

    /**
     * The result's verifyingPaymasterGasless and verifyingPaymasterNative fields are what
     * quickSendTransaction falls back to when a fee mode carries no prebuilt paymaster.
     */
    override suspend fun rpcGetFeeQuotes(
        eoaAddress: String,
        transactions: List<String>
    ): JsonRpcResponse<FeeQuotesResult> {

        // With no key for the current chain it throws before any network call, and
        // quickSendTransaction's outer catch reports that as code -1.
        val erc4337ApiKey = ERC4337Utils.getERC4337ApiKey(
            ParticleNetwork.getChainId()
        )
            ?: throw RuntimeException("No API Key,call ParticleNetwork.initBiconomyMode set it ")

        // Each string is decoded by HexUtils.decodeWithPrefix and parsed by json2Map, so callers
        // must pass hex-encoded JSON transactions; decoding or parsing errors propagate to the
        // caller.
        val trans = transactions.map { HexUtils.decodeWithPrefix(it).json2Map() }
        val req = JsonRpcRequest(
            chain_id = ParticleNetwork.getChainId(),
            uuid = UUID.randomUUID().toString(),
            version = RPC_VERSION,
            method = BiconomyReqBodyMethod.particleAAGetFeeQuotes.value,
            params = listOf(erc4337ApiKey, eoaAddress, trans)
        )

        return biconomyApi.particleBiconomyGetFeeQuotes(req)
    }

    /**
     * The returned VerifyingPaymasterToken carries the userOp and userOpHash that sendWithFeeQuote
     * signs and submits.
     */
    suspend fun rpcCreateUserOp(
        eoaAddress: String,
        transactions: List<String>?,
        feeModeToken: FeeModeToken?
    ): JsonRpcResponse<VerifyingPaymasterToken> {
        val erc4337ApiKey = ERC4337Utils.getERC4337ApiKey(
            ParticleNetwork.getChainId()
        )
            ?: throw RuntimeException("No API Key,call ParticleNetwork.initBiconomyMode set it ")

        // With transactions, they are decoded and reduced to to/value/data before sending, followed
        // by the token quote and paymaster address when feeModeToken is given. Without them,
        // feeModeToken must be non-null, or the !! throws.
        if (transactions != null) {
            // The decoded typed transactions are flattened by processTrans before going into
            // params.
            val trans = transactions.map { EVMTransactionUtil.decodeTransaction(it) }
            val req = JsonRpcRequest(
                chain_id = ParticleNetwork.getChainId(),
                uuid = UUID.randomUUID().toString(),
                version = RPC_VERSION,
                method = BiconomyReqBodyMethod.particleAAcreateUserOp.value,
                params = listOfNotNull(
                    erc4337ApiKey,
                    eoaAddress,
                    processTrans(trans),
                    feeModeToken?.feeQuote,
                    feeModeToken?.tokenPaymasterAddress
                )
            )

            return biconomyApi.particleCreateUserOp(req)
        } else {
            // listOf keeps null items, so here the third param is an explicit null in place of
            // transactions.
            val req = JsonRpcRequest(
                chain_id = ParticleNetwork.getChainId(),
                uuid = UUID.randomUUID().toString(),
                version = RPC_VERSION,
                method = BiconomyReqBodyMethod.particleAAcreateUserOp.value,
                params = listOf(
                    erc4337ApiKey,
                    eoaAddress,
                    transactions,
                    feeModeToken!!.feeQuote,
                    feeModeToken.tokenPaymasterAddress
                )
            )

            return biconomyApi.particleCreateUserOp(req)
        }

    }

    /**
     * is user contract has deployed to chain
     */
    suspend fun isDeploy(eoaAddress: String): Boolean {
        // Does a plain lookup first and asks ERC4337Utils again with the true flag only when the
        // info is null or not deployed. Any exception yields false, so false means either not
        // deployed or lookup failed.
        return try {
            val smartAccountInfo = getSmartAccount(eoaAddress)
            if (smartAccountInfo?.isDeployed == true) {
                true
            } else {
                // try refresh
                val refreshedSmartAccountInfo = ERC4337Utils.getSmartAccount(eoaAddress, true)
                refreshedSmartAccountInfo?.isDeployed ?: false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun deployWalletContract(messageSigner: MessageSigner, feeMode: FeeMode) {

    }

    /**
     * Results and errors always reach sendCallback on the main thread and are never returned. The
     * call returns once signMessage has been invoked, before the userOp is sent.
     */
    suspend fun quickSendTransaction(
        transactions: List<String>,
        feeMode: FeeMode,
        messageSigner: MessageSigner,
        sendCallback: WebServiceCallback<SignOutput>
    ) {
        try {
            // An empty list fails with code -1 before any key lookup or network request.
            if (transactions.isEmpty()) {
                withContext(Dispatchers.Main) {
                    sendCallback.failure(ErrorInfo("transactions is empty", -1))
                }
                return
            }

            // Token mode always creates a new userOp on the server. Gasless and native modes use
            // the paymaster carried by the fee mode and fetch fee quotes only when it is null.
            when (feeMode) {
                is FeeModeToken -> {
                    sendWithFeeQuote(messageSigner, transactions, feeMode, sendCallback)
                }

                is FeeModeGasless -> {
                    // prepare verifying paymaster
                    val verifyingPaymasterGasless =
                        feeMode.verifyingPaymasterGasless ?: run {
                            // Goes through ParticleNetwork.getBiconomyService(), so whichever
                            // service is registered there supplies the quotes.
                            val feeQuotesResult =
                                ParticleNetwork.getBiconomyService()
                                    .rpcGetFeeQuotes(messageSigner.eoaAddress(), transactions)
                            feeQuotesResult.result.verifyingPaymasterGasless
                                ?: run {
                                    withContext(Dispatchers.Main) {
                                        sendCallback.failure(ErrorInfo("verifyingPaymasterGasless is null", -1))
                                    }
                                    // A non-local return out of quickSendTransaction, so nothing
                                    // is signed or sent after this failure.
                                    return
                                }
                        }

                    val userOp = verifyingPaymasterGasless.userOp
                    val userOpHash = verifyingPaymasterGasless.userOpHash
                    // The signer is called on the main thread. Its success callback does the
                    // network send by launching on IO rather than blocking there.
                    withContext(Dispatchers.Main) {
                        // sign the userOp hash, then submit the signed userOp
                        messageSigner.signMessage(userOpHash, object : WebServiceCallback<SignOutput> {
                            override fun success(output: SignOutput) {
                                // The signature is written into the userOp instance taken from the
                                // paymaster, so that same object is what gets sent.
                                userOp.signature = output.signature
                                // A fresh CoroutineScope is not tied to the caller's coroutine, so
                                // cancelling the caller does not cancel this send.
                                CoroutineScope(Dispatchers.IO).launch {
                                    try {
                                        val sendResult = rpcSendUserOp(messageSigner.eoaAddress(), userOp)
                                        withContext(Dispatchers.Main) {
                                            // A non-null JSON-RPC error becomes a failure with the
                                            // server's message and code. Otherwise the result
                                            // string is wrapped in SignOutput.
                                            val sendError = sendResult.error
                                            if (sendError == null) {
                                                sendCallback.success(SignOutput(sendResult.result))
                                            } else {
                                                sendCallback.failure(ErrorInfo(sendError.message, sendError.code))
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        withContext(Dispatchers.Main) {
                                            sendCallback.failure(ErrorInfo(e.message ?: "", -1))
                                        }
                                    }
                                }
                            }

                            override fun failure(errMsg: ErrorInfo) {
                                // Signer failures reach the caller unchanged.
                                sendCallback.failure(errMsg)
                            }
                        })
                    }
                }

                is FeeModeNative -> {
                    // prepare verifying paymaster
                    val verifyingPaymasterNative =
                        feeMode.verifyingPaymasterNative ?: run {
                            val feeQuotesResult =
                                ParticleNetwork.getBiconomyService()
                                    .rpcGetFeeQuotes(messageSigner.eoaAddress(), transactions)
                            // Same flow as the gasless branch but reads verifyingPaymasterNative,
                            // so a change to one branch likely belongs in the other too.
                            feeQuotesResult.result.verifyingPaymasterNative
                                ?: run {
                                    withContext(Dispatchers.Main) {
                                        sendCallback.failure(ErrorInfo("verifyingPaymasterNative is null", -1))
                                    }
                                    return
                                }
                        }

                    val userOp = verifyingPaymasterNative.userOp
                    val userOpHash = verifyingPaymasterNative.userOpHash

                    withContext(Dispatchers.Main) {
                        // sign the userOp hash, then submit the signed userOp
                        messageSigner.signMessage(userOpHash, object : WebServiceCallback<SignOutput> {
                            override fun success(output: SignOutput) {
                                userOp.signature = output.signature
                                CoroutineScope(Dispatchers.IO).launch {
                                    try {
                                        val sendResult = rpcSendUserOp(messageSigner.eoaAddress(), userOp)
                                        withContext(Dispatchers.Main) {
                                            val sendError = sendResult.error
                                            if (sendError == null) {
                                                sendCallback.success(SignOutput(sendResult.result))
                                            } else {
                                                sendCallback.failure(ErrorInfo(sendError.message, sendError.code))
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        withContext(Dispatchers.Main) {
                                            sendCallback.failure(ErrorInfo(e.message ?: "", -1))
                                        }
                                    }
                                }
                            }

                            override fun failure(errMsg: ErrorInfo) {
                                sendCallback.failure(errMsg)
                            }
                        })
                    }
                }
            }
        } catch (e: Exception) {
            // Catches what is thrown before signing, such as a missing API key, a failed fee-quote
            // or create call, or decoding errors, and reports it with code -1. Failures after
            // signing are caught inside the launched coroutine.
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                sendCallback.failure(ErrorInfo(e.message ?: "", -1))
            }
        }
    }

    /**
     * The token-mode path: the userOp always comes from rpcCreateUserOp with the fee quote and
     * paymaster address. Exceptions from that call propagate to quickSendTransaction's catch.
     */
    private suspend fun sendWithFeeQuote(
        messageSigner: MessageSigner,
        transactions: List<String>,
        feeModeToken: FeeModeToken,
        sendCallback: WebServiceCallback<SignOutput>
    ) {
        // create userOp
        rpcCreateUserOp(messageSigner.eoaAddress(), transactions, feeModeToken).run {
            // A server error on create is reported with its own message and code, and nothing is
            // signed.
            error?.let {
                val message = it.message
                val code = it.code
                withContext(Dispatchers.Main) {
                    sendCallback.failure(ErrorInfo(message, code))
                }
                // Returns from sendWithFeeQuote itself, since both run and let are inline.
                return
            }

            // result is read only after error was found null.
            val verifyingPaymasterToken = this.result
            val userOp = verifyingPaymasterToken.userOp
            val userOpHash = verifyingPaymasterToken.userOpHash

            withContext(Dispatchers.Main) {
                // sign the userOp hash, then submit the signed userOp
                messageSigner.signMessage(userOpHash, object : WebServiceCallback<SignOutput> {
                    override fun success(output: SignOutput) {
                        userOp.signature = output.signature
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                val sendResult = rpcSendUserOp(messageSigner.eoaAddress(), userOp)
                                withContext(Dispatchers.Main) {
                                    val sendError = sendResult.error
                                    if (sendError == null) {
                                        sendCallback.success(SignOutput(sendResult.result))
                                    } else {
                                        sendCallback.failure(ErrorInfo(sendError.message, sendError.code))
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                withContext(Dispatchers.Main) {
                                    sendCallback.failure(ErrorInfo(e.message ?: "", -1))
                                }
                            }
                        }
                    }

                    override fun failure(errMsg: ErrorInfo) {
                        sendCallback.failure(errMsg)
                    }
                })
            }
        }
    }

    suspend fun quickSendTransaction(
        transaction: String,
        feeMode: FeeMode,
        messageSigner: MessageSigner,
        sendCallback: WebServiceCallback<SignOutput>
    ) {
        // The one-item list is never empty, so the empty check in the list overload cannot fire
        // from here.
        quickSendTransaction(listOf(transaction), feeMode, messageSigner, sendCallback)
    }

    /**
     * send  Transaction  userOp  and get userOpHash.
     */
    suspend fun rpcSendUserOp(
        eoaAddress: String,
        userOp: UserOp
    ): JsonRpcResponse<String> {
        // Same missing-key rule as the other RPC calls. This throws to the caller; the launched
        // send coroutines catch it and report it as a failure with code -1.
        val erc4337ApiKey = ERC4337Utils.getERC4337ApiKey(
            ParticleNetwork.getChainId()
        )
            ?: throw RuntimeException("No API Key,call ParticleNetwork.initBiconomyMode set it ")

        // The userOp must already carry its signature, since it is serialized as given.
        val req = JsonRpcRequest(
            chain_id = ParticleNetwork.getChainId(),
            uuid = UUID.randomUUID().toString(),
            version = RPC_VERSION,
            method = BiconomyReqBodyMethod.particleAASendUserOp.value,
            params = listOf(erc4337ApiKey, eoaAddress, userOp)
        )
        return biconomyApi.particleSendUserOp(req)
    }


    /**
     *  Enable 4337 mode
     */
    fun enableBiconomyMode() {
        // Delegates to ERC4337Utils; isBiconomyModeEnable reports through
        // ERC4337Utils.is4337Enabled.
        ERC4337Utils.enable4337()
    }

    /**
     *  Disable 4337 mode
     */
    fun disableBiconomyMode() {
        ERC4337Utils.disable4337()
    }

    /**
     * get smart account at eos address
     *
     * @param eosAddress address
     */
    suspend fun getSmartAccount(eosAddress: String): SmartAccountInfo? {
        // isDeploy uses this as its first lookup before asking ERC4337Utils again with the true
        // flag.
        return ERC4337Utils.getSmartAccount(eosAddress)
    }

    fun getSmartAccountSync(eosAddress: String): SmartAccountInfo? {
        // A non-suspending variant, callable outside a coroutine.
        return ERC4337Utils.getSmartAccountSync(eosAddress)

    }

    fun getSmartAddress(eosAddress: String): String? {
        return ERC4337Utils.getSmartAddress(eosAddress)
    }

    suspend fun getSmartAccounts(eosAddresses: List<String>): List<SmartAccountInfo>? {
        return ERC4337Utils.getSmartAccounts(eosAddresses)
    }

    /**
     * whether the given chain supports ERC4337
     */
    fun isSupportChainInfo(chainInfo: ChainInfo): Boolean {
        // Delegates to the isSupportedERC4337 extension from the base package.
        return chainInfo.isSupportedERC4337()
    }

    fun getSupportChainInfos(): List<ChainInfo> {
        // Delegates to ChainInfo.getSupportedERC437Chains from the base package.
        return ChainInfo.getSupportedERC437Chains()
    }

    fun isBiconomyModeEnable(): Boolean {
        // Reports the state kept by ERC4337Utils.
        return ERC4337Utils.is4337Enabled()
    }
}
