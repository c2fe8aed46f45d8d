/*
 * Builds the app-wide Room database when the object is first used, registering both migrations and
 * allowing main-thread queries.
 */
package com.zendetor.erc4337.infrastructure.db

import androidx.room.Room

import com.blankj.utilcode.util.Utils

object DBMananger {
    var database: PNDatabase = Room.databaseBuilder(
        Utils.getApp(),
        PNDatabase::class.java, PNDatabase.DATABASE_NAME
    )
        .addMigrations(DBMIGRATIONScripts.MIGRATION_1_2)
        .addMigrations(DBMIGRATIONScripts.MIGRATION_2_3)
        .allowMainThreadQueries()
        .build()

}
