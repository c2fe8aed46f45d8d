// Stand-in for the base SDK's ERC-4337 chain extensions (module com.zendetor.base): they answer
// from the provider of the current AA service.
package com.zendetor.base

import network.particle.chains.ChainInfo

fun ChainInfo.isSupportedERC4337(): Boolean =
    isEvmChain() && ParticleNetwork.getAAService().getIAAProvider().supportedChainIds.contains(id)

fun ChainInfo.Companion.getSupportedERC437Chains(): List<ChainInfo> =
    getAllChains().filter { it.isSupportedERC4337() }.sortedWith(defaultComparator)
