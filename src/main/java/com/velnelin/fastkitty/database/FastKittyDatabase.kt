/*
 * Room database with two tables, search history and game downloads, each reached through its own
 * DAO, and one process-wide instance built on first use.
 */
package com.velnelin.fastkitty.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.history.SearchHistory
import app.download3.DownloadDao
import app.download3.GameDownloadInfo
import app.search.dao.SearchHistoryDao
import com.velnelin.fastkitty.VPNApplication

@Database(entities = [SearchHistory::class, GameDownloadInfo::class], version = 6, exportSchema = false)
abstract class FastKittyDatabase : RoomDatabase() {

    abstract fun downloadDao(): DownloadDao

    abstract fun searchHistoryDao(): SearchHistoryDao

    companion object {

        /**
         * The instance is built lazily on first access. Because of fallbackToDestructiveMigration,
         * a version change with no matching Migration drops and recreates the tables, so stored
         * history and download rows are lost.
         */
        val database by lazy {
            Room.databaseBuilder(
                VPNApplication.getContext(),
                FastKittyDatabase::class.java,
                "fastkitty.db"
            ).fallbackToDestructiveMigration()
                .build()
        }
    }
}
