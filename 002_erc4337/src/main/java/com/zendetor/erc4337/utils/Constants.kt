/*
 * Holds the preference keys used by the ERC-4337 utilities.
 */
package com.zendetor.erc4337.utils

object Constants {
    val KEY_ENABLE4337 = "pn_enable4337"
    val KEY_4337_VERSION = "pn_4337_version"

    val KEY_4337_APIKEYS = "pn_4337_apikeys"
}
