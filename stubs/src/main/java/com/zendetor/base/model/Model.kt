// Stand-in for the base SDK's models (module com.zendetor.base): JSON-RPC 2.0 bodies, the smart
// account, and the EVM transactions that the wallet writes as "0x"-prefixed hex of their JSON.
package com.zendetor.base.model

import com.google.gson.annotations.SerializedName
import com.zendetor.base.utils.HexUtils
import com.zendetor.base.utils.json2Map

class JsonRpcRequest(
    @SerializedName("chainId") val chain_id: Long,
    @SerializedName("id") val uuid: String,
    @SerializedName("jsonrpc") val version: String,
    val method: String,
    val params: List<Any?>
)

class JsonRpcError(val code: Int, val message: String)

class JsonRpcResponse<T>(val result: T?, val error: JsonRpcError?) {
    val isSuccess: Boolean
        get() = error == null

    val errorDetail: String
        get() = error?.message ?: ""

    fun asResult(): T = result ?: throw IllegalStateException(errorDetail)
}

open class SmartAccountInfo(
    open val chainId: Long,
    createdAt: Long,
    open val entryPointAddress: String,
    open val eoaAddress: String,
    open val factoryAddress: String?,
    open val fallBackHandlerAddress: String?,
    open val implementationAddress: String?,
    open val index: Int,
    open val isDeployed: Boolean,
    open val owner: String,
    open val smartAccountAddress: String,
    updatedAt: Long,
    open val version: String,
    open val name: String,
    open val passkeyPublicKey: String?,
    open val passkeyCredentialId: String?
)

abstract class EVMTransaction(private val to: String?, private val value: String?, private val data: String?) {
    fun getTo(): String? = to
    fun getValue(): String? = value
    fun getData(): String? = data
}

class LegacyTransactionData(to: String?, value: String?, data: String?) : EVMTransaction(to, value, data)

class EIP1559TransactionData(to: String?, value: String?, data: String?) : EVMTransaction(to, value, data)

object EVMTransactionUtil {
    /** Type "0x2" is an EIP-1559 transaction; any other is legacy. */
    fun decodeTransaction(transaction: String): EVMTransaction {
        val fields = HexUtils.decodeWithPrefix(transaction).json2Map()
        val to = fields["to"] as String?
        val value = fields["value"] as String?
        val data = fields["data"] as String?
        return if (fields["type"] == "0x2") EIP1559TransactionData(to, value, data)
        else LegacyTransactionData(to, value, data)
    }
}
