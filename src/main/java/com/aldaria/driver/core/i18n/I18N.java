/*
 * Translates message keys into texts loaded from an I18nResourceDao table and caches them in a
 * concurrent map that is filled on the first lookup. All get overloads share one rule: a key maps
 * to itself when it has no non-empty translation, so callers detect a missing text by equality
 * with the key. The parameterised overloads then substitute params with StringUtil.replace.
 * updateMapResources reloads the table on demand.
 */
package com.aldaria.driver.core.i18n;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.I18nResourceDao;
import com.aldaria.driver.core.domain.I18NResource;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class I18N {

    @Inject
    Logger logger;

    @Inject
    I18nResourceDao i18nResourceDao;

    /**
     * An empty map means "not loaded", so an empty table is queried again on every lookup.
     */
    private final Map<String, String> resources = new ConcurrentHashMap<String, String>();

    /**
     * A missing key comes back unchanged with no substitution: for example, an unknown "a.b"
     * returns "a.b" even when params are given.
     */
    public String get(String message, Object... params) {
        String result = get(message);
        if (result.equals(message)) {
            return message;
        }
        return StringUtil.replace(result, params);
    }

    /**
     * When the code has no translation, the default message is used and params are substituted
     * into it.
     */
    public String get(String code, String defaultMessage, Object... params) {
        String result = get(code);
        if (result.equals(code)) {
            result = defaultMessage;
        }
        return StringUtil.replace(result, params);
    }

    /**
     * A null key yields "" rather than null. A key mapped to an empty value is treated as missing
     * and returned as is.
     */
    public String get(String key) {
        //First load
        if (resources.isEmpty()) {
            initResources();
        }
        if (key == null) {
            key = "";
        } else {
            String message = resources.get(key);
            if (!StringUtil.isEmpty(message)) {
                key = message;
            }
        }
        return key;
    }


    /**
     * A translation that equals its key cannot be told apart from a missing one, so both return
     * message.
     */
    public String get(String key, String message) {
        String result = get(key);
        if (result.equals(key)) {
            return message;
        }
        return result;
    }

    public void initResources() {
        if (resources.isEmpty()) {
            resources.putAll(getResources());
        }
    }

    public Map<String, String> getResources() {
        if (resources.isEmpty()) {
            updateMapResources();
        }
        return resources;
    }

    /**
     * The map is cleared only after a non-empty query result, so a failed or empty query keeps the
     * current texts. Clearing and refilling are separate steps, so a concurrent reader can briefly
     * get a key back instead of its text.
     */
    public void updateMapResources() {
        try {
            List<I18NResource> i18nList = i18nResourceDao.queryForAll();

            if (!CollectionUtil.isEmpty(i18nList)) {
                resources.clear();
                for (I18NResource i : i18nList) {
                    resources.put(i.getKey(), i.getValue());
                }
            }
        } catch (MonetException e) {
            logger.e("Error updating map resources", e);
        }
    }

    public void setI18nResourceDao(I18nResourceDao i18nResourceDao) {
        this.i18nResourceDao = i18nResourceDao;
    }
}
