/*
 * Exposes SimpleAAProvider as the provider behind a singleton BaseAAService.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep

import com.zendetor.base.iaa.IAAProvider

@Keep
object SimpleAAService : BaseAAService {

    override fun getIAAProvider(): IAAProvider {
        return SimpleAAProvider
    }

}
