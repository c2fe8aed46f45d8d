/*
 * Checks how the service caches smart accounts. getSmartAccount asks the AA service, stores a row
 * for each chain the provider supports, and answers later from the database even while the service
 * is stopped. It also covers several EOAs and all providers, passkey accounts kept apart from the
 * same EOA's account, lookup and delete by AA address, and isDeploy turning true after a sent user
 * operation on that chain only.
 */
package com.zendetor.erc4337

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.PasskeyOptions
import com.zendetor.erc4337.ParticleNetworkAA.initAAMode
import com.zendetor.erc4337.aa.AAServiceProvider
import com.zendetor.erc4337.aa.BiconomyV2AAProvider
import com.zendetor.erc4337.aa.BiconomyV2AAService
import com.zendetor.erc4337.aa.LightAAService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SmartAccountsTest : LibraryTest() {

    private val service = BiconomyV2AAService

    @Test
    fun getSmartAccountAsksTheServiceOnceThenAnswersFromTheCache() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoa = "0x00000000000000000000000000000000000000a1"

        val account = service.getSmartAccount(eoa, null)!!
        assertEquals(eoa, account.eoaAddress)
        assertEquals("BICONOMY", account.name)
        assertEquals("2.0.0", account.version)
        assertFalse(account.isDeployed)
        // The service's address does not depend on the chain, so every chain's row holds the same
        // address.
        BiconomyV2AAProvider.supportedChainIds.forEach { chainId ->
            val row = service.getSmartAccountSync(eoa, "BICONOMY", chainId, "2.0.0", null)
            assertEquals(account.smartAccountAddress, row?.smartAccountAddress)
        }
        // Biconomy 2.0.0 does not list chain 17000, so no row is stored for it.
        assertNull(service.getSmartAccountSync(eoa, "BICONOMY", 17000L, "2.0.0", null))

        // With the service stopped, only the database can answer the next two calls.
        aaService.stop()
        try {
            assertEquals(account.smartAccountAddress, service.getSmartAccount(eoa, null)?.smartAccountAddress)
            assertEquals(account.smartAccountAddress, service.getSmartAccountSync(eoa, null)?.smartAccountAddress)
        } finally {
            // start reuses the same port, so later tests, which share this service, still reach
            // it.
            aaService.start()
        }
    }

    @Test
    fun getSmartAccountsAndAllProvidersSmartAccountsForTwoEoas() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoas = listOf("0x00000000000000000000000000000000000000b1", "0x00000000000000000000000000000000000000b2")

        val accounts = service.getSmartAccounts(eoas, null)!!
        // Answers come back in the order of the EOAs asked for.
        assertEquals(eoas, accounts.map { it.eoaAddress })
        assertNotEquals(accounts[0].smartAccountAddress, accounts[1].smartAccountAddress)

        // every one of the seven providers lists Ethereum
        val all = service.getAllProvidersSmartAccounts(eoas, null)!!
        // Seven rows per EOA carry five distinct names, so some names appear under more than one
        // version.
        assertEquals(14, all.size)
        assertEquals(setOf("BICONOMY", "SIMPLE", "CYBERCONNECT", "LIGHT", "XTERIO"), all.map { it.name }.toSet())
        val light = all.first { it.name == "LIGHT" && it.eoaAddress == eoas[1] }
        // getAllProvidersSmartAccounts also stores its rows; Light's is found here under version
        // 1.0.2.
        assertEquals(light.smartAccountAddress, service.getSmartAccountSync(eoas[1], "LIGHT", 1L, "1.0.2", null)?.smartAccountAddress)
    }

    @Test
    fun getSmartAddressByEoaAndByPasskeyCredential() = runBlocking {
        ParticleNetwork.initAAMode(LightAAService)
        val eoa = "0x00000000000000000000000000000000000000c1"
        val passkeyEoa = "0x00000000000000000000000000000000000000c2"
        val passkey = PasskeyOptions("credential-c2")
        // Nothing has been fetched yet and getSmartAddress answers null, so it reads the cache
        // only.
        assertNull(LightAAService.getSmartAddress(eoa, null))

        val account = LightAAService.getSmartAccount(eoa, null)!!
        val passkeyAccount = LightAAService.getSmartAccount(passkeyEoa, passkey)!!

        assertEquals(account.smartAccountAddress, LightAAService.getSmartAddress(eoa, null))
        assertEquals(passkeyAccount.smartAccountAddress, LightAAService.getSmartAddress(passkeyEoa, passkey))
        // Without the passkey, the same EOA has another account, because the service puts the
        // credential id into the address.
        assertNotEquals(passkeyAccount.smartAccountAddress, LightAAService.getSmartAccount(passkeyEoa, null)?.smartAccountAddress)
        assertEquals(passkeyAccount.smartAccountAddress, LightAAService.getSmartAccountSync(passkeyEoa, passkey)?.smartAccountAddress)
        assertEquals(passkeyAccount.smartAccountAddress, LightAAService.getSmartAccounts(listOf(passkeyEoa), passkey)!![0].smartAccountAddress)
        val allProviders = LightAAService.getAllProvidersSmartAccounts(listOf(passkeyEoa), passkey)!!
        assertEquals(passkeyAccount.smartAccountAddress, allProviders.first { it.name == "LIGHT" }.smartAccountAddress)
    }

    @Test
    fun lookUpAndDeleteByAAAddress() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoa = "0x00000000000000000000000000000000000000d1"
        val aaAddress = service.getSmartAccount(eoa, null)!!.smartAccountAddress

        assertEquals(eoa, service.getSmartAccountByAAAddressSync(aaAddress)?.eoaAddress)
        service.deleteSmartAccountByAAAddressSync(aaAddress)
        assertNull(service.getSmartAccountByAAAddressSync(aaAddress))
        // After deletion the cache has no row for the EOA either.
        assertNull(service.getSmartAccountSync(eoa, null))
    }

    @Test
    fun isDeployTurnsTrueOnceTheAccountHasSentAUserOperation() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoa = "0x00000000000000000000000000000000000000e1"
        assertEquals(false, service.isDeploy(eoa, null))

        val quote = service.rpcGetFeeQuotes(eoa, listOf(transaction(eoa)), null, null).asResult()
        // The native-paymaster user operation from the quote is signed by hand and sent through
        // AAServiceProvider, bypassing the service's send.
        val userOp = quote.verifyingPaymasterNative!!.userOp
        userOp.signature = "0x" + "11".repeat(65)
        assertTrue(AAServiceProvider.rpcSendUserOp(eoa, userOp, null).isSuccess)

        // The service has recorded the send, so the account now counts as deployed.
        assertEquals(true, service.isDeploy(eoa, null))
        assertNotNull(service.getSmartAccountSync(eoa, null)?.takeIf { it.isDeployed })
        // deployed on the current chain only
        assertEquals(false, service.getSmartAccountSync(eoa, "BICONOMY", 137L, "2.0.0", null)?.isDeployed)

        // a passkey account is deployed apart from the same EOA's account
        val passkeyEoa = "0x00000000000000000000000000000000000000e2"
        val passkey = PasskeyOptions("credential-e2")
        val created = service.rpcCreateUserOp(passkeyEoa, listOf(transaction(passkeyEoa)), null, null, passkey)!!.asResult()
        created.userOp.signature = "0x" + "11".repeat(65)
        assertTrue(service.rpcSendUserOp(passkeyEoa, created.userOp, null, passkey)!!.isSuccess)
        assertEquals(true, service.isDeploy(passkeyEoa, passkey))
        // The send marked only the passkey account's address deployed; the plain account of the
        // same EOA is not.
        assertEquals(false, service.isDeploy(passkeyEoa, null))
    }
}
