/*
 * Pairs each constant with a JSON-RPC method string held in value; the constant names do not match
 * these strings.
 */
package com.zendetor.erc4337.biconomy

import androidx.annotation.Keep

@Keep
internal enum class BiconomyReqBodyMethod(var value: String) {
    particleBiconomyGetSmartAccount("particle_aa_getSmartAccount"),
    particleAAGetFeeQuotes("particle_aa_getFeeQuotes"),
    particleAAcreateUserOp("particle_aa_createUserOp"),
    particleAASendUserOp("particle_aa_sendUserOp"),
}
