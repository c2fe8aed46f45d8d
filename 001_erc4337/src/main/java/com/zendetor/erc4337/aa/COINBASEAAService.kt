/*
 * Returns COINBASEAAProvider as the IAAProvider behind this BaseAAService singleton object.
 */
package com.zendetor.erc4337.aa

import androidx.annotation.Keep
import com.zendetor.base.iaa.IAAProvider

@Keep
object COINBASEAAService : BaseAAService {

    override fun getIAAProvider(): IAAProvider {
        return COINBASEAAProvider
    }

}
