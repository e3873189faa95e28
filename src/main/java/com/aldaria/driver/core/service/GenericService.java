/*
 * Template base for entity services: a subclass supplies only getDao(). Every CRUD call fetches
 * the DAO through it and forwards the call unchanged, so behaviour on duplicates, missing rows or
 * empty collections is whatever the DAO does. logger and i18N are injected for subclasses to use.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.solberen.webclient.exception.MonetException;

import java.util.Collection;
import java.util.List;

/**
 * Base service. Each subclass hands in its DAO through getDao(), and the CRUD methods here
 * delegate to it, letting the DAO's MonetException through.
 */
public abstract class GenericService<T> {

    /**
     * Injected after construction, so these fields are still null inside a subclass constructor.
     */
    @Inject
    protected Logger logger;

    @Inject
    protected I18N i18N;

    /**
     * Called on every operation instead of being cached, so it must return a usable DAO whenever
     * any method here runs.
     */
    protected abstract GenericDao<T> getDao();

    public void create(T t) throws MonetException {
        getDao().create(t);
    }

    /**
     * Whether an existing row counts as present is decided by the DAO; this method adds no check.
     */
    public void createIfNotExists(T t) throws MonetException {
        getDao().createIfNotExists(t);
    }

    public void createOrUpdate(T t) throws MonetException {
        getDao().createOrUpdate(t);
    }

    public void createOrUpdate(Collection<T> ts) throws MonetException {
        getDao().createOrUpdate(ts);
    }

    public void update(T t) throws MonetException {
        getDao().update(t);
    }

    public void delete(T t) throws MonetException {
        getDao().delete(t);
    }

    public void delete(Collection<T> ts) throws MonetException {
        getDao().delete(ts);
    }

    public void deleteAll() throws MonetException {
        getDao().deleteAll();
    }

    public void deleteById(Integer id) throws MonetException {
        getDao().deleteById(id);
    }

    public void deleteIds(Collection<Integer> ids) throws MonetException {
        getDao().deleteIds(ids);
    }

    public List<T> queryForAll() throws MonetException {
        return getDao().queryForAll();
    }

    /**
     * Returns whatever the DAO gives for an unknown id; no check is added here.
     */
    public T queryForId(Integer id) throws MonetException {
        return getDao().queryForId(id);
    }

    /**
     * @return the first stored row, or null when the table is empty
     */
    public T queryForFirst() throws MonetException {
        return getDao().queryForFirst();
    }

    /**
     * Only the listed columns are filled in on the returned object.
     */
    public T queryForFirst(String... columns) throws MonetException {
        return getDao().queryForFirst(columns);
    }

    /**
     * Reloads the object's fields from its stored row.
     */
    public void refresh(T t) throws MonetException {
        getDao().refresh(t);
    }
}
