/*
 * Sends transactions through quickSendTransaction of BiconomyV2AAService in token, gasless and
 * native fee mode. The paymaster is either omitted or taken from rpcGetFeeQuotes. Each send must
 * give the callback a SignOutput holding a 32-byte hash, or the ErrorInfo expected. quickSend
 * turns the callback into a value, and TestWallet counts how often the library asks it to sign.
 * Each test has its own EOA because the service keeps accounts, nonces and quotes for the whole
 * run.
 */
package com.zendetor.erc4337

import com.zendetor.base.ParticleNetwork
import com.zendetor.base.data.ErrorInfo
import com.zendetor.base.data.PasskeyOptions
import com.zendetor.base.data.SignOutput
import com.zendetor.base.iaa.FeeModeGasless
import com.zendetor.base.iaa.FeeModeNative
import com.zendetor.base.iaa.FeeModeToken
import com.zendetor.erc4337.ParticleNetworkAA.initAAMode
import com.zendetor.erc4337.aa.BiconomyV2AAService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class QuickSendTest : LibraryTest() {

    private val service = BiconomyV2AAService

    private fun assertSent(answer: Any) {
        assertTrue("expected a user operation hash, got $answer", answer is SignOutput)
        // The hash is "0x" and 64 lowercase hex digits, the form of the service's SHA-256
        // userOpHash.
        assertTrue((answer as SignOutput).signature!!.matches(Regex("0x[0-9a-f]{64}")))
    }

    @Test
    fun tokenModeSignsAndSendsTheUserOperationOfTheTransactions() {
        ParticleNetwork.initAAMode(service)
        val wallet = TestWallet("0x0000000000000000000000000000000000000a01")
        // Two identical zero-value calls to the EOA itself.
        val transactions = listOf(transaction(wallet.eoaAddress()), transaction(wallet.eoaAddress()))
        // The token quote must be fetched first. The service builds a token-paid user operation
        // only from the latest quote it issued for that account and chain, with the same
        // paymaster, token and fee.
        val tokenPaymaster = idleMainUntilDone {
            service.rpcGetFeeQuotes(wallet.eoaAddress(), transactions, null, null).asResult().tokenPaymaster!!
        }
        val feeMode = FeeModeToken(tokenPaymaster.feeQuotes[0], tokenPaymaster.tokenPaymasterAddress)

        assertSent(quickSend { service.quickSendTransaction(transactions, feeMode, wallet, it, null, null) })
        // Both transactions go into one user operation, so there is one signature.
        assertEquals(1, wallet.signed)
        // Sending the first user operation marks the account deployed on chain 1.
        assertEquals(true, idleMainUntilDone { service.isDeploy(wallet.eoaAddress(), null) })

        // the passkey account is another account: its user operation is created for it too
        val passkey = PasskeyOptions("credential-a01")
        val passkeyPaymaster = idleMainUntilDone {
            // The passkey account's address includes the credential id, so it needs its own quote;
            // the EOA's quote would not match it.
            service.rpcGetFeeQuotes(wallet.eoaAddress(), transactions, null, passkey).asResult().tokenPaymaster!!
        }
        val passkeyFeeMode = FeeModeToken(passkeyPaymaster.feeQuotes[0], passkeyPaymaster.tokenPaymasterAddress)
        assertSent(quickSend { service.quickSendTransaction(transactions, passkeyFeeMode, wallet, it, null, passkey) })
    }

    @Test
    fun gaslessModeWithThePaymasterFetchedOrGiven() {
        ParticleNetwork.initAAMode(service)
        val wallet = TestWallet("0x0000000000000000000000000000000000000a02")
        val transaction = transaction(wallet.eoaAddress())

        // No paymaster is given here.
        assertSent(quickSend { service.quickSendTransaction(transaction, FeeModeGasless(), wallet, it, null, null) })

        val paymaster = idleMainUntilDone {
            service.rpcGetFeeQuotes(wallet.eoaAddress(), listOf(transaction), null, null).asResult().verifyingPaymasterGasless
        }
        // The quote was fetched after the first send, so it carries nonce 0x1, which the service
        // now expects.
        assertSent(quickSend { service.quickSendTransaction(transaction, FeeModeGasless(paymaster), wallet, it, null, null) })
        // One signature per send, so two.
        assertEquals(2, wallet.signed)
    }

    @Test
    fun nativeModeWithThePaymasterFetchedOrGiven() {
        ParticleNetwork.initAAMode(service)
        val wallet = TestWallet("0x0000000000000000000000000000000000000a03")
        // Native mode accepts a call that moves value, 0x2a wei here.
        val transactions = listOf(transaction(wallet.eoaAddress(), "0x2a"))

        assertSent(quickSend { service.quickSendTransaction(transactions, FeeModeNative(), wallet, it, null, null) })

        val paymaster = idleMainUntilDone {
            service.rpcGetFeeQuotes(wallet.eoaAddress(), transactions, null, null).asResult().verifyingPaymasterNative
        }
        assertSent(quickSend { service.quickSendTransaction(transactions, FeeModeNative(paymaster), wallet, it, null, null) })
    }

    @Test
    fun errorsReachTheCallback() {
        ParticleNetwork.initAAMode(service)
        val wallet = TestWallet("0x0000000000000000000000000000000000000a04")
        val transaction = transaction(wallet.eoaAddress())

        // An empty list fails with code 0 before anything is signed or sent.
        assertEquals(
            ErrorInfo("transactions is empty", 0),
            quickSend { service.quickSendTransaction(emptyList(), FeeModeNative(), wallet, it, null, null) }
        )
        // the service sponsors only calls that move no value
        assertEquals(
            ErrorInfo("Not support Gasless Mode", 500),
            quickSend {
                // With value 0x1 the service offers no gasless paymaster, and the library answers
                // code 500.
                service.quickSendTransaction(transaction(wallet.eoaAddress(), "0x1"), FeeModeGasless(), wallet, it, null, null)
            }
        )
        // createUserOp answers a JSON-RPC error for a call to a malformed address
        val anyQuote = idleMainUntilDone {
            // The quote comes from a valid transaction. The malformed target then fails when the
            // service reads the calls, and its -32602 error reaches the callback unchanged.
            service.rpcGetFeeQuotes(wallet.eoaAddress(), listOf(transaction), null, null).asResult().tokenPaymaster!!
        }
        assertEquals(
            ErrorInfo("invalid address 0x1234", -32602),
            quickSend {
                service.quickSendTransaction(
                    transaction("0x1234"), FeeModeToken(anyQuote.feeQuotes[0], anyQuote.tokenPaymasterAddress),
                    wallet, it, null, null
                )
            }
        )
        val refusal = ErrorInfo("user rejected", 4001)
        assertEquals(
            refusal,
            quickSend { service.quickSendTransaction(transaction, FeeModeNative(), TestWallet(wallet.eoaAddress(), refusal), it, null, null) }
        )
        // a transaction that is not hex fails on the way, before anything is sent
        val broken = quickSend { service.quickSendTransaction("0xzz", FeeModeNative(), wallet, it, null, null) }
        assertEquals(500, (broken as ErrorInfo).code)
        // None of the four failures above that used wallet got as far as asking it to sign.
        assertEquals(0, wallet.signed)
    }
}
