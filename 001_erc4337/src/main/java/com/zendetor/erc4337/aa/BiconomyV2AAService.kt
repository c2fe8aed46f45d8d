/*
 * Returns BiconomyV2AAProvider as the IAAProvider behind this BaseAAService singleton object.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider

@Keep
object BiconomyV2AAService : BaseAAService {
    override fun getIAAProvider(): IAAProvider {
        return BiconomyV2AAProvider
    }
}
