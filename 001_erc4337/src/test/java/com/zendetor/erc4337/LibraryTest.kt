package com.zendetor.erc4337

import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.zendetor.aaservice.AAServiceStandIn
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.SignOutput
import com.zendetor.base.data.WebServiceCallback
import com.zendetor.base.iaa.MessageSigner
import com.zendetor.base.utils.HexUtils
import com.zendetor.base.utils.NetworkUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import network.particle.chains.ChainInfo
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

/** The app's wallet as a test hands it in: it signs every message, or refuses when told to. */
class TestWallet(private val address: String, private val refusal: ErrorInfo? = null) : MessageSigner {
    var signed = 0

    override fun eoaAddress(): String = address

    override fun signMessage(message: String, callback: WebServiceCallback<SignOutput>) {
        signed++
        if (refusal != null) callback.failure(refusal) else callback.success(SignOutput("0x" + "5a".repeat(32) + message.takeLast(64)))
    }
}

/**
 * Runs [block] off the main thread and idles the main looper, where the library switches to, until
 * it ends; its result or exception is handed back.
 */
fun <T> idleMainUntilDone(block: suspend () -> T): T {
    val job = CoroutineScope(Dispatchers.IO).async { block() }
    val deadline = System.currentTimeMillis() + 30_000
    while (!job.isCompleted) {
        check(System.currentTimeMillis() < deadline) { "no answer within 30 s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(2)
    }
    return runBlocking { job.await() }
}

/** What the send's callback was given: a SignOutput or an ErrorInfo. */
fun quickSend(send: suspend (WebServiceCallback<SignOutput>) -> Unit): Any = idleMainUntilDone {
    val answer = CompletableDeferred<Any>()
    send(object : WebServiceCallback<SignOutput> {
        override fun success(output: SignOutput) {
            answer.complete(output)
        }

        override fun failure(errMsg: ErrorInfo) {
            answer.complete(errMsg)
        }
    })
    answer.await()
}
