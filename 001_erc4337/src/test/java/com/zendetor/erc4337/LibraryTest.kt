package com.zendetor.erc4337

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.zendetor.aaservice.AAServiceStandIn
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.HexUtils
import com.zendetor.base.utils.NetworkUtil
import network.particle.chains.ChainInfo
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts each test as an app starts: a fresh application, the project set, no AA service chosen yet,
 * and the library pointed at the stand-in service (before AAServiceProvider builds its client).
 */
@RunWith(RobolectricTestRunner::class)
abstract class LibraryTest {

    @Before
    fun startApp() {
        aaService
        resetPreferenceCache()
        setStatic(Utils::class.java, "sApp", null)
        val field = ParticleNetwork::class.java.getDeclaredField("aaService")
        field.isAccessible = true
        field.set(ParticleNetwork, null)
        ParticleNetwork.init(ChainInfo.Ethereum, PROJECT_ID, PROJECT_KEY)
    }

    /** utilcode keeps its SPUtils instances in a static map that outlives a Robolectric application. */
    protected fun resetPreferenceCache() {
        val field = SPUtils::class.java.getDeclaredField("SP_UTILS_MAP")
        field.isAccessible = true
        (field.get(null) as MutableMap<*, *>).clear()
    }

    private fun setStatic(type: Class<*>, name: String, value: Any?) {
        val field = type.getDeclaredField(name)
        field.isAccessible = true
        field.set(null, value)
    }

    companion object {
        const val PROJECT_ID = "test-project-id"
        const val PROJECT_KEY = "test-project-key"

        val aaService: AAServiceStandIn by lazy {
            AAServiceStandIn(PROJECT_ID, PROJECT_KEY).apply {
                start()
                System.setProperty(NetworkUtil.BASE_URL_PROPERTY, baseUrl)
            }
        }

        /** A transaction as a wallet writes it: "0x"-prefixed hex of its JSON. */
        fun transaction(to: String, value: String = "0x0"): String =
            HexUtils.encodeWithPrefix("""{"to":"$to","value":"$value","data":"0x"}""")
    }
}
