/*
 * Checks the chain lists of the AA providers. supportedChainInfos keeps only the listed ids that
 * ChainInfo knows, sorted by name. Biconomy's ids depend on its mutable version field.
 * getProviders answers a fixed list, and a service reports its provider's chains.
 */
package com.zendetor.erc4337

import com.zendetor.base.ParticleNetwork
import com.zendetor.erc4337.ParticleNetworkAA.initAAMode
import com.zendetor.erc4337.aa.BiconomyV1AAProvider
import com.zendetor.erc4337.aa.BiconomyV2AAProvider
import com.zendetor.erc4337.aa.COINBASEAAProvider
import com.zendetor.erc4337.aa.CyberConnectAAProvider
import com.zendetor.erc4337.aa.LightAAProvider
import com.zendetor.erc4337.aa.LightAAService
import com.zendetor.erc4337.aa.SimpleV1AAProvider
import com.zendetor.erc4337.aa.SimpleV2AAProvider
import com.zendetor.erc4337.aa.XTERIOAAProvider
import com.zendetor.erc4337.aa.getProviders
import network.particle.chains.ChainInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProvidersTest : LibraryTest() {

    @Test
    fun chainInfosAreTheKnownEvmChainsOfTheListedIdsSorted() {
        // 421613 is listed but unknown to ChainInfo
        assertTrue(LightAAProvider.supportedChainIds.contains(421613L))
        // The names are in plain string order, so uppercase sorts before lowercase. That puts "BNB
        // Smart Chain" before "Base" and "opBNB" after "Polygon".
        assertEquals(
            listOf("Arbitrum One", "Base", "Ethereum", "Ethereum Sepolia", "Optimism", "Polygon"),
            LightAAProvider.supportedChainInfos.map { it.name }
        )
        assertEquals(
            listOf("Arbitrum One", "BNB Smart Chain", "Base", "Ethereum", "Ethereum Sepolia", "Polygon", "opBNB"),
            XTERIOAAProvider.getSupportedChainInfos().map { it.name }
        )
        // Both Simple versions report the same chains.
        assertEquals(SimpleV1AAProvider.getSupportedChainInfos(), SimpleV2AAProvider.getSupportedChainInfos())
        assertTrue(COINBASEAAProvider.getSupportedChainInfos().contains(ChainInfo.Linea))
        assertFalse(CyberConnectAAProvider.supportedChainInfos.contains(ChainInfo.Avalanche_Mainnet))
    }

    @Test
    fun biconomyChainIdsFollowTheVersionAndFallBackToTheFirstList() {
        assertTrue(BiconomyV1AAProvider.supportedChainIds.contains(5L))
        assertFalse(BiconomyV2AAProvider.supportedChainIds.contains(5L))
        val v2ChainIds = BiconomyV2AAProvider.supportedChainIds
        try {
            // Setting V2's version to "1.0.0" does not switch it to V1's ids, which include 5; its
            // list stays the V2 one.
            BiconomyV2AAProvider.version = "1.0.0"
            assertEquals(v2ChainIds, BiconomyV2AAProvider.supportedChainIds)
        } finally {
            // version lives on a shared object, so it is put back here for the tests that follow.
            BiconomyV2AAProvider.version = "2.0.0"
        }
    }

    @Test
    fun getProvidersListsTheSixProviders() {
        // The list holds six providers and leaves out XTERIOAAProvider and SimpleV2AAProvider,
        // whichever provider it is called on.
        assertEquals(
            listOf(
                BiconomyV1AAProvider, BiconomyV2AAProvider, SimpleV1AAProvider,
                CyberConnectAAProvider, LightAAProvider, COINBASEAAProvider
            ),
            XTERIOAAProvider.getProviders()
        )
    }

    @Test
    fun supportedChainsAreThoseOfTheCurrentService() {
        ParticleNetwork.initAAMode(LightAAService)

        // A service's chains are those of its provider, here Light's.
        assertEquals(LightAAProvider.supportedChainInfos, LightAAService.supportChainInfos)
        assertTrue(LightAAService.isSupportChainInfo(ChainInfo.Base_Mainnet))
        assertFalse(LightAAService.isSupportChainInfo(ChainInfo.Avalanche_Mainnet))
        // Solana is not among Light's chains either, so it is reported unsupported.
        assertFalse(LightAAService.isSupportChainInfo(ChainInfo.Solana))
    }
}
