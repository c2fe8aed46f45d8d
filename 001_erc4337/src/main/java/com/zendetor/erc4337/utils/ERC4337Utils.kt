package com.zendetor.erc4337.utils

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.PasskeyOptions
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.model.SmartAccountInfo
import com.zendetor.erc4337.infrastructure.DBService
import com.zendetor.erc4337.infrastructure.db.table.SmartAccountInfoTable
import com.blankj.utilcode.util.SPUtils

object ERC4337Utils {

    /**
     * Changing this name points to a new preferences file, and the stored flag is lost.
     */
    private const val SP_ERC4337 = "sp_auth_erc4337"

    /**
     * Enable ERC4337.
     */
    fun enable4337() {
        getSPUtils().put(Constants.KEY_ENABLE4337, true)
    }

    /**
     * Disable ERC4337.
     */
    fun disable4337() {
        getSPUtils().put(Constants.KEY_ENABLE4337, false)
    }

    /**
     * Whether to open erc4337
     */
    fun is4337Enabled(): Boolean {
        // This is false until enable4337 has been called.
        return getSPUtils().getBoolean(Constants.KEY_ENABLE4337, false)
    }

    /**
     * Get smart account.
     * @param eoaAddress EOA address.
     * @param isRpc Whether to go RPC.
     * @return SmartAccountInfo.
     */
    suspend fun getSmartAccount(
        eoaAddress: String,
        isRpc: Boolean = false,
        passkeyOptions: PasskeyOptions? = null
    ): SmartAccountInfo? {
        // When isRpc is true, the cache is skipped and the result is always refetched and stored.
        if (!isRpc) {
            // The cache key is the current provider's apiName and version, the current chain id
            // and the passkey credential id. The credential id is an empty string when no passkey
            // is given, so passkey and non-passkey accounts for one EOA are looked up separately.
            val smartAccountInfo = DBService.smartAccountInfoDao.getSmartAccountWithRawId(
                eoaAddress,
                ParticleNetwork.getAAService().getIAAProvider().apiName,
                ParticleNetwork.getChainId(),
                ParticleNetwork.getAAService().getIAAProvider().version,
                passkeyOptions?.credentialId ?: ""
            )
            if (smartAccountInfo != null) {
                return smartAccountInfo
            }
        }
        val resp = ParticleNetwork.getAAService().rpcGetSmartAccount(
            listOf(eoaAddress),
            passkeyOptions = passkeyOptions
        )
        // A failed request returns null and leaves the cache as it was.
        if (!resp.isSuccess) return null
        // A single EOA is requested, so the first entry of the result is taken as its account.
        val smartAccountInfo = (resp.result as List<SmartAccountInfo>)[0]
        // The result is stored before returning, so a later call without isRpc can be answered
        // from the cache.
        saveSmartAccountInfos(listOf(smartAccountInfo), passkeyOptions = passkeyOptions)
        return smartAccountInfo
    }

    /**
     * Get multiple smart accounts.
     * @param eosAddresses EOA addresses.
     * @return Array of SmartAccountInfo.
     */
    suspend fun getSmartAccounts(
        eosAddresses: List<String>,
        passkeyOptions: PasskeyOptions? = null
    ): List<SmartAccountInfo> {
        val resp = ParticleNetwork.getAAService()
            .rpcGetSmartAccount(eosAddresses, passkeyOptions = passkeyOptions)
        // A failed request gives an empty list, the same as a request that found no accounts.
        if (!resp.isSuccess) return emptyList()
        saveSmartAccountInfos(resp.result as List<SmartAccountInfo>, passkeyOptions = passkeyOptions)
        return resp.result as List<SmartAccountInfo>
    }

    /**
     * Get all Providers smart accounts.
     * @param eosAddresses EOA addresses.
     * @param iAAProviders Array of IAAProvider.
     * @return Array of SmartAccountInfo.
     */
    suspend fun getAllProvidersSmartAccounts(
        eosAddresses: List<String>,
        iAAProviders: List<IAAProvider>?,
        passkeyOptions: PasskeyOptions? = null
    ): List<SmartAccountInfo> {
        val resp = ParticleNetwork.getAAService().rpcGetSmartAccount(
            eosAddresses,
            null,
            iAAProviders,
            passkeyOptions
        )
        if (!resp.isSuccess) return emptyList()
        saveSmartAccountInfos(resp.result as List<SmartAccountInfo>, iAAProviders, passkeyOptions)
        return resp.result as List<SmartAccountInfo>
    }

    /**
     * SmartAccountInfo by EOA address sync (execute in IO thread).
     * @param eoaAddress EOA address.
     * @return SmartAccountInfo.
     */
    fun getSmartAccountSync(
        eoaAddress: String,
        passkeyOptions: PasskeyOptions? = null
    ): SmartAccountInfo? {
        return DBService.smartAccountInfoDao.getSmartAccountWithRawId(
            eoaAddress, ParticleNetwork.getAAService().getIAAProvider().apiName,
            ParticleNetwork.getChainId(),
            ParticleNetwork.getAAService().getIAAProvider().version,
            passkeyOptions?.credentialId ?: ""
        )
    }

    /**
     * SmartAccountInfo by AA account address sync (execute in IO thread).
     * @param aaAddress AA account address.
     * @return SmartAccountInfo.
     */
    fun getSmartAccountByAAAddressSync(aaAddress: String): SmartAccountInfo? {
        // Unlike the EOA lookup, this query is not narrowed by passkey credential id.
        return DBService.smartAccountInfoDao.getSmartAccountByAAAddress(
            aaAddress,
            ParticleNetwork.getAAService().getIAAProvider().apiName,
            ParticleNetwork.getChainId(),
            ParticleNetwork.getAAService().getIAAProvider().version
        )
    }

