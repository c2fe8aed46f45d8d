/*
 * Defines the Room row for a smart account, which the DAO's inserts and queries read and write.
 * The class carries each field of SmartAccountInfo, passes each one to the base constructor, and
 * gets its Parcelable code from @Parcelize, built from the constructor properties.
 */
package com.zendetor.erc4337.infrastructure.db.table

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import com.zendetor.base.model.SmartAccountInfo
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
@Entity(
    tableName = "smart_account_info_new",
    primaryKeys = ["eoaAddress", "smartAccountAddress", "chainId", "name", "version"]
)
/**
 * The key spans five columns, so one owner and smart account can be stored once for each chain,
 * name and version. The passkey fields are nullable and outside the key, so accounts without a
 * passkey still fit.
 */
data class SmartAccountInfoTable(
    override val chainId: Long,
    val createdAt: Long,
    override val entryPointAddress: String,
    override val eoaAddress: String,
    override val factoryAddress: String,
    override val fallBackHandlerAddress: String,
    override val implementationAddress: String,
    override val index: Int,
    override val isDeployed: Boolean,
    override val owner: String,
    override val smartAccountAddress: String,
    val updatedAt: Long,
    override val version: String,
    override val name: String,
    override val passkeyPublicKey: String?,
    override val passkeyCredentialId: String?,
) : SmartAccountInfo(
    chainId = chainId,
    createdAt = createdAt,
    entryPointAddress = entryPointAddress,
    eoaAddress = eoaAddress,
    factoryAddress = factoryAddress,
    fallBackHandlerAddress = fallBackHandlerAddress,
    implementationAddress = implementationAddress,
    index = index,
    isDeployed = isDeployed,
    owner = owner,
    smartAccountAddress = smartAccountAddress,
    updatedAt = updatedAt,
    version = version,
    name = name,
    passkeyPublicKey = passkeyPublicKey,
    passkeyCredentialId = passkeyCredentialId,
), Parcelable {
    companion object
}
