/*
 * Defines the stored form of a smart account, which is also a SmartAccountInfo and can travel in
 * Android parcels. Rows are keyed by EOA address, account address and chain together.
 */
package com.zendetor.erc4337.infrastructure.db.table

import android.os.Parcelable

import androidx.annotation.Keep
import androidx.room.Entity

import com.zendetor.base.model.SmartAccountInfo

import kotlinx.android.parcel.Parcelize

/**
 * Key text compares exactly, so one address saved as "0xAb" and "0xab" makes two rows that upper()
 * queries both match.
 */
@Keep
@Parcelize
@Entity(
    tableName = "smart_account_info", primaryKeys = ["eoaAddress", "smartAccountAddress", "chainId"]
)
/**
 * All thirteen values pass unchanged to SmartAccountInfo, including chainId, which is not
 * overridden.
 */
data class SmartAccountInfoTable(
    val chainId: Long,
    override val createdAt: Long,
    override val entryPointAddress: String,
    override val eoaAddress: String,
    override val factoryAddress: String,
    override val fallBackHandlerAddress: String,
    override val implementationAddress: String,
    override val index: Int,
    override val isDeployed: Boolean,
    override val owner: String,
    override val smartAccountAddress: String,
    override val updatedAt: Long,
    override val version: String
) : SmartAccountInfo(
    chainId,
    createdAt,
    entryPointAddress,
    eoaAddress,
    factoryAddress,
    fallBackHandlerAddress,
    implementationAddress,
    index,
    isDeployed,
    owner,
    smartAccountAddress,
    updatedAt,
    version
), Parcelable
