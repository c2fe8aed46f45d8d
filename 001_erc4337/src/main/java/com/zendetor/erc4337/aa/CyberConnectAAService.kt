/*
 * Hands out CyberConnectAAProvider to callers that reach providers through BaseAAService.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider

@Keep
object CyberConnectAAService : BaseAAService {
    override fun getIAAProvider(): IAAProvider = CyberConnectAAProvider
}
