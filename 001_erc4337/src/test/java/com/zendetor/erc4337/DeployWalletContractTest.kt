/*
 * Checks deployWalletContract of BiconomyV2AAService using a wallet that counts the messages it is
 * asked to sign. A deploy makes isDeploy true, and a second deploy asks for no signature. A
 * refused signature comes back as an IllegalStateException carrying the wallet's message, and the
 * account stays undeployed. Each call goes through idleMainUntilDone so the main looper keeps
 * running while the library works.
 */
package com.zendetor.erc4337

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.iaa.FeeModeGasless
import com.zendetor.base.iaa.FeeModeNative
import com.zendetor.erc4337.ParticleNetworkAA.initAAMode
import com.zendetor.erc4337.aa.BiconomyV2AAService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DeployWalletContractTest : LibraryTest() {

    private val service = BiconomyV2AAService

    @Test
    fun deployMakesTheAccountDeployedAndASecondCallSendsNothing() {
        ParticleNetwork.initAAMode(service)
        // Each test uses its own EOA. The service started in LibraryTest lives in a lazy companion
        // value, so the deployments it records last for the whole run.
        val wallet = TestWallet("0x0000000000000000000000000000000000000b01")
        assertEquals(false, idleMainUntilDone { service.isDeploy(wallet.eoaAddress(), null) })

        idleMainUntilDone { service.deployWalletContract(wallet, FeeModeGasless()) }
        assertEquals(true, idleMainUntilDone { service.isDeploy(wallet.eoaAddress(), null) })
        assertEquals(1, wallet.signed)

        idleMainUntilDone { service.deployWalletContract(wallet, FeeModeNative()) }
        // The count is still 1 after the second deploy, even with another fee mode, so an account
        // already deployed is not asked to sign again.
        assertEquals(1, wallet.signed)
    }

    @Test
    fun aFailedDeployThrowsTheErrorMessage() {
        ParticleNetwork.initAAMode(service)
        val wallet = TestWallet("0x0000000000000000000000000000000000000b02", ErrorInfo("user rejected", 4001))

        val error = assertThrows(IllegalStateException::class.java) {
            idleMainUntilDone { service.deployWalletContract(wallet, FeeModeNative()) }
        }
        assertEquals("user rejected", error.message)
        // The refused signature stopped the user operation before it was sent, so the service
        // never marked this account deployed.
        assertEquals(false, idleMainUntilDone { service.isDeploy(wallet.eoaAddress(), null) })
    }
}
