/*
 * Per-account settings holding a single nullable PasskeyOptions value.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.data.PasskeyOptions

@Keep
data class AccountConfigOptions(
    val passkeyOption: PasskeyOptions?,
)
