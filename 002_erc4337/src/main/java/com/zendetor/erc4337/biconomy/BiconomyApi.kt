/*
 * Declares Retrofit suspend calls that each POST a JSON-RPC request body to the same /evm-chain
 * path, so the method named inside the body, not the URL, picks the operation. The calls differ
 * only in how the response result is typed: smart account list, fee quotes, a plain string, or a
 * paymaster token.
 */
package com.zendetor.erc4337.biconomy

import com.zendetor.base.data.FeeQuotesResult
import com.zendetor.base.data.VerifyingPaymasterToken
import com.zendetor.base.model.JsonRpcRequest
import com.zendetor.base.model.JsonRpcResponse
import com.zendetor.base.model.SmartAccountInfo
import retrofit2.http.Body
import retrofit2.http.POST

internal interface BiconomyApi {

    @POST("/evm-chain")
    suspend fun particleBiconomyGetSmartAccount(
        @Body
        body: JsonRpcRequest
    ): JsonRpcResponse<List<SmartAccountInfo>>

    @POST("/evm-chain")
    suspend fun particleBiconomyGetFeeQuotes(
        @Body
        body: JsonRpcRequest
    ): JsonRpcResponse<FeeQuotesResult>

    @POST("/evm-chain")
    suspend fun particleSendUserOp(
        @Body
        body: JsonRpcRequest
    ): JsonRpcResponse<String>

    @POST("/evm-chain")
    suspend fun particleCreateUserOp(
        @Body
        body: JsonRpcRequest
    ): JsonRpcResponse<VerifyingPaymasterToken>
}
