/*
 * Singleton BaseAAService whose getIAAProvider always returns SimpleV1AAProvider.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider

@Keep
object SimpleV1AAService : BaseAAService {
    override fun getIAAProvider(): IAAProvider = SimpleV1AAProvider
}
