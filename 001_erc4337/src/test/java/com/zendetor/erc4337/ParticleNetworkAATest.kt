/*
 * Checks how initAAMode chooses the current AA service and where the AA mode flag is kept.
 * LibraryTest clears ParticleNetwork's aaService before each test, so every test starts with no
 * service chosen. A first choice by service object then sticks against later objects, while a
 * choice by name and version replaces it.
 */
package com.zendetor.erc4337

import android.content.Context
import com.zendetor.base.ParticleNetwork
import com.zendetor.erc4337.ParticleNetworkAA.initAAMode
import com.zendetor.erc4337.aa.BiconomyV1AAService
import com.zendetor.erc4337.aa.BiconomyV2AAService
import com.zendetor.erc4337.aa.LightAAService
import com.zendetor.erc4337.aa.SimpleV2AAService
import com.zendetor.erc4337.aa.XTERIOAAService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class ParticleNetworkAATest : LibraryTest() {

    @Test
    fun initAAModeRegistersTheBuiltInServicesAndDefaultsToBiconomyV2() {
        ParticleNetwork.initAAMode()

        // The no-argument form registers eight services and, with none chosen, picks
        // BiconomyV2AAService.
        assertEquals(8, ParticleNetwork.getRegisterAAServices().size)
        assertSame(BiconomyV2AAService, ParticleNetwork.getAAService())
    }

    @Test
    fun initAAModeSetsTheGivenServiceAndThenKeepsIt() {
        ParticleNetwork.initAAMode(LightAAService)
        assertSame(LightAAService, ParticleNetwork.getAAService())

        ParticleNetwork.initAAMode(XTERIOAAService)
        // A service is already set, so this second call leaves LightAAService in place.
        assertSame(LightAAService, ParticleNetwork.getAAService())
    }

    @Test
    fun initAAModeByNameAndVersionPicksTheRegisteredService() {
        ParticleNetwork.initAAMode("SIMPLE", "2.0.0")
        assertSame(SimpleV2AAService, ParticleNetwork.getAAService())

        // Choosing by name and version replaces the current service, unlike choosing by object.
        ParticleNetwork.initAAMode("BICONOMY", "1.0.0")
        assertSame(BiconomyV1AAService, ParticleNetwork.getAAService())

        // An unregistered version throws, and the service chosen before stays current.
        assertThrows(IllegalArgumentException::class.java) { ParticleNetwork.initAAMode("SIMPLE", "9.9.9") }
        assertSame(BiconomyV1AAService, ParticleNetwork.getAAService())
    }

    @Test
    fun aaModeFlagIsKeptInThePreferences() {
        // The flag is shared by all services: it is enabled through one service and read back
        // through another.
        BiconomyV2AAService.enableAAMode()
        // This clears utilcode's cached SPUtils, so the next read comes from the preferences file
        // rather than from memory.
        resetPreferenceCache()
        assertTrue(LightAAService.isAAModeEnable)
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("sp_auth_erc4337", Context.MODE_PRIVATE)
        // The flag is stored in the file "sp_auth_erc4337" under the key "pn_enable4337".
        assertTrue(preferences.getBoolean("pn_enable4337", false))

        LightAAService.disableAAMode()
        resetPreferenceCache()
        assertFalse(BiconomyV2AAService.isAAModeEnable)
    }
}
