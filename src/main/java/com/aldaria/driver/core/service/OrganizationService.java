/*
 * Keeps the local organization table in step with the server. downloadAndSaveOrganizations returns
 * an Observable that fetches the visible organizations, replaces every stored organization with
 * them and reports completion or an error. Every other override only hands the call to
 * GenericService, which works on the organizationDao that getDao returns.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.OrganizationDao;
import com.aldaria.driver.core.domain.Organization;
import com.aldaria.driver.core.network.OrganizationNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrganizationService extends GenericService<Organization> {

    @Inject
    OrganizationDao organizationDao;

    @Inject
    OrganizationNetwork organizationNetwork;

    @Inject
    public OrganizationService() {
    }

    @Override
    protected GenericDao<Organization> getDao() {
        return organizationDao;
    }

    /**
     * Nothing runs until subscription, and each subscription downloads again. The work runs on the
     * io scheduler and the callbacks arrive on the Android main thread. The Observable emits no
     * items, only completion or an error, and any exception other than MonetException is wrapped
     * in one, so subscribers see one error type.
     */
    public Observable<Object> downloadAndSaveOrganizations() {

        Observable<Object> observableOrganization = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    List<Organization> organizationList = organizationNetwork.getVisibleOrganizations();
                    // Deletion happens only after the download returns, so a network failure keeps
                    // the old rows; if save then fails, the old rows are already gone.
                    organizationDao.deleteAll();
                    organizationDao.save(organizationList);
                    subscriber.onCompleted();
                } catch (MonetException e) {
                    subscriber.onError(e);
                } catch (Exception e) {
                    subscriber.onError(new MonetException(e));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        return observableOrganization;
    }

    @Override
    public void create(Organization t) throws MonetException {
        super.create(t);
    }

    @Override
    public void createIfNotExists(Organization t) throws MonetException {
        super.createIfNotExists(t);
    }

    @Override
    public void createOrUpdate(Organization t) throws MonetException {
        super.createOrUpdate(t);
    }

    @Override
    public void createOrUpdate(Collection<Organization> ts) throws MonetException {
        super.createOrUpdate(ts);
    }

    @Override
    public void update(Organization t) throws MonetException {
        super.update(t);
    }

    @Override
    public void delete(Organization t) throws MonetException {
        super.delete(t);
    }

    @Override
    public void delete(Collection<Organization> ts) throws MonetException {
        super.delete(ts);
    }

    @Override
    public void deleteAll() throws MonetException {
        super.deleteAll();
    }

    @Override
    public void deleteById(Integer id) throws MonetException {
        super.deleteById(id);
    }

    @Override
    public void deleteIds(Collection<Integer> ids) throws MonetException {
        super.deleteIds(ids);
    }

}
