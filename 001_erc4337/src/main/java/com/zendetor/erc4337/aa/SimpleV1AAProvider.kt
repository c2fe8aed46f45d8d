/*
 * Describes the Simple Account 1.0.0 provider: a chain-id table keyed by version string, an API
 * name, a display name, a batch flag and the accepted signer types. supportedChainIds reads one
 * list from that table. getSupportedChainInfos matches that list against ChainInfo's global chain
 * list to produce ordered chain descriptors.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.SignerType
import network.particle.chains.ChainInfo

@Keep
object SimpleV1AAProvider : IAAProvider {
    /**
     * Reassigning this does not change the chain list; supportedChainIds looks up the fixed
     * V1_0_0 key.
     */
    override var version = AAProviderVersion.V1_0_0.nameValue

    /**
     * Keeps only EVM chains from ChainInfo.getAllChains() whose id appears in supportedChainIds,
     * then orders them with ChainInfo.defaultComparator. An id in the table with no matching
     * ChainInfo simply yields no entry.
     */
    fun getSupportedChainInfos(): List<ChainInfo> {
        return ChainInfo.getAllChains().filter { it.isEvmChain() }
            .filter { supportedChainIds.contains(it.id) }
            .sortedWith(ChainInfo.defaultComparator)
    }

    /**
     * Holds a single "1.0.0" entry, and nothing shown here adds or removes entries, so every
     * lookup resolves to this one list.
     */
    private var chainIdsByVersion: MutableMap<String, List<Long>> = mutableMapOf(
        "1.0.0" to mutableListOf(
            1,
            11155111,
            17000,
            137,
            80002,
            56,
            97,
            204,
            5611,
            42161,
            42170,
            421614,
            43114,
            43113,
            8453,
            84532,
            59144,
            59141,
            10,
            11155420,
            169,
            3441006,
            5000,
            5003,
            534352,
            534351,
            100,
            10200,
            88,
            89,
            1284,
            1285,
            1287,
            1101,
            250,
            4002,
            9980,
            1715,
            42766,
            43851,
            167000,
            167009,
            196,
            195,
            3776,
            6038361,
            12008,
            12015,
            7000,
            7001,
            1116,
            1115,
            34443,
            919,
            888888888,
            28122024,
            81457,
            168587773,
            80084,
            112358,
            1637450,
            2777,
            202402181627,
            13473,
            2241,
            9990,
            7560,
            111557560,
            1225,
            200901,
            200810,
            122,
            123,
            4689,
            4690,
            1329,
            1328,
            713715,
            48899,
            1802203764,
            20,
            995,
            997,
            6322,
            6321
        )
    )

    /**
     * Looks up the V1_0_0 name and, if absent, takes the first stored list. With only one entry in
     * the table, both paths return the same list; an empty table would make the fallback throw.
     */
    override val supportedChainIds: List<Long> get() {
        return chainIdsByVersion[AAProviderVersion.V1_0_0.nameValue]
            ?: chainIdsByVersion.values.toList()[0]
    }

    override val apiName = "SIMPLE"

    val uiDisplayName = "Simple Account 1.0.0"

    val batchTx = true

    /**
     * Returns only EOA, so this provider supports no other signer type.
     */
    fun supportedSigners(): List<SignerType> {
        return listOf(SignerType.EOA)
    }

}
