/*
 * Looks up users: either all users except the one whose id matches the first driver row, or those
 * whose name contains a given text.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.User;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class UserDao extends GenericDao<User> {
    /**
     * This field is injected after the constructor runs, so it is only usable once injection has
     * finished.
     */
    @Inject
    DriverDao driverDao;

    @Inject
    public UserDao() {
        super(User.class);
    }

    /**
     * Treats the first driver row as the current user and excludes any user with the same _id,
     * comparing the driver's id directly against user ids.
     */
    public List<User> listUsersWithoutSelf() throws MonetException {
        try {
            User currentUser = driverDao.queryForFirst();
            QueryBuilder<User, Integer> query = queryBuilder();
            Where<User, Integer> where = query.where();

            where.ne("_id", currentUser.getId());

            List<User> users = query.query();

            return users;
        } catch (SQLException e) {
            logger.e("Error while trying to get all the users excluding the current user", e);
            throw new MonetException(e);
        }
    }

    /**
     * Wraps the search text in % on both sides, so "ann" matches "Joanna" or "Hannah"; an empty
     * text matches every non-null name.
     */
    public List<User> getUserByName(String username) throws MonetException {
        try {
            QueryBuilder<User, Integer> query = queryBuilder();
            Where<User, Integer> where = query.where();

            // bound as an argument so quotes in the name cannot break the statement
            where.like("name", new SelectArg("%" + username + "%"));
            return query.query();
        } catch (SQLException e) {
            logger.e("Error filtering user by name", e);
            throw new MonetException(e);
        }
    }
}
