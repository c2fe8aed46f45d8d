/*
 * Describes the SIMPLE account-abstraction provider as a singleton implementing IAAProvider: its
 * API name, a writable version string and the chain IDs it accepts. Supported chains come from a
 * private map of version string to ID list. getSupportedChainInfos intersects that list with the
 * EVM chains known to ChainInfo. The other methods return fixed values for signer types, display
 * name and batching.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.SignerType
import network.particle.chains.ChainInfo

@Keep
object SimpleV2AAProvider : IAAProvider {

    /**
     * Holds a single entry under "1.0.0". Because supportedChainIds always asks for that key, this
     * list is what every caller sees. If the map were ever emptied, values.toList()[0] would
     * throw.
     */
    private var chainIdsByVersion: MutableMap<String, List<Long>> = mutableMapOf(
        Pair(
            "1.0.0", mutableListOf(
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
    )

    override val apiName: String get() {
        return "SIMPLE"
    }

    /**
     * Starts at the 2.0.0 name but can be reassigned. Changing it does not alter
     * supportedChainIds, which is always keyed by the 1.0.0 value.
     */
    override var version: String = AAProviderVersion.V2_0_0.nameValue

    // Uses the 1.0.0 list, falling back to the first registered list
    override val supportedChainIds: List<Long> get() {
        return chainIdsByVersion[AAProviderVersion.V1_0_0.nameValue] ?: chainIdsByVersion.values.toList()[0]
    }

    /**
     * Keeps the chains from ChainInfo.getAllChains that are EVM and whose id appears in
     * supportedChainIds, then sorts them with ChainInfo.defaultComparator. An ID with no matching
     * ChainInfo is simply absent from the result. The getter and its map lookup run again for each
     * chain checked.
     */
    fun getSupportedChainInfos(): List<ChainInfo> {
        return ChainInfo.getAllChains().filter { it.isEvmChain() }
            .filter { supportedChainIds.contains(it.id) }
            .sortedWith(ChainInfo.defaultComparator)
    }

    /**
     * Only externally owned account signers are offered.
     */
    fun supportedSigners(): List<SignerType> {
        return listOf(SignerType.EOA)
    }

    fun getUiDisplayName(): String {
        return "Simple Account 2.0.0"
    }

    /**
     * Always reports that batched transactions are available.
     */
    fun getBatchTx(): Boolean {
        return true
    }

}
