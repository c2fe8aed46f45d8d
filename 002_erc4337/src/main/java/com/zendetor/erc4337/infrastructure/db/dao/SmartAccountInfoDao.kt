/*
 * Writes and reads smart account rows; inserts overwrite rows with the same key, and lookups match
 * EOA addresses in any letter case.
 */
package com.zendetor.erc4337.infrastructure.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.zendetor.erc4337.infrastructure.db.table.SmartAccountInfoTable

/**
 * getSmartAddress ignores chainId, so when an EOA has rows on several chains it returns one of
 * them with no set order.
 */
@Dao
interface SmartAccountInfoDao {

    // Insert

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSmartAccountInfo(wallet: SmartAccountInfoTable)

    /**
     * Each item replaces any row with its key; an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSmartAccountInfos(wallet: List<SmartAccountInfoTable>)

    // Query

    @Query("SELECT * FROM smart_account_info WHERE upper(eoaAddress) = upper(:eoaAddress) and chainId=:chainId")
    fun getSmartAccountInfoByEoaAddress(eoaAddress: String, chainId: Long): SmartAccountInfoTable?

    @Query("SELECT smartAccountAddress FROM smart_account_info WHERE upper(eoaAddress) = upper(:eoaAddress) ")
    fun getSmartAddress(eoaAddress: String): String?

}
