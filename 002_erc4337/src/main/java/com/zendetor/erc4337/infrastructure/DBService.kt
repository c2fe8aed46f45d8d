/*
 * Exposes the smart account DAO, opening the shared Room database when this object first loads.
 */
package com.zendetor.erc4337.infrastructure

import com.zendetor.erc4337.infrastructure.db.DBMananger
import com.zendetor.erc4337.infrastructure.db.dao.SmartAccountInfoDao

object DBService {

    // smart account
    val smartAccountInfoDao: SmartAccountInfoDao = DBMananger.database.smartAccountInfoDao()

}
