/*
 * Immutable account description: name, version, owner address and optional extra options.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep

@Keep
data class AccountConfig(
    val name: String,
    val version: String,
    val ownerAddress: String,
    val options: AccountConfigOptions? = null
)
