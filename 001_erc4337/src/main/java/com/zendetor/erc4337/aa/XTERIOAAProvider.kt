/*
 * Describes the XTERIO account-abstraction provider with the same structure as the SIMPLE one: a
 * private version-to-chain-ID map, a chain getter that reads the 1.0.0 entry, and fixed answers
 * for signers, display name and batching. It differs in three ways: a shorter chain list, a
 * default version of 1.0.0, and passkey signers offered alongside EOA.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.SignerType
import network.particle.chains.ChainInfo

@Keep
object XTERIOAAProvider : IAAProvider {

    private var chainIdsByVersion: MutableMap<String, List<Long>> = mutableMapOf(
        Pair(
            "1.0.0", mutableListOf(
                2702128,
                112358,
                1637450,
                1,
                11155111,
                56,
                204,
                8453,
                42161,
                137,
            )
        )
    )

    override val apiName: String get() {
        return "XTERIO"
    }

    override var version: String = AAProviderVersion.V1_0_0.nameValue

    // Uses the 1.0.0 list, falling back to the first registered list
    override val supportedChainIds: List<Long> get() {
        return chainIdsByVersion[AAProviderVersion.V1_0_0.nameValue] ?: chainIdsByVersion.values.toList()[0]
    }

    fun getSupportedChainInfos(): List<ChainInfo> {
        return ChainInfo.getAllChains().filter { it.isEvmChain() }
            .filter { supportedChainIds.contains(it.id) }
            .sortedWith(ChainInfo.defaultComparator)
    }

    /**
     * Passkey signing is accepted in addition to EOA.
     */
    fun supportedSigners(): List<SignerType> {
        return listOf(SignerType.EOA, SignerType.PASSKEY)
    }

    fun getUiDisplayName(): String {
        return "Xterio Account"
    }

    fun getBatchTx(): Boolean {
        return true
    }

}
