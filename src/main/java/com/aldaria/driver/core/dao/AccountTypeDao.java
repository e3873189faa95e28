/*
 * Gives the generic DAO its AccountType entity class as a single injected instance, adding no
 * queries.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.AccountType;

@Singleton
public class AccountTypeDao extends GenericDao<AccountType> {

    @Inject
    public AccountTypeDao() {
        super(AccountType.class);
    }
}
