/*
 * Declares the Room database with a single table of smart account rows, keeping its file name and
 * schema version as constants.
 */
package com.zendetor.erc4337.infrastructure.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.zendetor.erc4337.infrastructure.db.dao.SmartAccountInfoDao
import com.zendetor.erc4337.infrastructure.db.table.SmartAccountInfoTable

/**
 * The builder has no migrations, so raising DATABASE_VERSION makes Room fail when it opens the old
 * file.
 */
@Database(entities = [SmartAccountInfoTable::class], version = PNDatabase.DATABASE_VERSION, exportSchema = false)
abstract class PNDatabase : RoomDatabase() {

    companion object {
        /**
         * database version
         */
        const val DATABASE_VERSION = 1

        /**
         * database name
         */
        const val DATABASE_NAME = "pn_biconomy.db"
    }

    abstract fun smartAccountInfoDao(): SmartAccountInfoDao
}
