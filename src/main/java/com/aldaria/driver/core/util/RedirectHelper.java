package com.aldaria.driver.core.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.exception.RedirectException;

import java.net.URI;
import java.util.List;

@Singleton
public class RedirectHelper {

    @Inject
    I18NLocaleService i18NLocaleService;
    @Inject
    ServerAddressHelper serverHelper;

    /**
     * Validate redirect and save proper URL if redirection is Permanent.
     * @param rdE RedirectException
     * @return result of validating url
     */
    public boolean handleRedirection(RedirectException rdE) throws MonetException {

        boolean redirected = false;

        if (!isRedirectAddressEmpty(rdE)) {

            String redirectAddress = rdE.getRedirectAddress();
            String serverAddress = extractServerFromRedirectAddress(redirectAddress);

            // The comparison uses only scheme and host against the stored address, so it matches
            // only when the stored value has exactly that form, with no path or trailing slash.
            if (isRedirectAddressTheSameAsTheOriginal(serverAddress)) {
                throw new MonetException("Redirect Address Cannot be the same as the original one",
                                         "redirect.same.as.original");

            }

            // Validation leaves the temporary address stored when it succeeds. A temporary
            // redirect keeps using it, and a permanent one replaces it below.
            final boolean validRedirect = validateRedirectServerAddressExists(serverAddress);

            if (validRedirect) {

                if (rdE.isPermanent()) {
                    // The temporary address is cleared before the full redirect address is saved,
                    // including its path, not just the scheme and host that were checked.
                    serverHelper.removeTemporaryServerAddress();
                    savePermanentRedirectAddress(redirectAddress);
                }

                redirected = true;
            }
        }

        return redirected;
    }

    public boolean isRedirectAddressTheSameAsTheOriginal(String redirectAddress) {

        String sessionServerAddress = serverHelper.getServerAddress();

        // With no stored address, no redirect counts as the same as the original.
        return sessionServerAddress == null ? false : sessionServerAddress.equals(redirectAddress);
    }

    public boolean isRedirectAddressEmpty(RedirectException re) {
        return re.getRedirectAddress() == null || StringUtil.isEmpty(re.getRedirectAddress());
    }

    /**
     * Validate URL by consuming the i18n Locale service.
     * @param redirectServerAddress URL to be validated
     * @return true in case the URL was valid, false otherways
     */
    public boolean validateRedirectServerAddressExists(String redirectServerAddress) {

        boolean exists = false;

        try {
            // save the new server address (just for this validation) to try to contact it
            saveTemporaryRedirectAddress(redirectServerAddress);

            // A reachable server that returns no locales counts as not existing. That case
            // and a MonetException both clear the temporary address.
            List<I18NLocale> locales = i18NLocaleService.retrieveFromNetwork();

            if (!locales.isEmpty()) {
                exists = true;
            } else {
                serverHelper.removeTemporaryServerAddress();
            }

        } catch (MonetException e) {
            serverHelper.removeTemporaryServerAddress();
        }

        return exists;
    }

    private void saveTemporaryRedirectAddress(String redirectAddress) {
        serverHelper.saveTemporaryServerAddress(redirectAddress);
    }

    private void savePermanentRedirectAddress(String redirectAddress) throws MonetException {
        serverHelper.saveServerAddress(redirectAddress);
    }

    public String extractServerFromRedirectAddress(String redirectAddress) throws MonetException {

        try {
            URI serverURI = URI.create(redirectAddress);

            // keep only scheme and host: scheme://host/context -> scheme://host
            return serverURI.getScheme() + "://" + serverURI.getHost();

        } catch (IllegalArgumentException e) {
            throw new MonetException("Redirect Address is not a URI", "redirect.not.a.url", e);
        }
    }

    public void setI18NLocaleService(I18NLocaleService anI18nLocaleService) {
        i18NLocaleService = anI18nLocaleService;
    }

    public void setServerHelper(ServerAddressHelper serverAddressHelper) {
        serverHelper = serverAddressHelper;
    }

}
