/*
 * Binds the generic service operations to account types by handing GenericService the injected
 * account type DAO as its data source.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.aldaria.driver.core.dao.AccountTypeDao;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.domain.AccountType;

public class AccountTypeService extends GenericService<AccountType> {

    @Inject
    AccountTypeDao accountTypeDao;

    @Override
    protected GenericDao<AccountType> getDao() {
        return accountTypeDao;
    }
}
