/*
 * Base for every typed client in this package on top of the web client CRUD request. It supplies
 * the server URL and the logged-in driver's credentials for each request, checks connectivity
 * before executing, and handles redirects on get and on the two-argument post by asking
 * RedirectHelper whether to retry. The injected collaborators are fields, so they are set by Guice
 * after the constructor runs and are only usable once injection is complete. Subclasses build
 * paths and criteria, then call post, get, delete or findByExample from here or from the base
 * class.
 */
package com.aldaria.driver.core.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.provider.VersionProvider;
import com.aldaria.driver.core.util.CriteriaUtil;
import com.aldaria.driver.core.util.FilterUtil;
import com.aldaria.driver.core.util.RedirectHelper;
import com.solberen.webclient.AbstractMonetCrudRequest;
import com.solberen.webclient.domain.ServerContext;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.exception.RedirectException;
import com.solberen.webclient.http.MonetHttpRequest;
import com.solberen.webclient.http.MonetHttpResponse;

import java.io.IOException;
import java.lang.reflect.Array;

import org.apache.commons.io.IOUtils;

public abstract class GenericNetwork<T> extends AbstractMonetCrudRequest<T> {

    private static final String GM_MODULE_VALUE = "DRIVER";
    @Inject
    protected ConnectivityManager connectivityManager;
    @Inject
    protected Logger logger;
    @Inject
    protected RedirectHelper redirectHelper;
    @Inject
    protected VersionProvider versionProvider;
    /**
     * Array class of T, such as Driver[].class for Driver. findByCriteria uses it to decode a
     * reply into a typed array.
     */
    protected Class<T[]> clazzArray;
    @Inject
    protected FilterUtil filterUtil;
    @Inject
    protected CriteriaUtil criteriaUtil;
    @Inject
    protected Preferences preferences;
    private Class<T> clazz;

    /**
     * Array.newInstance with length 0 yields an empty T[] only so that its runtime class can be
     * read. The unchecked cast is sound because that class is exactly T[].
     */
    public GenericNetwork(Class<T> clazz) {
        super(clazz);
        this.clazz = clazz;
        this.clazzArray = (Class<T[]>) Array.newInstance(clazz, 0).getClass();
    }

    public GenericNetwork(Class<T> clazz, String serviceName) {
        super(clazz, serviceName);
        this.clazz = clazz;
        this.clazzArray = (Class<T[]>) Array.newInstance(clazz, 0).getClass();
    }

    /**
     * On a redirect, the request is repeated once, and only if the helper accepts it. Otherwise a
     * generic "Unknown Error" reaches the caller. Returns true and ignores the response.
     */
    public <K> boolean post(final String pathWithinServer, final K object) throws MonetException {
        try {
            super.post(pathWithinServer, object, clazz);
        } catch (RedirectException e) {
            if (redirectHelper.handleRedirection(e)) {
                super.post(pathWithinServer, object, clazz);
            } else {
                throw new MonetException("Unknown Error");
            }
        }
        return true;
    }

    /**
     * Uses the post overload that returns the raw response. The body is read as UTF-8 text only
     * for status 200. Any other status returns null instead of throwing, so callers must check for
     * null.
     */
    public String postEntity(final String pathWithinServer, final String object) throws MonetException {
        String json = null;
        MonetHttpResponse monetHttpResponse = post(pathWithinServer, object);
        if (monetHttpResponse.getStatusCode() == 200) {
            try {
                json = IOUtils.toString(monetHttpResponse.getContent(), "UTF-8");
            } catch (IOException e) {
                throw new MonetException(e);
            }
        }
        return json;
    }

    @Override
    public void delete(String url) throws MonetException {
        super.delete(url);
    }

    @Override
    protected MonetHttpResponse get(String url) throws MonetException {
        try {
            return super.get(url);
        } catch (RedirectException e) {
            if (redirectHelper.handleRedirection(e)) {
                return get(url);
            }
            throw new MonetException("Unknown Error");
        }
    }

    /**
     * Posts the example object to "<service>/filter?criteria=<json>" with paging. For example,
     * firstResult 0 and maxResult 20 give {"filters":["*"],"firstResult":0,"maxResults":20}, where
     * "*" asks for every field.
     */
    public T[] findByCriteria(T objectToBeFilled, int firstResult, int maxResult) throws MonetException {
        return post(getServiceName() + "/filter?criteria=" + getCriteria(firstResult, maxResult), objectToBeFilled, clazzArray);
    }

    @Override
    public MonetHttpResponse execute(MonetHttpRequest request) throws MonetException {
        checkIsConnectedAvailable();
        return super.execute(request);
    }

    private String getCriteria(int firstResult, int maxResult) throws MonetException {
        return "{\"filters\":[\"*\"]," +
                "\"firstResult\":" + firstResult + "," +
                "\"maxResults\":" + maxResult + "}";
    }

    public void checkIsConnectedAvailable() throws ConnectionNoAvailableException {
        if (!hasConnection()) {
            throw new ConnectionNoAvailableException("No internet connection available.", "General.connect.notConnectAvailable");
        }
    }

    /**
     * Connected only when Android reports an active network that is in the connected state. No
     * active network counts as offline.
     */
    public boolean hasConnection() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Builds "<simple class name>/<id>/<route text>". For example, a Stop object with id "5" gives
     * "Stop/5/" followed by the route's text.
     */
    public String buildURL(Object object, String id, AldariaServices route) {
        return object.getClass().getSimpleName() + "/" + id + "/" + route.getText();
    }

    @Override
    protected ServerContext getServerContext() {
        Session session = Session.getSession();
        String targetUrl =
                preferences.getString("targetUrl");

        String tempTargetUrl =
                preferences.getString("tempTargetUrl");

        String url = tempTargetUrl != null ? tempTargetUrl : targetUrl;

        String username = null;
        String password = null;

        if (session.getDriver() != null) {
            username = session.getDriver().getLogin();
            password = session.getDriver().getPassword();
        }

        return new ServerContext(url, username, password);
    }

    @Override
    protected String getUserAgent() {
        // Format: "AldariaDriver/<app version> Android/<release> Device/<model>".
        return "AldariaDriver/" + getApplicationVersion()
                + " " + "Android/" + getDeviceVersion()
                + " " + "Device/" + getDeviceModel();
    }

    protected String getApplicationVersion() {
        return versionProvider.getDriverVersion();
    }

    protected String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    protected String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    protected String getAldaRiaModule() {
        return GM_MODULE_VALUE;
    }
}
