/*
 * Builds one Room database from the ParticleNetwork context on first use, and lets its queries run
 * on the main thread.
 */
package com.zendetor.erc4337.infrastructure.db

import androidx.room.Room

import com.zendetor.base.ParticleNetwork

object DBMananger {

    /**
     * global database
     */
    public var database: PNDatabase = Room.databaseBuilder(
        ParticleNetwork.context,
        PNDatabase::class.java, PNDatabase.DATABASE_NAME
    )
        .allowMainThreadQueries()
        .build()


}
