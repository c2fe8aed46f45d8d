/*
 * Room schema migrations for the smart-account table, which Room applies in version order. Step
 * 1→2 copies every row into a new table whose primary key adds name and version, tags the existing
 * rows with the name BICONOMY, then drops the old table. Step 2→3 adds two passkey columns to that
 * new table, so every later step must target the _new table name.
 */
package com.zendetor.erc4337.infrastructure.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DBMIGRATIONScripts {
    val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The composite key lets the same EOA, account and chain hold one row for each name
            // and version pair.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `smart_account_info_new` (`chainId` INTEGER NOT " +
                        "NULL, " +
                        "`createdAt` INTEGER NOT NULL, " +
                        "`entryPointAddress` TEXT NOT NULL, " +
                        "`eoaAddress` TEXT NOT NULL, " +
                        "`factoryAddress` TEXT NOT NULL, " +
                        "`fallBackHandlerAddress` TEXT NOT NULL, " +
                        "`implementationAddress` TEXT NOT NULL, " +
                        "`index` INTEGER NOT NULL, " +
                        "`isDeployed` INTEGER NOT NULL, " +
                        "`owner` TEXT NOT NULL, " +
                        "`smartAccountAddress` TEXT NOT NULL, " +
                        "`updatedAt` INTEGER NOT NULL, " +
                        "`version` TEXT NOT NULL, " +
                        "`name` TEXT NOT NULL, " +
                        "PRIMARY KEY(`eoaAddress`, `smartAccountAddress`, `chainId`, `name`, " +
                        "`version`))"
                )
            // Columns are copied by position, so this SELECT list must keep the same order as the
            // CREATE column list above; the literal fills the added name column.
            database.execSQL(
                "INSERT INTO `smart_account_info_new` " +
                        "SELECT " +
                        "`chainId`, " +
                        "`createdAt`, " +
                        "`entryPointAddress`, " +
                        "`eoaAddress`, " +
                        "`factoryAddress`, " +
                        "`fallBackHandlerAddress`, " +
                        "`implementationAddress`, " +
                        "`index`, " +
                        "`isDeployed`, " +
                        "`owner`, " +
                        "`smartAccountAddress`, " +
                        "`updatedAt`, " +
                        "`version`, " +
                        "'BICONOMY' AS `name` " +
                        "FROM `smart_account_info`"
                )

            // The drop runs only after the copy, so no rows are lost.
            database.execSQL("DROP TABLE `smart_account_info`")
        }
    }

    val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Add new column without dropping/recreating the entire table
            database.execSQL(
                "ALTER TABLE smart_account_info_new ADD COLUMN passkeyCredentialId TEXT"
            )
            // Both columns are TEXT without NOT NULL, so existing rows get NULL and need no
            // default.
            database.execSQL(
                "ALTER TABLE smart_account_info_new ADD COLUMN passkeyPublicKey TEXT"
            )
        }
    }
}
