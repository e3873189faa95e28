/*
 * Keeps one ORMLite Dao and one query, delete and update builder per entity class, creating each
 * from the DatabaseHelper on first request. The builder getters obtain the Dao through getDao, and
 * every method locks the same instance, which Java lets a thread re-enter. Because one builder
 * object is shared per class, a caller must finish with a builder before the next request for that
 * class.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.database.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A simple per-class cache for Dao's and their query, delete and update builders.<br />
 * Cached builders are reset before being handed out.
 */
@Singleton
public class DaoCache {

    /**
     * Weak keys let an entry go once its Class is no longer reachable, and a dropped entry is
     * rebuilt on the next request.
     */
    private final Map<Class, Dao> daoCache = new WeakHashMap<Class, Dao>();
    private final Map<Class, QueryBuilder> queryCache = new WeakHashMap<Class, QueryBuilder>();
    private final Map<Class, DeleteBuilder> deleteCache = new WeakHashMap<Class, DeleteBuilder>();
    private final Map<Class, UpdateBuilder> updateCache = new WeakHashMap<Class, UpdateBuilder>();

    @Inject
    DatabaseHelper databaseHelper;

    @Inject
    public DaoCache() {
    }

    public synchronized <T> Dao<T, Integer> getDao(Class<T> clazz) throws SQLException {
        if (!daoCache.containsKey(clazz)) {
            // databaseHelper is field-injected, so injection must be finished before the first
            // call.
            daoCache.put(clazz, databaseHelper.getDao(clazz));
        }
        return daoCache.get(clazz);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> QueryBuilder<T, Integer> getQueryBuilder(Class<T> clazz) throws SQLException {
        if (!queryCache.containsKey(clazz)) {
            queryCache.put(clazz, getDao(clazz).queryBuilder());
        }
        QueryBuilder<T, Integer> queryBuilder = (QueryBuilder<T, Integer>) queryCache.get(clazz);
        // reset drops the where clause and other settings left by the previous caller, whose
        // builder is this same object.
        queryBuilder.reset();
        return queryBuilder;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> DeleteBuilder<T, Integer> getDeleteBuilder(Class<T> clazz) throws SQLException {
        if (!deleteCache.containsKey(clazz)) {
            deleteCache.put(clazz, getDao(clazz).deleteBuilder());
        }
        DeleteBuilder<T, Integer> deleteBuilder = (DeleteBuilder<T, Integer>) deleteCache.get(clazz);
        deleteBuilder.reset();
        return deleteBuilder;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> UpdateBuilder<T, Integer> getUpdateBuilder(Class<T> clazz) throws SQLException {
        if (!updateCache.containsKey(clazz)) {
            updateCache.put(clazz, getDao(clazz).updateBuilder());
        }
        UpdateBuilder<T, Integer> updateBuilder = (UpdateBuilder<T, Integer>) updateCache.get(clazz);
        updateBuilder.reset();
        return updateBuilder;
    }
}
