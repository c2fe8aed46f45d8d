package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider
import com.zendetor.base.iaa.SignerType
import network.particle.chains.ChainInfo

@Keep
object BiconomyV2AAProvider : IAAProvider {
    /**
     * The only key is "2.0.0". An empty map would make the supportedChainIds fallback throw. IDs
     * absent from ChainInfo.getAllChains() are dropped from supportedChainInfos.
     */
    private var chainIdsByVersion: MutableMap<String, MutableList<Long>> = mutableMapOf(
        "2.0.0" to mutableListOf(
            1,  //  ethereum

            11155111,  //  ethereum sepolia

            137,  //  polygon

            80002,  //  polygon amoy

            56,  //  bnb chain

            97,  //  bnb testnet

            42161,  //  arbitrum

            42170,  //  arbitrum nova

            421614,  //  arbitrum sepolia

            10,  //  optimism

            11155420,  //  optimism sepolia

            43114,  //  avalanche

            43113,  //  avalanche fuji

            8453,  //  base

            84532,  //  base sepolia

            1101,  //  polygon zkevm

            2442,  //  polygon zkevm cardona

            59144,  //  linea


            204,  //  opbnb

            5611,  //  opbnb testnet

            5000,  //  mantle

            5003,  //  mantle sepolia

            169,  //  manta

            9980,

            1284,  //  moonbeam

            534352,  //  scroll

            534351,  //  scroll sepolia

            81457,  //  blast

            168587773,  //  blast sepolia

            196,  //  xlayer

            195,  //  xlayer testnet

            100,  //  gnosis

            10200,  //  gnosis testnet

            7000,  //  zetachain

            7001,  //  zetachain testnet
        ),
    )

    /**
     * Same apiName as the V1 provider; the two differ only by version.
     */
    override val apiName = "BICONOMY"

    val uiDisplayName = "Biconomy Account 2.0.0"

    val batchTx = true

    /**
     * Adds PASSKEY on top of the EOA-only V1 provider.
     */
    fun supportedSigners() = listOf(SignerType.EOA, SignerType.PASSKEY)

    // Falls back to the first registered version's chains when the current version has no entry.
    override val supportedChainIds: List<Long>
        get() = chainIdsByVersion[version] ?: chainIdsByVersion.values.toList()[0]

    val supportedChainInfos: List<ChainInfo>
        get() {
            val ids = supportedChainIds
            // Keeps only EVM chains, ordered by defaultComparator rather than the order listed
            // above.
            return ChainInfo.getAllChains().filter { it.isEvmChain() && ids.contains(it.id) }
                .sortedWith(ChainInfo.defaultComparator)
        }

    /**
     * Must match a key of chainIdsByVersion, or the first list is used instead.
     */
    override var version = AAProviderVersion.V2_0_0.nameValue
}
