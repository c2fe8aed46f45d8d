/*
 * Checks the Room database that holds smart account rows. A fresh database stores an account and
 * finds it again, and files written at schema versions 1 and 2 open at version 3 with their rows
 * intact. Each test uses its own file name under the app's database path. It opens that file with
 * both migrations, reads through smartAccountInfoDao and closes it. Old files are built with raw
 * SQLite from one shared column list, so the two older schemas differ only in table name, key and
 * the extra name column.
 */
package com.zendetor.erc4337

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.zendetor.erc4337.infrastructure.db.DBMIGRATIONScripts
import com.zendetor.erc4337.infrastructure.db.PNDatabase
import com.zendetor.erc4337.infrastructure.db.table.SmartAccountInfoTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DatabaseTest : LibraryTest() {

    /**
     * The INSERT in writeOldFile fills these columns by position, so adding or reordering one here
     * must be matched there. For example, chainId gets 1, isDeployed gets 1 and version gets
     * '1.0.0'.
     */
    private val columns = "`chainId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `entryPointAddress` TEXT NOT NULL, " +
        "`eoaAddress` TEXT NOT NULL, `factoryAddress` TEXT NOT NULL, `fallBackHandlerAddress` TEXT NOT NULL, " +
        "`implementationAddress` TEXT NOT NULL, `index` INTEGER NOT NULL, `isDeployed` INTEGER NOT NULL, " +
        "`owner` TEXT NOT NULL, `smartAccountAddress` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `version` TEXT NOT NULL"

    /** As DBMananger builds the library's database, under a name of the test's own. */
    private fun open(name: String): PNDatabase =
        Room.databaseBuilder(RuntimeEnvironment.getApplication(), PNDatabase::class.java, name)
            .addMigrations(DBMIGRATIONScripts.MIGRATION_1_2)
            .addMigrations(DBMIGRATIONScripts.MIGRATION_2_3)
            .allowMainThreadQueries()
            .build()

    /** A file an earlier version wrote: [version], its table and two accounts on chain 1. */
    private fun writeOldFile(name: String, version: Int, table: String, extraColumns: String, extraValues: String) {
        val file = RuntimeEnvironment.getApplication().getDatabasePath(name)
        // A fresh Robolectric application may not have its databases folder yet, and SQLite does
        // not create folders.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `$table` ($columns$extraColumns)")
            listOf("0x00000000000000000000000000000000000000e1", "0x00000000000000000000000000000000000000e2").forEach {
                // The address is bound to both eoaAddress and owner. smartAccountAddress is "0xaa"
                // plus the address's last two characters, so ...e1 gives "0xaae1".
                db.execSQL(
                    "INSERT INTO `$table` VALUES (1, 0, '0xentry', ?, '0xfactory', '0xfallback', '0ximpl', 0, 1, ?, ?, 0, '1.0.0'$extraValues)",
                    arrayOf(it, it, "0xaa" + it.takeLast(2))
                )
            }
            // This sets SQLite's user_version, which Room compares with its own schema version. A
            // version-1 file then runs MIGRATION_1_2 and MIGRATION_2_3; a version-2 file runs only
            // the second.
            db.version = version
        }
    }

    private fun assertBothAccountsRead(database: PNDatabase) {
        val dao = database.smartAccountInfoDao()
        listOf("e1", "e2").forEach {
            // The version-1 table has no name column, so this lookup by "BICONOMY" passes only if
            // migration gives old rows that name.
            val account = dao.getSmartAccount("0x00000000000000000000000000000000000000" + it, "BICONOMY", 1L, "1.0.0")!!
            assertEquals("0xaa$it", account.smartAccountAddress)
            assertEquals(true, account.isDeployed)
            // Neither old schema has a passkey column, so migrated rows must read back with no
            // credential.
            assertNull(account.passkeyCredentialId)
        }
        database.close()
    }

    @Test
    fun aFreshDatabaseStoresAndReadsAnAccount() {
        val database = open("fresh.db")
        val dao = database.smartAccountInfoDao()
        dao.addSmartAccountInfo(
            SmartAccountInfoTable(
                1L, 0L, "0xentry", "0xAbC", "0xfactory", "0xfallback", "0ximpl", 0, false, "0xAbC",
                "0xaa01", 0L, "2.0.0", "BICONOMY", "0xkey", "credential"
            )
        )

        // The row was stored with "0xAbC" and is found by "0xabc", so the EOA lookup must match
        // regardless of case.
        assertEquals("0xaa01", dao.getSmartAccount("0xabc", "BICONOMY", 1L, "2.0.0")?.smartAccountAddress)
        // The passkey lookup likewise finds "credential" when given "CREDENTIAL".
        assertEquals("0xaa01", dao.getSmartAddressNewPasskey("CREDENTIAL", "BICONOMY", 1L, "2.0.0"))
        database.close()
    }

    @Test
    fun aVersion1FileOpensAtVersion3() {
        // Version 1 used table smart_account_info, keyed by EOA, smart account and chain.
        writeOldFile("v1.db", 1, "smart_account_info", ", PRIMARY KEY(`eoaAddress`, `smartAccountAddress`, `chainId`)", "")

        assertBothAccountsRead(open("v1.db"))
    }

    @Test
    fun aVersion2FileOpensAtVersion3() {
        // Version 2 used smart_account_info_new, with a NOT NULL name and a key that also covers
        // name and version. Its rows get 'BICONOMY' as their name.
        writeOldFile(
            "v2.db", 2, "smart_account_info_new",
            ", `name` TEXT NOT NULL, PRIMARY KEY(`eoaAddress`, `smartAccountAddress`, `chainId`, `name`, `version`)",
            ", 'BICONOMY'"
        )

        assertBothAccountsRead(open("v2.db"))
    }
}
