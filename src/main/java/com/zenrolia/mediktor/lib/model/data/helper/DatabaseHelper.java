/*
 * Opens the app's local SQLite database through OrmLite, creating its ten entity tables on first
 * use and rebuilding them on any version change. Every creation, including the rebuild after an
 * upgrade, also clears stored user data through ConfigurationBO and starts a full sync through the
 * core app, so local content is filled again by syncing instead of being migrated. DAOs are handed
 * out by getEntityDao, which caches them per entity class until close clears the cache.
 */
package com.zenrolia.mediktor.lib.model.data.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.R;
import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.model.data.GroupDO;
import com.zenrolia.mediktor.lib.model.data.GroupUserDO;
import com.zenrolia.mediktor.lib.model.data.MessageDO;
import com.zenrolia.mediktor.lib.model.data.ProductDO;
import com.zenrolia.mediktor.lib.model.data.SessionDO;
import com.zenrolia.mediktor.lib.model.data.SpecialtyDO;
import com.zenrolia.mediktor.lib.model.data.StatementDO;
import com.zenrolia.mediktor.lib.model.data.UserDO;
import com.zenrolia.mediktor.lib.model.data.UserProductDO;
import com.zenrolia.mediktor.lib.model.data.UserSpecialtyDO;

import java.sql.SQLException;
import java.util.Hashtable;

public class DatabaseHelper<T> extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "ormliteDb.dat";
    /**
     * Raising this number makes onUpgrade drop and recreate every table, discarding all stored
     * rows.
     */
    private static final int DATABASE_VERSION = 28;

    /**
     * Per-class DAO cache, filled by getEntityDao and emptied by close.
     */
    private Hashtable<Class<T>, Dao<T, Integer>> entityDAO = new Hashtable<>();

    public DatabaseHelper(Context context) {
        // The raw ormlite_config resource supplies the table configurations OrmLite reads.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {

            Log.i(DatabaseHelper.class.getName(), "onCreate");

            TableUtils.createTable(connectionSource, MessageDO.class);
            TableUtils.createTable(connectionSource, GroupDO.class);
            TableUtils.createTable(connectionSource, GroupUserDO.class);
            TableUtils.createTable(connectionSource, UserDO.class);
            TableUtils.createTable(connectionSource, ProductDO.class);
            TableUtils.createTable(connectionSource, SpecialtyDO.class);
            TableUtils.createTable(connectionSource, UserProductDO.class);
            TableUtils.createTable(connectionSource, UserSpecialtyDO.class);
            TableUtils.createTable(connectionSource, SessionDO.class);
            TableUtils.createTable(connectionSource, StatementDO.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }finally {
            MediktorCoreApp.getBO(ConfigurationBO.class).removeUserData();
            MediktorCoreApp.getInstance().doFullSync();
        }
    }

    /**
     * oldVersion and newVersion are not consulted: any upgrade drops all ten tables, with missing
     * tables ignored, then recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            TableUtils.dropTable(connectionSource, MessageDO.class, true);
            TableUtils.dropTable(connectionSource, GroupDO.class, true);
            TableUtils.dropTable(connectionSource, GroupUserDO.class, true);
            TableUtils.dropTable(connectionSource, UserDO.class, true);
            TableUtils.dropTable(connectionSource, ProductDO.class, true);
            TableUtils.dropTable(connectionSource, SpecialtyDO.class, true);
            TableUtils.dropTable(connectionSource, UserProductDO.class, true);
            TableUtils.dropTable(connectionSource, UserSpecialtyDO.class, true);
            TableUtils.dropTable(connectionSource, SessionDO.class, true);
            TableUtils.dropTable(connectionSource, StatementDO.class, true);

            // Recreating through onCreate also runs its user-data reset and full sync.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Synchronized so two threads cannot both miss the cache for one class and store separate
     * DAOs; the first getDao result is reused afterwards.
     */
    public synchronized Dao<T, Integer> getEntityDao(Class<T> myClass) throws SQLException {
        Dao<T, Integer> dao = entityDAO.get(myClass);
        if (dao == null) {
            dao = getDao(myClass);
            entityDAO.put(myClass, dao);
        }

        return dao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        super.close();
        // Emptied after closing, so later getEntityDao calls fetch their DAOs again instead of
        // returning the cached ones.
        entityDAO.clear();
    }
}
