/*
 * Each constant's value holds the JSON-RPC method name sent in request bodies. @Keep stops code
 * shrinking from renaming or removing the constants.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep

@Keep
enum class BiconomyReqBodyMethod(var value: String) {
    particleBiconomyGetSmartAccount("particle_aa_getSmartAccount"),
    particleAAGetFeeQuotes("particle_aa_getFeeQuotes"),
    particleAAcreateUserOp("particle_aa_createUserOp"),
    particleAASendUserOp("particle_aa_sendUserOp"),
    particleAAGetSmartAccountSignature("particle_aa_getSmartAccountSignature")
}