    /**
     * delete SmartAccountInfo by AA account address sync (execute in IO thread).
     * @param aaAddress AA account address.
     */
    fun deleteSmartAccountByAAAddressSync(aaAddress: String) {
        // Only the AA address is passed, so no provider, chain or version narrows the delete.
        DBService.smartAccountInfoDao.deleteByAAAddress(aaAddress)
    }

    /**
     * SmartAccountInfo by EOA address, apiName and chainId sync (execute in IO thread).
     * @param eoaAddress EOA address.
     * @param apiName apiName.
     * @param chainId chainId.
     * @return SmartAccountInfo.
     */
    fun getSmartAccountSync(
        eoaAddress: String,
        apiName: String,
        chainId: Long,
        version: String,
        passkeyOptions: PasskeyOptions? = null
    ): SmartAccountInfo? {
        return DBService.smartAccountInfoDao.getSmartAccountWithRawId(
            eoaAddress, apiName, chainId, version, passkeyOptions?.credentialId ?: ""
        )
    }

    /**
     * AA account address sync (execute in IO thread).
     * @param eoaAddress EOA address.
     * @return AA account address.
     */
    fun getSmartAddress(eoaAddress: String): String? {
        // Only the EOA address is passed, with no provider, chain or version filter.
        return DBService.smartAccountInfoDao.getSmartAddress(eoaAddress)
    }

    /**
     * AA account address sync (execute in IO thread).
     * @param eoaAddress EOA address.
     * @return AA account address.
     */
    fun getSmartAddress(
        eoaAddress: String,
        apiName: String,
        chainId: Long,
        version: String
    ): String? {
        return DBService.smartAccountInfoDao.getSmartAddressNew(
            eoaAddress,
            apiName,
            chainId,
            version
        )
    }

    /**
     * AA account address by passkey raw id sync (execute in IO thread).
     * @param rawId passkey raw id.
     * @return AA account address.
     */
    fun getSmartAddressPassKey(
        rawId: String,
        apiName: String,
        chainId: Long,
        version: String
    ): String? {
        return DBService.smartAccountInfoDao.getSmartAddressNewPasskey(
            rawId,
            apiName,
            chainId,
            version
        )
    }

    /**
     * Save SmartAccountInfo sync.
     * @param smartAccountInfos: Array of SmartAccountInfo.
     * @param iAAProviders Array of IAAProvider.
     */
    suspend fun saveSmartAccountInfos(
        smartAccountInfos: List<SmartAccountInfo>,
        iAAProviders: List<IAAProvider>? = null,
        passkeyOptions: PasskeyOptions? = null
    ) {
        val smartAccountInfoTables = mutableListOf<SmartAccountInfoTable>()
        var realIAAProviders: List<IAAProvider>
        if (iAAProviders != null) {
            // The provider is kept when its apiName contains a result's name as a substring. The
            // loop below still requires an exact name match, so a looser hit here adds no rows.
            realIAAProviders = iAAProviders.filter { iaaProvider ->
                smartAccountInfos.any { smartAccountInfo ->
                    iaaProvider.apiName.contains(smartAccountInfo.name)
                }
            }
        } else {
            // With no providers given, every registered AA service's provider is used.
            realIAAProviders = ParticleNetwork.getRegisterAAServices().values.toList().map { it.getIAAProvider() }
        }
        // One row is built for each provider, each of its supported chains and each account with a
        // matching name. For example, one account and a provider with 3 chains give 3 rows, not
        // only one for the current chain.
        realIAAProviders.forEach { iaaProvider ->
            val allChainIds = iaaProvider.supportedChainIds
            val name = iaaProvider.apiName
            allChainIds.forEach { chainId ->
                smartAccountInfos
                    .filter { it.name == name }
                    .forEach { smartAccountInfo ->
                        val preSmartAccount = ParticleNetwork.getAAService().getSmartAccountSync(
                            smartAccountInfo.eoaAddress, name, chainId.toLong(),
                            smartAccountInfo.version, passkeyOptions
                        )
                        // For the chain currently selected, isDeployed comes from the response.
                        // For every other chain, the value already stored in preSmartAccount is
                        // kept, or false if there is none. This stops a result for one chain from
                        // marking the account deployed on the others.
                        smartAccountInfoTables.add(
                            SmartAccountInfoTable(
                                chainId.toLong(),
                                0L,
                                entryPointAddress = smartAccountInfo.entryPointAddress,
                                eoaAddress = smartAccountInfo.eoaAddress,
                                factoryAddress = smartAccountInfo.factoryAddress ?: "",
                                fallBackHandlerAddress = smartAccountInfo.fallBackHandlerAddress
                                    ?: "",
                                implementationAddress = smartAccountInfo.implementationAddress ?: "",
                                index = smartAccountInfo.index,
                                isDeployed = if (chainId.toLong() == ParticleNetwork.getChainId()) smartAccountInfo.isDeployed else preSmartAccount?.isDeployed
                                    ?: false,
                                owner = smartAccountInfo.owner,
                                smartAccountAddress = smartAccountInfo.smartAccountAddress,
                                0L,
                                version = smartAccountInfo.version,
                                name = smartAccountInfo.name,
                                passkeyPublicKey = smartAccountInfo.passkeyPublicKey ?: "",
                                passkeyCredentialId = smartAccountInfo.passkeyCredentialId ?: ""

                            )
                        )
                    }
            }

        }
        // All rows collected above are written in one call after the loops finish.
        DBService.smartAccountInfoDao.addSmartAccountInfos(smartAccountInfoTables)
    }

    private fun getSPUtils(): SPUtils {
        return SPUtils.getInstance(SP_ERC4337)
    }

}
