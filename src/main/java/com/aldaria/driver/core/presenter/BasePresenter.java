/*
 * Gives each subclassed presenter an injected logger and message lookup, which are set by field
 * injection after construction.
 */
package com.aldaria.driver.core.presenter;

import com.google.inject.Inject;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;

public abstract class BasePresenter {

    @Inject
    protected Logger logger;

    @Inject
    protected I18N i18N;

}
