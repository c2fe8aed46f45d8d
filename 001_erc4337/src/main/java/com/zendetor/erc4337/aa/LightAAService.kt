/*
 * Singleton BaseAAService whose getIAAProvider always returns LightAAProvider.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider

@Keep
object LightAAService : BaseAAService {
    override fun getIAAProvider(): IAAProvider = LightAAProvider
}
