/*
 * Gives access to users, sending criteria searches and single-user lookups to the network layer
 * while existence checks, listing without the current user and writes go to the local user DAO.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.UserDao;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.network.UserNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class UserService extends GenericService<User>{
	
	@Inject
	UserDao userDao;
	
	@Inject
	UserNetwork userNetwork;
	
	@Inject
	public UserService(){
		
	}
	
	public List<User> retrieveUsersByCriteria(User criteria) throws MonetException {
		return userNetwork.retrieveUsersByCriteria(criteria);
	}
	
	public User retrieveUserFromNetwork(int userId) throws MonetException {
		return userNetwork.retrieveUserFromNetwork(userId);
	}
	
	/**
	 * A failed lookup is logged and reported as false, so callers cannot tell a missing user from
	 * a storage error.
	 */
	public boolean hasUser(int userId){
		boolean bResult = false;
		try {
			bResult = userDao.idExists(userId);
		} catch (MonetException e) {
			logger.e("Error checking if id exists", e);
		}
		
		return bResult;
	}
	
	public List<User> listUsersWithoutSelf() throws MonetException {
		return userDao.listUsersWithoutSelf();
	}

	/**
	 * Writes straight through the DAO returned by getDao, which is userDao.
	 */
	@Override
	public void createOrUpdate(User obj) throws MonetException {
		getDao().createOrUpdate(obj);
	}
	
	@Override
	protected GenericDao<User> getDao() {
		return userDao;
	}
	
}
