// Stand-in for the hosted account-abstraction JSON-RPC service that AAServiceProvider posts to
// (POST /evm-chain, the methods of aa/BiconomyReqBodyMethod). Tests start it on 127.0.0.1; every
// answer is computed from the request and the service's own state: which accounts have sent a user
// operation on which chain, their nonces, the user operations and token quotes it has issued.
package com.zendetor.aaservice

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64

class AAServiceStandIn(private val projectId: String, private val projectKey: String) {

    private class RpcError(val code: Int, override val message: String) : Exception(message)

    private class Call(val to: String, val value: String, val data: String)

    private class TokenQuote(val tokenAddress: String, val fee: String, val paymaster: String, val calls: List<Call>)

    private var server: HttpServer? = null
    private var port = 0
    private val deployed = HashSet<String>()
    private val nonces = HashMap<String, Long>()
    private val issuedUserOps = HashSet<String>()
    private val tokenQuotes = HashMap<String, TokenQuote>()

    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    /** Listens on a free port the first time, on the same one after a stop. */
    fun start() {
        val started = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        started.createContext("/evm-chain") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        started.start()
        port = started.address.port
        server = started
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val auth = "Basic " + Base64.getEncoder().encodeToString("$projectId:$projectKey".toByteArray())
        if (exchange.requestMethod != "POST" || exchange.requestHeaders.getFirst("Authorization") != auth) {
            exchange.sendResponseHeaders(401, -1)
            return
        }
        val request = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        val reply = JsonObject()
        reply.addProperty("jsonrpc", "2.0")
        reply.add("id", request["id"])
        try {
            reply.add("result", synchronized(this) { answer(request) })
        } catch (e: RpcError) {
            reply.add("error", JsonObject().apply { addProperty("code", e.code); addProperty("message", e.message) })
        }
        val body = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun answer(request: JsonObject): JsonElement {
        val chainId = request["chainId"].asLong
        val params = request["params"].asJsonArray
        return when (request["method"].asString) {
            "particle_aa_getSmartAccount" -> JsonArray().apply {
                params.forEach { add(smartAccount(chainId, it.asJsonObject)) }
            }
            "particle_aa_getFeeQuotes" -> feeQuotes(chainId, params[0].asJsonObject, calls(params[1]))
            "particle_aa_createUserOp" -> createUserOp(chainId, params)
            "particle_aa_sendUserOp" -> sendUserOp(chainId, params[0].asJsonObject, params[1].asJsonObject)
            "particle_aa_getSmartAccountSignature" ->
                JsonPrimitive(hash(address(params[0].asJsonObject), params[1].asString))
            else -> throw RpcError(-32601, "method not found")
        }
    }

    private fun smartAccount(chainId: Long, config: JsonObject): JsonObject {
        val name = config["name"].asString
        val version = config["version"].asString
        val address = address(config)
        return JsonObject().apply {
            addProperty("chainId", chainId)
            addProperty("entryPointAddress", ENTRY_POINT)
            addProperty("eoaAddress", config["ownerAddress"].asString)
            addProperty("owner", config["ownerAddress"].asString)
            addProperty("factoryAddress", derive("factory", name, version))
            addProperty("fallBackHandlerAddress", derive("fallback", name, version))
            addProperty("implementationAddress", derive("implementation", name, version))
            addProperty("index", 0)
            addProperty("isDeployed", "$chainId:$address" in deployed)
            addProperty("smartAccountAddress", address)
            addProperty("version", version)
            addProperty("name", name)
            credentialId(config)?.let { addProperty("passkeyCredentialId", it) }
        }
    }

    /** A native paymaster always; a gasless one only for calls that move no value; one token quote. */
    private fun feeQuotes(chainId: Long, config: JsonObject, calls: List<Call>): JsonObject {
        val native = issue(chainId, config, calls, "0x")
        val gasless = if (calls.all { BigInteger(it.value.removePrefix("0x"), 16).signum() == 0 }) {
            issue(chainId, config, calls, derive("gasless-paymaster", chainId.toString()))
        } else null
        val quote = TokenQuote(
            derive("token", chainId.toString()),
            (21000L * calls.size + 16L * calls.sumOf { it.data.length / 2 }).toString(),
            derive("token-paymaster", chainId.toString()),
            calls
        )
        tokenQuotes["$chainId:${address(config)}"] = quote
        return JsonObject().apply {
            add("verifyingPaymasterNative", native)
            gasless?.let { add("verifyingPaymasterGasless", it) }
            add("tokenPaymaster", JsonObject().apply {
                addProperty("tokenPaymasterAddress", quote.paymaster)
                add("feeQuotes", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("tokenAddress", quote.tokenAddress)
                        addProperty("fee", quote.fee)
                    })
                })
            })
        }
    }

    /**
     * From transactions, from the account's latest token quote and its paymaster address, or from
     * both: then the quote's token pays for the transactions given.
     */
    private fun createUserOp(chainId: Long, params: JsonArray): JsonObject {
        val config = params[0].asJsonObject
        val given = if (params[1].isJsonNull) null else calls(params[1])
        if (given != null && params.size() < 3) {
            return issue(chainId, config, given, derive("token-paymaster", chainId.toString()))
        }
        val feeQuote = params[2].asJsonObject
        val quote = tokenQuotes["$chainId:${address(config)}"]
        if (quote == null || quote.paymaster != params[3].asString ||
            quote.tokenAddress != feeQuote["tokenAddress"].asString || quote.fee != feeQuote["fee"].asString
        ) {
            throw RpcError(-32602, "unknown fee quote")
        }
        return issue(chainId, config, given ?: quote.calls, quote.paymaster + quote.tokenAddress.removePrefix("0x"))
    }

    /** Accepts a signed user operation that this service issued for the account's current nonce. */
    private fun sendUserOp(chainId: Long, config: JsonObject, userOp: JsonObject): JsonElement {
        // Only checks that a signature is present. Under ERC-4337 the account's validateUserOp
        // checks the signature against the user operation, but here any non-empty value passes.
        val signature = userOp["signature"]
        if (signature == null || signature.isJsonNull || signature.asString.removePrefix("0x").isEmpty()) {
            throw RpcError(-32602, "user operation is not signed")
        }
        val userOpHash = userOpHash(chainId, userOp)
        val sender = userOp["sender"].asString
        if (userOpHash !in issuedUserOps || sender != address(config)) {
            throw RpcError(-32602, "unknown user operation")
        }
        val key = "$chainId:$sender"
        if (BigInteger(userOp["nonce"].asString.removePrefix("0x"), 16).toLong() != (nonces[key] ?: 0L)) {
            throw RpcError(-32602, "invalid nonce")
        }
        nonces[key] = (nonces[key] ?: 0L) + 1
        deployed += key
        issuedUserOps -= userOpHash
        return JsonPrimitive(userOpHash)
    }

    private fun issue(chainId: Long, config: JsonObject, calls: List<Call>, paymasterAndData: String): JsonObject {
        if (calls.isEmpty()) throw RpcError(-32602, "no transactions")
        val sender = address(config)
        val key = "$chainId:$sender"
        val userOp = JsonObject().apply {
            addProperty("sender", sender)
            addProperty("nonce", "0x" + (nonces[key] ?: 0L).toString(16))
            addProperty(
                "initCode",
                if (key in deployed) "0x"
                else derive("factory", config["name"].asString, config["version"].asString) +
                    config["ownerAddress"].asString.removePrefix("0x")
            )
            addProperty("callData", "0x" + calls.joinToString("") {
                it.to.removePrefix("0x") + it.value.removePrefix("0x").padStart(64, '0') + it.data.removePrefix("0x")
            })
            addProperty("paymasterAndData", paymasterAndData)
        }
        val userOpHash = userOpHash(chainId, userOp)
        issuedUserOps += userOpHash
        return JsonObject().apply {
            add("userOp", userOp)
            addProperty("userOpHash", userOpHash)
        }
    }

    private fun calls(transactions: JsonElement): List<Call> = transactions.asJsonArray.map {
        val call = it.asJsonObject
        val to = call["to"]?.asString ?: throw RpcError(-32602, "transaction without to")
        if (!to.matches(Regex("0x[0-9a-fA-F]{40}"))) throw RpcError(-32602, "invalid address $to")
        Call(to, call["value"]?.asString ?: "0x0", call["data"]?.asString ?: "0x")
    }

    /**
     * SHA-256 over the chain id and five fields joined by "|", unlike ERC-4337's userOpHash, which
     * is keccak256 over the packed user operation, the entry point and the chain id.
     */
    private fun userOpHash(chainId: Long, userOp: JsonObject): String =
        hash(chainId.toString(), *listOf("sender", "nonce", "initCode", "callData", "paymasterAndData")
            .map { userOp[it].asString }.toTypedArray())

    private fun credentialId(config: JsonObject): String? {
        val passkey = config.getAsJsonObject("options")?.get("passkeyOption")
        return if (passkey == null || passkey.isJsonNull) null else passkey.asJsonObject["credentialId"]?.asString
    }

    private fun address(config: JsonObject): String = derive(
        "account", config["name"].asString, config["version"].asString,
        config["ownerAddress"].asString.lowercase(), credentialId(config) ?: ""
    )

    private fun derive(vararg parts: String): String = hash(*parts).substring(0, 42)

    private fun hash(vararg parts: String): String =
        "0x" + MessageDigest.getInstance("SHA-256").digest(parts.joinToString("|").toByteArray())
            .joinToString("") { "%02x".format(it) }

    private companion object {
        const val ENTRY_POINT = "0x5FF137D4b0FDCD49DcA30c7CF57E578a026d2789"
    }
}
