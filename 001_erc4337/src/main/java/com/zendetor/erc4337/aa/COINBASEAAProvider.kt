/*
 * Describes the COINBASE account-abstraction provider: its API name, display name, batch flag and
 * version. Supported chain IDs are stored per version string in chainIdsByVersion.
 * supportedChainIds reads the V1_0_0 list, and getSupportedChainInfos maps those IDs to ChainInfo
 * entries. The supported signers are EOA and passkey.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.SignerType
import network.particle.chains.ChainInfo

@Keep
object COINBASEAAProvider : IAAProvider {
    override val apiName: String = "COINBASE"
    val uiDisplayName: String = "Coinbase Account"
    val batchTx: Boolean = true

    /**
     * This is mutable, but the supportedChainIds getter always looks up V1_0_0 and never reads
     * this value.
     */
    override var version: String = AAProviderVersion.V1_0_0.nameValue


    /**
     * Holds one entry, keyed "1.0.0". Its literal Long IDs are compared with ChainInfo.id in the
     * same way as the constants.
     */
    private var chainIdsByVersion: MutableMap<String, List<Long>> = mutableMapOf(
        "1.0.0" to mutableListOf(ChainInfo.Ethereum.id,
            ChainInfo.Ethereum_Sepolia.id,
            ChainInfo.Ethereum_Holesky.id,
            ChainInfo.Polygon.id,
            ChainInfo.Polygon_Amoy_Testnet.id,
            ChainInfo.BNB_Smart_Chain.id,
            ChainInfo.BNB_Smart_Chain_Testnet.id,
            ChainInfo.opBNB.id,
            ChainInfo.opBNB_Testnet.id,
            59144L,
            59141L,
            ChainInfo.Optimism.id,
            ChainInfo.Optimism_Sepolia.id,
            ChainInfo.Arbitrum_One.id,
            ChainInfo.Arbitrum_Nova.id,
            ChainInfo.Arbitrum_Sepolia.id,
            ChainInfo.Avalanche_Mainnet.id,
            ChainInfo.Avalanche_Fuji_Testnet.id,
            ChainInfo.Base_Mainnet.id,
            ChainInfo.Base_Sepolia_Testnet.id,
            81457L,
            168587773L,
            167000L,
            167009L,
            1513L
            ))


    // Falls back to the first registered version when V1_0_0 has no entry
    override val supportedChainIds: List<Long>
        get() = chainIdsByVersion[AAProviderVersion.V1_0_0.nameValue]
            ?: chainIdsByVersion.values.toList()[0]

    /**
     * Keeps EVM chains whose id is in supportedChainIds, sorted by defaultComparator. An ID with
     * no matching ChainInfo is dropped, and the getter re-runs for each chain.
     */
    fun getSupportedChainInfos(): List<ChainInfo> {
        return ChainInfo.getAllChains().filter { it.isEvmChain() }
            .filter { supportedChainIds.contains(it.id) }
            .sortedWith(ChainInfo.defaultComparator)
    }

    fun supportedSigners(): List<SignerType> {
        return listOf(SignerType.EOA, SignerType.PASSKEY)
    }
}
