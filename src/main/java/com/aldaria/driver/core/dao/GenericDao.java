/*
 * Base for the entity DAOs: each subclass passes its entity class to the constructor, and every
 * operation fetches the matching ORMLite Dao or statement builder from the injected DaoCache by
 * that class. Each SQLException from ORMLite or the cache is wrapped in MonetException, so callers
 * deal with one checked type. Batch writes over collections or arrays run inside a single
 * transaction on the DatabaseHelper connection source, so an exception on any element rolls back
 * the whole batch. The injected fields are null until Guice injects members, so an instance made
 * with new outside the injector fails on first use.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.database.DatabaseHelper;
import com.aldaria.driver.core.logger.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

@Singleton
public abstract class GenericDao<T> {
    /**
     * Entity class given by the subclass; it is the key for every DaoCache lookup that does not
     * pass its own class.
     */
    private final Class<T> clazz;

    /**
     * Supplies the ORMLite Dao and the query, update and delete builders for each entity class.
     */
    @Inject
    DaoCache daoCache;

    /**
     * Only source of the connection that getTransaction wraps for batch writes.
     */
    @Inject
    DatabaseHelper databaseHelper;

    /**
     * Subclasses such as DelayTypeDao and HoursOfServiceDao use it to log errors they catch and
     * turn into default results.
     */
    @Inject
    Logger logger;

    public GenericDao(Class<T> tClass) {
        clazz = tClass;
    }

    public long countOf() throws MonetException {
        try {
            return getDao().countOf();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public void create (T entity) throws MonetException {
        try {
            getDao().create(entity);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns the first column of the first result row as a long, as ORMLite's queryRawValue does;
     * the SQL text is run as given.
     */
    public long queryRawValue(String queryString) throws MonetException {
        try {
            return getDao().queryRawValue(queryString);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Inserts only when ORMLite finds no row with the entity's id; an existing row is left
     * unchanged.
     */
    public void createIfNotExists(T entity) throws MonetException {
        try {
            getDao().createIfNotExists(entity);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * A null or empty collection returns at once without opening a transaction.
     */
    public void createIfNotExists(final Collection<T> entities) throws MonetException {
        if (entities != null && !entities.isEmpty()) {
            try {
                // One transaction covers the loop, so either every missing entity is inserted or,
                // after an exception, none are.
                getTransaction().callInTransaction((Callable<Void>) () -> {
                    for (T entity : entities) {
                        getDao().createIfNotExists(entity);
                    }
                    return null;
                });
            } catch (SQLException e) {
                throw new MonetException(e);
            }
        }
    }

    /**
     * ORMLite inserts when the entity's id is not found and updates that row when it is.
     */
    public void createOrUpdate(T entity) throws MonetException {
        try {
            getDao().createOrUpdate(entity);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Each element goes through the single-entity createOrUpdate inside one transaction; a
     * MonetException from any element aborts the loop and rolls back the earlier writes.
     */
    public void createOrUpdate(final Collection<T> entities) throws MonetException {
        if (entities != null && !entities.isEmpty()) {
            try {
                getTransaction().callInTransaction((Callable<Void>) () -> {
                    for (T entity : entities) {
                        createOrUpdate(entity);
                    }
                    return null;
                });
            } catch (SQLException e) {
                throw new MonetException(e);
            }
        }
    }

    /**
     * Array form of the collection overload; a null or zero-length array does nothing.
     */
    public void createOrUpdate(final T[] entities) throws MonetException {
        if (entities != null && entities.length != 0) {
            try {
                getTransaction().callInTransaction((Callable<Void>) () -> {
                    for (T entity : entities) {
                        createOrUpdate(entity);
                    }
                    return null;
                });
            } catch (SQLException e) {
                throw new MonetException(e);
            }
        }
    }

    public void delete (T entity) throws MonetException {
        try {
            getDao().delete(entity);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Deletes the rows matching the ids of all given entities in one ORMLite call, without opening
     * a transaction here.
     */
    public void delete (Collection<T> entity) throws MonetException {
        try {
            getDao().delete(entity);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Callers add their where clause to this builder and then call delete.
     */
    protected DeleteBuilder<T, Integer> deleteBuilder() throws MonetException {
        try {
            return daoCache.getDeleteBuilder(clazz);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Lets a DAO delete from a table other than its own entity's.
     */
    protected <K> DeleteBuilder<K, Integer> deleteBuilder(Class<K> kClass) throws MonetException {
        try {
            return daoCache.getDeleteBuilder(kClass);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * ORMLite deletes nothing and raises no error when no row has this id.
     */
    public void deleteById (Integer id) throws MonetException {
        try {
            getDao().deleteById(id);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public void deleteIds (Collection<Integer> collection) throws MonetException {
        try {
            getDao().deleteIds(collection);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public boolean idExists (Integer primaryKey) throws MonetException {
        try {
            return getDao().idExists(primaryKey);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Starting point for the filtered queries in subclasses, for example
     * HoursOfServiceEventDao.getLastEvent.
     */
    protected QueryBuilder<T, Integer> queryBuilder() throws MonetException {
        try {
            return daoCache.getQueryBuilder(clazz);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Lets a DAO query a related table, as HoursOfServiceDao does for HoursOfServiceEvent.
     */
    protected <K> QueryBuilder<K, Integer> queryBuilder(Class<K> kClass) throws MonetException {
        try {
            return daoCache.getQueryBuilder(kClass);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Loads every row of the table into memory at once.
     */
    public List<T> queryForAll() throws MonetException {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns null, not an exception, when no row has that id.
     */
    public T queryForId(Integer id) throws MonetException {
        try {
            return getDao().queryForId(id);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public void refresh(T object) throws MonetException {
        try {
            getDao().refresh(object);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public void update (T object) throws MonetException {
        try {
            getDao().update(object);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Each object is updated inside one transaction, so an exception on any of them rolls back the
     * updates already made for the array.
     */
    public void update (final T[] objects) throws MonetException {
        try {
            getTransaction().callInTransaction((Callable<Void>) () -> {
                for(T object : objects) {
                    update(object);
                }
                return null;
            });
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Runs the given statement text directly, for changes the update builder does not express.
     */
    public void updateRaw (String query) throws MonetException {
        try {
            getDao().updateRaw(query);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns every row whose column equals value, or an empty list when none match.
     */
    public List<T> queryForEq (String fieldName, Object value) throws MonetException {
        try {
            return getDao().queryForEq(fieldName, value);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * No condition is added to the builder before the delete is run.
     */
    public void deleteAll () throws MonetException {
        try {
            deleteBuilder().delete();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * No ordering is set, so the database decides which row is first; null for an empty table.
     */
    public T queryForFirst() throws MonetException {
        try {
            return queryBuilder().queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Only the named columns are filled in on the returned object, so its other fields keep their
     * default values.
     */
    public T queryForFirst(String... columns) throws MonetException {
        try {
            return queryBuilder()
                    .selectColumns(columns)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    protected UpdateBuilder<T, Integer> updateBuilder() throws MonetException {
        try {
            return daoCache.getUpdateBuilder(clazz);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    protected <K> UpdateBuilder<K, Integer> updateBuilder(Class<K> kClass) throws MonetException {
        try {
            return daoCache.getUpdateBuilder(kClass);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Used by most methods here; a DaoCache failure becomes a MonetException before any statement
     * runs.
     */
    protected Dao<T, Integer> getDao() throws MonetException {
        try {
            return daoCache.getDao(clazz);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Builds a new TransactionManager on each call, so no transaction state carries over between
     * batches.
     */
    protected TransactionManager getTransaction() {
        return new TransactionManager(databaseHelper.getConnectionSource());
    }

    /**
     * Same lookup as getDao() but with the class passed in instead of the one stored at
     * construction.
     */
    protected Dao<T, Integer> getDao(Class<T> clazz) throws MonetException {
        try {
            return daoCache.getDao(clazz);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
