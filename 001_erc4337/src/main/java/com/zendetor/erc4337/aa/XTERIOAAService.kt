/*
 * Kept singleton service that returns XTERIOAAProvider as its IAAProvider.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep

import com.zendetor.base.iaa.IAAProvider

@Keep
object XTERIOAAService: BaseAAService {
    override fun getIAAProvider(): IAAProvider = XTERIOAAProvider
}
