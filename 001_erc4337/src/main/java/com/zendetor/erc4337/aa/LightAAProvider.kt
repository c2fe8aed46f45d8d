/*
 * Defines another provider singleton with the same structure, whose chain table is keyed by
 * version 1.0.2. supportedChainIds reads from that table, and supportedChainInfos filters and
 * sorts ChainInfo's EVM chains against it. The other properties are constants, and EOA is the only
 * signer.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.SignerType
import network.particle.chains.ChainInfo

@Keep
object LightAAProvider : IAAProvider {

    /**
     * This map holds a single entry, so a missed lookup in supportedChainIds falls back to this
     * same list.
     */
    private val chainIdsByVersion = mutableMapOf(
        "1.0.2" to mutableListOf(
            1L,
            11155111L,
            10L,
            137L,
            8453L,
            42161L,
            421613L,
        )
    )

    val supportedChainInfos: List<ChainInfo>
        get() {
            val chainInfos = ChainInfo.getAllChains().filter { it.isEvmChain() }
            return chainInfos.filter { supportedChainIds.contains(it.id) }
                .sortedWith(ChainInfo.defaultComparator)
        }

    // Falls back to the first registered chain list when the version key is missing
    override val supportedChainIds: List<Long>
        get() = chainIdsByVersion[AAProviderVersion.V1_0_2.nameValue] ?: chainIdsByVersion.values.toList()[0]

    override val apiName: String = "LIGHT"

    val uiDisplayName: String = "Alchemy Account"

    val batchTx: Boolean = false

    /**
     * Reassigning this leaves supportedChainIds unchanged, because that getter reads the V1_0_2
     * key.
     */
    override var version: String = AAProviderVersion.V1_0_2.nameValue

    fun supportedSigners(): List<SignerType> = listOf(SignerType.EOA)

}
