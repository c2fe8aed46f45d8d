/*
 * Declares a singleton AA provider that reports which chains it supports. A table of chain ids,
 * keyed by version string, feeds supportedChainIds. getSupportedChainInfos intersects that list
 * with the library's EVM chains and sorts the result. The remaining fields are fixed labels and
 * flags.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep

import com.zendetor.base.iaa.IAAProvider

import network.particle.chains.ChainInfo

@Keep
object SimpleAAProvider : IAAProvider {

    // Supported chain ids, keyed by provider version
    private var chainIdsByVersion: MutableMap<String, MutableList<Long>> = mutableMapOf(
            "1.0.0" to mutableListOf(
            1,
            5,
            11155111,
            17000,
            137,
            80001,
            56,
            97,
            204,
            5611,
            42161,
            42170,
            421613,
            421614,
            43114,
            43113,
            8453,
            84531,
            84532,
            59144,
            59140,
            10,
            420,
            11155420,
            169,
            3441005,
            5000,
            5001,
            534352,
            534351,
            100,
            10200,
            424,
            58008,
            88,
            89,
            1284,
            1285,
            1287,
            1101,
            1442,
            250,
            4002,
            9980,
            91715,
            42766,
            43851,
            167008,
            195,
            1261120,
            12008,
            12015,
            7000,
            7001,
            1116,
            1115,
            34443,
            919,
            28122024,
            168587773,
            80085,
            )
    )

    /**
     * Keeps only chains that are EVM and whose id is listed, so a listed id on a non-EVM chain is
     * still dropped. Results follow ChainInfo.defaultComparator, not the table's order.
     */
    fun getSupportedChainInfos(): List<ChainInfo> {
        // Reads the getter once instead of on every filter call.
        val supportedChainIDs = supportedChainIds
        return ChainInfo.getAllChains().filter { chainInfo ->
                    chainInfo.isEvmChain()
                }
                .filter { chainInfo ->
                    supportedChainIDs.contains(chainInfo.id)
                }.sortedWith(ChainInfo.defaultComparator)
    }

    override val apiName: String = "SIMPLE"

    override val supportedChainIds: List<Long> get() {
        // Looks up by the V1_0_0 key rather than the mutable version property, so assigning
        // version does not change this list.
        var chainIds = chainIdsByVersion[AAProviderVersion.V1_0_0.nameValue]
        if (chainIds == null) {
            // Falls back to the first entry when that key is absent; an empty table throws here.
            chainIds = chainIdsByVersion.values.toList()[0]
        }
        return chainIds
    }

    val uiDisplayName: String = "Simple Account"

    val batchTx: Boolean = true

    override var version: String = AAProviderVersion.V1_0_0.nameValue
}
