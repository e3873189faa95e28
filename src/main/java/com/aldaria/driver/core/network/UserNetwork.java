/*
 * Looks up users on the remote Users service, either by criteria taken from a populated User or by
 * numeric id. Both paths use inherited GenericNetwork queries. A null or empty result becomes an
 * empty list in the criteria search and null in the id lookup.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.util.FilterBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserNetwork extends GenericNetwork<User> {

    private static final String SERVICE_NAME = "Users";
    /**
     * Upper bound per criteria query; with offset 0 only the first 100 matches are returned.
     */
    private static final int USER_REQUEST_MAX_RESULTS = 100;

    @Inject
    public UserNetwork() {
        super(User.class, SERVICE_NAME);
    }

    /*
    * Search for users in the network that match the filter created by the fields that have value
    */
    public List<User> retrieveUsersByCriteria(User user) throws MonetException {
        try {
            // Only the fields that hold a value on the passed user form the filter, per the
            // method's own description.
            User[] users = findByCriteria(user, 0, USER_REQUEST_MAX_RESULTS);
            if (users != null && users.length > 0) {
                return Arrays.asList(users);
            }
        } catch (MonetException e) {
            logger.e("User wasn't found", e);
            // Logged and then rethrown, so callers still have to handle the error.
            throw e;
        }
        return Collections.emptyList();
    }

    /*
    * Search for the user in the network that matches the specified ID
    */
    public User retrieveUserFromNetwork(int userId) throws MonetException {
        final User example = new User();
        example.setId(userId);
        // The example carries only the id, and the filter limits the returned fields to id, key
        // and name.
        final User[] criteriaResult = findByExample(example, createUserCriteria());
        // Returns the first match, or null when nothing matches; query exceptions propagate
        // without being logged here.
        return criteriaResult != null && criteriaResult.length > 0 ? criteriaResult[0] : null;
    }

    private String createUserCriteria() {
        return new FilterBuilder()
                .addField("id")
                .addField("key")
                .addField("name")
                .build();
    }
}
