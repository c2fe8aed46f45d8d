/*
 * Keeps an ERC-4337 on/off flag and a per-chain API key map in one named preferences file, and
 * resolves smart account records for EOA addresses. Single-address lookups first check the local
 * database for the current chain id. On a miss they call BiconomyService.rpcGetSmartAccount, store
 * the first result through saveSmartAccountInfos, and return it. getSmartAccounts always goes to
 * the RPC, while getSmartAccountSync and getSmartAddress read only the database. Because saved
 * records are written for every supported chain, a later database lookup on any of those chains
 * finds them.
 */
package com.zendetor.erc4337.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.getSupportedERC437Chains
import com.zendetor.base.model.SmartAccountInfo
import com.zendetor.erc4337.biconomy.BiconomyService
import com.zendetor.erc4337.infrastructure.DBService
import com.zendetor.erc4337.infrastructure.db.table.SmartAccountInfoTable
import network.particle.chains.ChainInfo

object ERC4337Utils {

    /**
     * Name of the preferences file that holds the flag and the API key JSON; getSPUtils opens it.
     */
    private val SP_ERC4337 = "sp_auth_erc4337"

    fun enable4337() {
        getSPUtils().put(Constants.KEY_ENABLE4337, true)
    }

    fun disable4337() {
        getSPUtils().put(Constants.KEY_ENABLE4337, false)
    }

    fun is4337Enabled(): Boolean {
        // Reads false until enable4337 or disable4337 has been called.
        return getSPUtils().getBoolean(Constants.KEY_ENABLE4337, false)
    }

    fun setERC4337ApiKeys(apiKeys: Map<Long, String>) {
        // The map is stored as one JSON string, and Gson writes the Long keys as string property
        // names, for example {"1":"key"}.
        getSPUtils().put(Constants.KEY_4337_APIKEYS, GsonUtils.toJson(apiKeys))
    }

    fun getERC4337ApiKeys(): Map<Long, String> {
        // The "{}" default gives an empty map when no keys were ever set, and the TypeToken makes
        // Gson read the string keys back as Long.
        val strApiKeys = getSPUtils().getString(Constants.KEY_4337_APIKEYS, "{}")
        return GsonUtils.fromJson(
            strApiKeys,
            object : TypeToken<HashMap<Long, String>>() {}.type
        )
    }

    /**
     * Returns null when chainId has no entry, and reparses the stored JSON on every call.
     */
    fun getERC4337ApiKey(chainId: Long): String? {
        val apiKeys = getERC4337ApiKeys()
        if (apiKeys.containsKey(chainId)) {
            return apiKeys[chainId]
        }
        return null
    }


    suspend fun getERC4337Address(eoaAddress: String): String? {

        // A cached record for the current chain id returns at once, with no network call.
        DBService.smartAccountInfoDao
            .getSmartAccountInfoByEoaAddress(eoaAddress, ParticleNetwork.getChainId())?.let {
                return it.smartAccountAddress
            }

        val resp = BiconomyService.rpcGetSmartAccount(
            listOf(eoaAddress)
        )

        // On success only the first returned record is saved and returned.
        if (resp.isSuccess) {
            val smartAccountInfo = resp.result as List<SmartAccountInfo>
            saveSmartAccountInfos(listOf(smartAccountInfo[0]))

            return smartAccountInfo[0].smartAccountAddress

        } else {
            return null
        }

    }

    suspend fun getSmartAccount(eoaAddress: String, isRpc: Boolean = false): SmartAccountInfo? {

        // Passing isRpc = true skips the cache and forces a fresh fetch, and that result is still
        // saved.
        if (!isRpc) {
            DBService.smartAccountInfoDao
                .getSmartAccountInfoByEoaAddress(eoaAddress, ParticleNetwork.getChainId())?.let {
                    return it
                }
        }

        val resp = BiconomyService.rpcGetSmartAccount(listOf(eoaAddress))
        if (resp.isSuccess) {
            val smartAccountInfo = resp.result as List<SmartAccountInfo>
            saveSmartAccountInfos(listOf(smartAccountInfo[0]))

            return smartAccountInfo[0]

        } else {
            return null
        }
    }

    /**
     * There is no database check here, and a failed call gives an empty list instead of null.
     */
    suspend fun getSmartAccounts(eosAddresses: List<String>): List<SmartAccountInfo>? {
        val resp = BiconomyService.rpcGetSmartAccount(eosAddresses)
        return if (resp.isSuccess) {
            val smartAccountInfo = resp.result as List<SmartAccountInfo>
            // The whole list is saved for all supported chains before it is returned.
            saveSmartAccountInfos(smartAccountInfo)
            resp.result as List<SmartAccountInfo>
        } else {
            emptyList()
        }
    }

    /**
     * Reads only the database, so it returns null for an address that was never saved.
     */
    fun getSmartAccountSync(eoaAddress: String): SmartAccountInfo? {
        return DBService.smartAccountInfoDao
            .getSmartAccountInfoByEoaAddress(eoaAddress, ParticleNetwork.getChainId())
    }

    /**
     * Queries by EOA address alone, without the chain id that the other lookups pass.
     */
    fun getSmartAddress(eoaAddress: String): String? {
        return DBService.smartAccountInfoDao.getSmartAddress(eoaAddress)
    }

    // Stores every account once for each supported ERC-4337 chain.
    suspend fun saveSmartAccountInfos(smartAccountInfo: List<SmartAccountInfo>) {
        // For example, 2 accounts and 3 supported chains give 6 rows, each copying the account
        // fields with chain.id as the first value.
        val smartAccountInfoTables = mutableListOf<SmartAccountInfoTable>()
        ChainInfo.getSupportedERC437Chains().forEach { chain ->
            smartAccountInfo.forEach {
                smartAccountInfoTables.add(
                    SmartAccountInfoTable(
                        chain.id,
                        it.createdAt,
                        it.entryPointAddress,
                        it.eoaAddress,
                        it.factoryAddress,
                        it.fallBackHandlerAddress,
                        it.implementationAddress,
                        it.index,
                        it.isDeployed,
                        it.owner,
                        it.smartAccountAddress,
                        it.updatedAt,
                        it.version,
                    )
                )
            }
        }
        DBService.smartAccountInfoDao.addSmartAccountInfos(smartAccountInfoTables)
    }

    /**
     * Each call obtains the SP_ERC4337 preferences through SPUtils.getInstance.
     */
    private fun getSPUtils(): SPUtils {
        return SPUtils.getInstance(SP_ERC4337)
    }

}
