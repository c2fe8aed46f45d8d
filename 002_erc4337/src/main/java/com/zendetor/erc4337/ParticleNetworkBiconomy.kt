/*
 * Adds a ParticleNetwork extension that passes a Long-keyed map of API key strings to
 * ERC4337Utils, empty by default.
 */
package com.zendetor.erc4337

import androidx.annotation.Keep
import com.zendetor.base.ParticleNetwork
import com.zendetor.erc4337.utils.ERC4337Utils

@Keep
object ParticleNetworkBiconomy {

    @JvmStatic
    fun ParticleNetwork.initBiconomyMode(apiKeys: Map<Long, String> = mapOf()) {
        ERC4337Utils.setERC4337ApiKeys(apiKeys)
    }
}
