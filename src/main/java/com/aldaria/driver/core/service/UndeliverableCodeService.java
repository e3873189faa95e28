package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.UndeliverableCodeDao;
import com.aldaria.driver.core.domain.UndeliverableCode;
import com.aldaria.driver.core.network.UndeliverableCodeNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

/**
 * Class responsible for managing {@link UndeliverableCode} entities.
 */
@Singleton
public class UndeliverableCodeService extends GenericService<UndeliverableCode>{

    @Inject
    UndeliverableCodeDao undeliverableCodeDao;

    @Inject
    UndeliverableCodeNetwork undeliverableCodeNetwork;

    @Inject
    public UndeliverableCodeService(){

    }

    /**
     * Retrieves the UndeliverableCodes from the server side.
     * @return The List of all {@link UndeliverableCode}.
     * @throws MonetException Errors thrown by network.
     */
    public List<UndeliverableCode> requestUndeliverableCodes() throws MonetException{
        // Every call goes to the network; nothing is read from or written to local storage here.
        return  undeliverableCodeNetwork.requestUndeliverableCodes();
    }

    /**
     * Retrieves the list of all {@link UndeliverableCode}, then replaces the stored codes with it in the local database.
     * @throws MonetException Errors thrown by network or local storage.
     */
    public void requestAndPersistUndeliverableCodes() throws MonetException {
        // Local codes are removed once the server has answered, so codes the server no longer
        // returns do not remain, and a failed request keeps the stored codes.
        List<UndeliverableCode> undeliverableCodes = requestUndeliverableCodes();
        deleteAll();
        undeliverableCodeDao.createOrUpdateUndeliverableCodes(undeliverableCodes);
    }

    /**
     * Retrieve the subset of {@link UndeliverableCode} that can be used to determine a redelivery.
     * @return The List of redelivery {@link UndeliverableCode} objects.
     */
    public List<UndeliverableCode> getRedeliveryUndeliverableCodes(){
        return undeliverableCodeDao.getRedeliveryUndeliverableCodes();
    }

    /**
     * Retrieve the subset of {@link UndeliverableCode} used for return stops.
     * @return The List of return {@link UndeliverableCode} objects.
     */
    public List<UndeliverableCode> getReturnUndeliverableCodes(){
        return undeliverableCodeDao.getReturnUndeliverableCodes();
    }

    @Override
    protected GenericDao<UndeliverableCode> getDao() {
        return undeliverableCodeDao;
    }
}
