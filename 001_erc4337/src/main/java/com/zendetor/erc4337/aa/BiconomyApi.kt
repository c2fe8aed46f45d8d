/*
 * Retrofit interface that posts JSON-RPC requests to a single /evm-chain path. Because every call
 * shares that path, the method named inside the request body decides the operation, not the
 * function invoked. The body's method must therefore match the declared response type.
 */
package com.zendetor.erc4337.aa

import com.zendetor.base.data.FeeQuotesResult
import com.zendetor.base.data.VerifyingPaymasterToken
import com.zendetor.base.model.JsonRpcRequest
import com.zendetor.base.model.JsonRpcResponse
import com.zendetor.base.model.SmartAccountInfo
import retrofit2.http.Body
import retrofit2.http.POST

interface BiconomyApi {

    @POST("/evm-chain")
    suspend fun particleBiconomyGetSmartAccount(@Body body: JsonRpcRequest): JsonRpcResponse<List<SmartAccountInfo>>

    @POST("/evm-chain")
    suspend fun particleBiconomyGetFeeQuotes(@Body body: JsonRpcRequest): JsonRpcResponse<FeeQuotesResult>

    @POST("/evm-chain")
    suspend fun particleSendUserOp(@Body body: JsonRpcRequest): JsonRpcResponse<String>

    @POST("/evm-chain")
    suspend fun particleAAGetSmartAccountSignature(@Body body: JsonRpcRequest): JsonRpcResponse<String>

    @POST("/evm-chain")
    suspend fun particleCreateUserOp(@Body body: JsonRpcRequest): JsonRpcResponse<VerifyingPaymasterToken>
}
