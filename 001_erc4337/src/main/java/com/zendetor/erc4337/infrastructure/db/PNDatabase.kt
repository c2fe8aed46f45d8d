/*
 * Room database declaration with one entity table and its DAO; the version constant must match the
 * newest migration target.
 */
package com.zendetor.erc4337.infrastructure.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.zendetor.erc4337.infrastructure.db.dao.SmartAccountInfoDao
import com.zendetor.erc4337.infrastructure.db.table.SmartAccountInfoTable

@Database(entities = [SmartAccountInfoTable::class], version = PNDatabase.DATABASE_VERSION, exportSchema = false)
abstract class PNDatabase : RoomDatabase() {
    //增加数据表后记得在这里添加相应的Dao
    abstract fun smartAccountInfoDao(): SmartAccountInfoDao

    companion object {
        //在Database中添加新表之后注意数据库版本加1
        const val DATABASE_VERSION = 3
        const val DATABASE_NAME = "pn_biconomy.db"

    }
}
