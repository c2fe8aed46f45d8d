/*
 * Binds BaseAAService to SimpleV2AAProvider so the service reports that provider's settings.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider

@Keep
object SimpleV2AAService : BaseAAService {
    override fun getIAAProvider(): IAAProvider = SimpleV2AAProvider
}
