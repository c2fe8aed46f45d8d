/*
 * Calls the rpc methods of BiconomyV2AAService directly under runBlocking and checks each answer
 * against what the service computes. It asks for one account per EOA, and a gasless quote only for
 * calls that move no value. User operations are built from transactions, from a token quote, or
 * from both. A send succeeds only for a signed user operation, and only once. Signatures depend on
 * the message given.
 */
package com.zendetor.erc4337

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.PasskeyVerifyData
import com.zendetor.base.iaa.FeeModeToken
import com.zendetor.erc4337.ParticleNetworkAA.initAAMode
import com.zendetor.erc4337.aa.BiconomyV2AAProvider
import com.zendetor.erc4337.aa.BiconomyV2AAService
import com.zendetor.erc4337.aa.SimpleV2AAProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RpcTest : LibraryTest() {

    private val service = BiconomyV2AAService

    @Test
    fun rpcGetSmartAccountAnswersOneAccountPerEoa() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoa = "0x0000000000000000000000000000000000000f01"

        // With no chain id given, the answer is for the current chain, Ethereum (1).
        val accounts = service.rpcGetSmartAccount(listOf(eoa), null, null, null).asResult()

        assertEquals(1, accounts.size)
        assertEquals(eoa, accounts[0].owner)
        assertEquals(1L, accounts[0].chainId)
        assertEquals("BICONOMY", accounts[0].name)

        // the providers are kept by the chain asked for: Holesky is listed by Simple 2.0.0 alone
        val holesky = service.rpcGetSmartAccount(listOf(eoa), 17000L, listOf(BiconomyV2AAProvider, SimpleV2AAProvider), null)
        assertEquals(listOf("SIMPLE"), holesky.asResult().map { it.name })
    }

    @Test
    fun rpcGetFeeQuotesOffersGaslessOnlyForCallsWithoutValue() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoa = "0x0000000000000000000000000000000000000f02"
        val sender = service.rpcGetSmartAccount(listOf(eoa), null, null, null).asResult()[0].smartAccountAddress

        val free = service.rpcGetFeeQuotes(eoa, listOf(transaction(eoa)), null, null).asResult()
        // Both paymaster options build their user operation for the account's own address.
        assertEquals(sender, free.verifyingPaymasterNative!!.userOp.sender)
        assertEquals(sender, free.verifyingPaymasterGasless!!.userOp.sender)
        assertEquals(1, free.tokenPaymaster!!.feeQuotes.size)

        val paying = service.rpcGetFeeQuotes(eoa, listOf(transaction(eoa, "0x10")), null, null).asResult()
        // Value 0x10 is not zero, so the answer has no gasless paymaster.
        assertNull(paying.verifyingPaymasterGasless)
    }

    @Test
    fun rpcCreateUserOpFromTransactionsOrFromATokenQuote() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoa = "0x0000000000000000000000000000000000000f03"
        val transactions = listOf(transaction(eoa), transaction("0x0000000000000000000000000000000000000f99"))

        val fromTransactions = service.rpcCreateUserOp(eoa, transactions, null, null, null)!!.asResult()
        // The service joins each call's target without "0x", then its padded value and data, so
        // the second target appears in callData.
        assertTrue(fromTransactions.userOp.callData.contains("0000000000000000000000000000000000000f99"))

        val tokenPaymaster = service.rpcGetFeeQuotes(eoa, transactions, null, null).asResult().tokenPaymaster!!
        val feeMode = FeeModeToken(tokenPaymaster.feeQuotes[0], tokenPaymaster.tokenPaymasterAddress)
        // With only a quote, the service reuses the calls the quote was made for. That gives the
        // same callData, and paymasterAndData is the token paymaster address followed by the token
        // address.
        val fromQuote = service.rpcCreateUserOp(eoa, null, feeMode, null, null)!!.asResult()
        assertTrue(fromQuote.userOp.paymasterAndData.startsWith(tokenPaymaster.tokenPaymasterAddress))
        assertEquals(fromTransactions.userOp.callData, fromQuote.userOp.callData)

        // transactions with a token quote: the quote's token pays
        val both = service.rpcCreateUserOp(eoa, transactions, feeMode, null, null)!!.asResult()
        // Given both, the transactions are kept, but the quote's token still pays.
        assertEquals(fromQuote.userOp.paymasterAndData, both.userOp.paymasterAndData)
    }

    @Test
    fun rpcSendUserOpAnswersTheHashOrAJsonRpcError() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoa = "0x0000000000000000000000000000000000000f04"
        val created = service.rpcCreateUserOp(eoa, listOf(transaction(eoa)), null, null, null)!!.asResult()

        val unsigned = service.rpcSendUserOp(eoa, created.userOp, null, null)!!
        assertFalse(unsigned.isSuccess)
        // A user operation without a signature is refused with -32602.
        assertEquals(-32602, unsigned.error!!.code)

        // The service only checks that the signature is non-empty, so 65 bytes of 0x22 pass.
        created.userOp.signature = "0x" + "22".repeat(65)
        val sent = service.rpcSendUserOp(eoa, created.userOp, null, null)!!
        // The hash does not cover the signature, so the sent hash equals the one from
        // rpcCreateUserOp.
        assertEquals(created.userOpHash, sent.result)

        val again = service.rpcSendUserOp(eoa, created.userOp, null, null)!!
        // A successful send removes the issued hash, so the same user operation is unknown the
        // second time.
        assertEquals("unknown user operation", again.errorDetail)
    }

    @Test
    fun rpcGetSmartAccountSignatureDependsOnTheSignatureGiven() = runBlocking {
        ParticleNetwork.initAAMode(service)
        val eoa = "0x0000000000000000000000000000000000000f05"

        val first = service.rpcGetSmartAccountSignature(eoa, "0x01", PasskeyVerifyData(), null, null)!!.asResult()
        val second = service.rpcGetSmartAccountSignature(eoa, "0x02", PasskeyVerifyData(), null, null)!!.asResult()

        assertTrue(first.startsWith("0x"))
        // The service hashes the account address together with the message, so "0x01" and "0x02"
        // give different signatures.
        assertNotEquals(first, second)
    }
}
