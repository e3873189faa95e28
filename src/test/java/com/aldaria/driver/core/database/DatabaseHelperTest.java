/*
 * Reads DatabaseHelper's two private class arrays by reflection and gets each entity's DAO from
 * the helper that the RoboGuice injector supplies. For each DAO it checks that the table exists
 * and that queryForAll runs without error.
 */
package com.aldaria.driver.core.database;

import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import roboguice.RoboGuice;

/**
 * The database that the app's injector hands out has a table for every entity that DatabaseHelper
 * lists, and each table answers a query with the columns of its configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void everyListedTableIsCreatedAndQueryable() throws Exception {
        DatabaseHelper helper = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DatabaseHelper.class);
        // Both arrays are walked, so an entity listed only in tablesIfNotExists is checked too.
        for (String list : new String[]{"tables", "tablesIfNotExists"}) {
            Field field = DatabaseHelper.class.getDeclaredField(list);
            field.setAccessible(true);
            for (Class<?> table : (Class<?>[]) field.get(helper)) {
                Dao<?, ?> dao = helper.getDao(table);
                assertTrue(table.getSimpleName(), dao.isTableExists());
                // The result is not used; the check is that selecting every configured column
                // doesn't throw.
                dao.queryForAll();
            }
        }
    }
}
