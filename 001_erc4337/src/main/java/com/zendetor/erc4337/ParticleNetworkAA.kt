package com.zendetor.erc4337

import androidx.annotation.Keep

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.iaa.IAAService
import com.zendetor.erc4337.aa.BaseAAService
import com.zendetor.erc4337.aa.BiconomyV1AAService
import com.zendetor.erc4337.aa.BiconomyV2AAService
import com.zendetor.erc4337.aa.COINBASEAAService
import com.zendetor.erc4337.aa.CyberConnectAAService
import com.zendetor.erc4337.aa.LightAAService
import com.zendetor.erc4337.aa.SimpleV1AAService
import com.zendetor.erc4337.aa.SimpleV2AAService
import com.zendetor.erc4337.aa.XTERIOAAService

import kotlin.jvm.JvmStatic

@Keep
object ParticleNetworkAA {

    /**
     * init ParticleNetwork AA service
     * @param aaService the custom AA service, default is null
     * if you don't set this field, will use default AA service - BiconomyV2AAService
     */
    @JvmStatic
    fun ParticleNetwork.initAAMode(aaService: BaseAAService? = null) {
        // Registration of the built-in services runs on every call, before any service is
        // selected.
        ParticleNetwork.registerAAServices {
            listOf(
                BiconomyV1AAService,
                BiconomyV2AAService,
                CyberConnectAAService,
                LightAAService,
                SimpleV1AAService,
                SimpleV2AAService,
                XTERIOAAService,
                COINBASEAAService
            )
        }
        // keep an already enabled AA service, otherwise use the given one or the default
        if (ParticleNetwork.isAAServiceEnable()) {
            // When a service is already enabled, the aaService argument is ignored and the current
            // service is kept.
            ParticleNetwork.setAAService(ParticleNetwork.getAAService())
        } else {
            // A null argument falls back to BiconomyV2AAService.
            ParticleNetwork.setAAService(aaService ?: BiconomyV2AAService)
        }
    }

    /**
     * init ParticleNetwork AA service
     * @param name the AA service name
     * @param version the AA service version
     */
    fun ParticleNetwork.initAAMode(name: String, version: String) {
        ParticleNetwork.registerAAServices {
            listOf(
                BiconomyV1AAService,
                BiconomyV2AAService,
                CyberConnectAAService,
                LightAAService,
                SimpleV1AAService,
                SimpleV2AAService,
                XTERIOAAService,
                COINBASEAAService
            )
        }
        // Unlike the overload above, this always replaces any already enabled service.
        ParticleNetwork.setAAService(getAAServiceByNameVersion(name, version))
    }

    /**
     * The registered service whose provider has this apiName and version; an unknown pair throws.
     */
    private fun getAAServiceByNameVersion(name: String, version: String): IAAService {
        return ParticleNetwork.getRegisterAAServices().values.firstOrNull {
            it.getIAAProvider().apiName == name && it.getIAAProvider().version == version
        } ?: throw IllegalArgumentException("No AA service registered for $name $version")
    }

}
