/*
 * Exposes BiconomyV1AAProvider through BaseAAService by returning that singleton from
 * getIAAProvider.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider

@Keep
object BiconomyV1AAService : BaseAAService {
    override fun getIAAProvider(): IAAProvider = BiconomyV1AAProvider
}
