/*
 * Extension ignoring its IAAProvider receiver; each call returns a new fixed list of six
 * providers.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep

import com.zendetor.base.iaa.IAAProvider

@Keep
fun IAAProvider.getProviders(): List<IAAProvider> {
    return listOf(
        BiconomyV1AAProvider,
        BiconomyV2AAProvider,
        SimpleV1AAProvider,
        CyberConnectAAProvider,
        LightAAProvider,
        COINBASEAAProvider
    )
}
