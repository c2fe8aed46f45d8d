/*
 * Shared object describing one account-abstraction provider: API name, display label, batch flag,
 * EOA-only signers and supported chains. Chain IDs are kept per version, and supportedChainInfos
 * narrows the full chain catalogue to the EVM chains listed for the current version.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.SignerType
import network.particle.chains.ChainInfo

@Keep
object BiconomyV1AAProvider : IAAProvider {
    private var chainIdsByVersion = mutableMapOf<String, MutableList<Long>>(
        "1.0.0" to mutableListOf(
            1,
            5,
            137,
            56,
            97,
            42161,
            42170,
            10,
            43114,
            43113,
            8453,
            1101,
            59140,
        ),
    )

    override val apiName = "BICONOMY"

    val uiDisplayName = "Biconomy Account 1.0.0"

    val batchTx = true

    fun supportedSigners() = listOf(SignerType.EOA)

    // Falls back to the first registered version's chains when the current version has no entry.
    override val supportedChainIds: List<Long>
        get() = chainIdsByVersion[version] ?: chainIdsByVersion.values.toList()[0]

    val supportedChainInfos: List<ChainInfo>
        get() {
            // Read once so the version lookup isn't repeated for every chain tested by the filter.
            val ids = supportedChainIds
            return ChainInfo.getAllChains().filter { it.isEvmChain() && ids.contains(it.id) }
                .sortedWith(ChainInfo.defaultComparator)
        }

    /**
     * Mutable; setting a value with no map entry makes supportedChainIds fall back to the 1.0.0
     * list.
     */
    override var version = AAProviderVersion.V1_0_0.nameValue
}
