// Stand-in for the base SDK's ParticleNetwork (module com.zendetor.base, the program this library
// plugs into): it keeps the current chain, the project id and key, and the AA services.
package com.zendetor.base

import com.zendetor.base.iaa.IAAService
import network.particle.chains.ChainInfo

object ParticleNetwork {
    private var chainInfo: ChainInfo = ChainInfo.Ethereum
    private var projectUUID = ""
    private var projectClientID = ""
    private var debug = false
    private val aaServices = LinkedHashMap<String, IAAService>()
    private var aaService: IAAService? = null

    /** What an app calls first: the chain to start on and the project's id and key. */
    fun init(chainInfo: ChainInfo, projectUUID: String, projectClientID: String, debug: Boolean = false) {
        this.chainInfo = chainInfo
        this.projectUUID = projectUUID
        this.projectClientID = projectClientID
        this.debug = debug
    }

    fun getChainId(): Long = chainInfo.id

    fun getProjectUUID(): String = projectUUID

    fun getProjectClientID(): String = projectClientID

    fun isDebug(): Boolean = debug

    /** Services are kept by class, so registering the same ones again changes nothing. */
    fun registerAAServices(services: () -> List<IAAService>) {
        services().forEach { aaServices[it.javaClass.name] = it }
    }

    fun getRegisterAAServices(): Map<String, IAAService> = aaServices

    fun setAAService(service: IAAService) {
        aaService = service
    }

    fun getAAService(): IAAService =
        aaService ?: throw IllegalStateException("No AA service is set: call initAAMode first")

    fun isAAServiceEnable(): Boolean = aaService != null
}
