/*
 * Defines a single account-abstraction provider as a singleton. A version-keyed table of chain IDs
 * backs supportedChainIds. supportedChainInfos then uses that list to pick matching EVM chains
 * from ChainInfo's full list. The remaining properties are fixed values, and only EOA signers are
 * offered.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.SignerType
import network.particle.chains.ChainInfo

@Keep
object CyberConnectAAProvider : IAAProvider {
    /**
     * Only one version key is registered, so when the lookup in supportedChainIds misses, its
     * fallback still returns this same list.
     */
    private val chainIdsByVersion =
        mutableMapOf(
            "1.0.0" to
                mutableListOf(
                    1L,
                    11155111L,
                    56L,
                    97L,
                    10L,
                    11155420L,
                    137L,
                    80002L,
                    8453L,
                    84532L,
                    59144L,
                    42161L,
                    204L,
                    5611L,
                    534352L,
                    534351L,
                    81457L,
                    168587773L,
                    5000L,
                    7560L,
                    111557560L,
                ),
        )

    val supportedChainInfos: List<ChainInfo>
        get() {
            // This is recomputed on every access: it keeps the EVM chains whose id appears in
            // supportedChainIds, then sorts them with ChainInfo.defaultComparator, so a listed ID
            // with no known chain is dropped.
            val chainInfos = ChainInfo.getAllChains().filter { it.isEvmChain() }
            return chainInfos.filter { supportedChainIds.contains(it.id) }.sortedWith(ChainInfo.defaultComparator)
        }

    // Falls back to the first registered chain list when the version key is missing
    override val supportedChainIds: List<Long>
        get() = chainIdsByVersion[AAProviderVersion.V1_0_0.nameValue] ?: chainIdsByVersion.values.toList()[0]

    override val apiName: String = "CYBERCONNECT"

    val uiDisplayName: String = "Cyber Account"

    val batchTx: Boolean = false

    /**
     * supportedChainIds does not read this property, because it looks up the V1_0_0 key directly.
     */
    override var version: String = AAProviderVersion.V1_0_0.nameValue

    fun supportedSigners(): List<SignerType> = listOf(SignerType.EOA)
}
