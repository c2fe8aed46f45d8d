/*
 * Room builds this DAO for the smart_account_info_new table. Rows are saved with
 * replace-on-conflict inserts and found by owner address, passkey credential id or smart account
 * address, mostly narrowed by chain id, name and version. Every address and credential match wraps
 * both sides in upper(), so letter case doesn't matter.
 */
package com.zendetor.erc4337.infrastructure.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zendetor.erc4337.infrastructure.db.table.SmartAccountInfoTable

@Dao
interface SmartAccountInfoDao {
    /**
     * A row whose five key columns (eoaAddress, smartAccountAddress, chainId, name, version) equal
     * an existing row's overwrites that row instead of failing, so saving an account again updates
     * its other fields.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSmartAccountInfos(wallet: List<SmartAccountInfoTable>)

    /**
     * Same replace rule as the list form, applied to one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSmartAccountInfo(wallet: SmartAccountInfoTable)

    /**
     * This filters on eoaAddress alone, so an owner with accounts on several chains or versions
     * matches several rows; Room then returns the first row it reads, or null when none match.
     */
    @Query("SELECT smartAccountAddress FROM smart_account_info_new WHERE upper(eoaAddress) = upper(:eoaAddress) ")
    fun getSmartAddress(eoaAddress: String): String?

    @Query("SELECT smartAccountAddress FROM smart_account_info_new WHERE upper(eoaAddress) = upper(:eoaAddress) and chainId=:chainId and name=:apiName and version=:version")
    fun getSmartAddressNew(eoaAddress: String, apiName: String, chainId: Long, version: String): String?

    @Query("SELECT smartAccountAddress FROM smart_account_info_new WHERE upper(passkeyCredentialId) = upper(:rawId) and chainId=:chainId and name=:apiName and version=:version")
    fun getSmartAddressNewPasskey(rawId: String, apiName: String, chainId: Long, version: String): String?

    @Query("SELECT * FROM smart_account_info_new WHERE upper(eoaAddress) = upper(:eoaAddress) and chainId=:chainId and name=:apiName and version=:version")
    fun getSmartAccount(eoaAddress: String, apiName: String, chainId: Long, version: String): SmartAccountInfoTable?

    @Query("SELECT * FROM smart_account_info_new WHERE upper(eoaAddress) = upper(:eoaAddress) and chainId=:chainId and name=:apiName and version=:version and passkeyCredentialId=:rawId")
    fun getSmartAccountWithRawId(
        eoaAddress: String,
        apiName: String,
        chainId: Long,
        version: String,
        rawId: String
    ): SmartAccountInfoTable?


    @Query("SELECT * FROM smart_account_info_new WHERE upper(smartAccountAddress) = upper(:aaAddress) and chainId=:chainId and name=:apiName and version=:version")
    fun getSmartAccountByAAAddress(
        aaAddress: String,
        apiName: String,
        chainId: Long,
        version: String
    ): SmartAccountInfoTable?

    @Query("DELETE FROM smart_account_info_new where upper(smartAccountAddress) = upper(:aaAddress)")
    fun deleteByAAAddress(aaAddress: String)
}
