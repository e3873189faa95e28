/*
 * Downloads the translated text resources for a locale and stores them, with an optional progress
 * dialog tied to an activity. doInBackground first resolves the locale: one without an id is
 * matched by language against the locales from the network, and a match replaces the stored
 * locale. It then downloads and stores the resources, refreshes the I18N map and records the
 * update date. Progress messages go to the dialog. onPostExecute shows a recorded error, or on
 * success shows a toast, sets RESULT_OK and finishes the activity. Without an activity, all UI
 * steps are skipped.
 */
package com.aldaria.android.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.inject.Inject;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.android.dialog.ErrorDialogBuilder;
import com.aldaria.android.util.ToastManager;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.I18NResource;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.I18NResourceService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.util.Ln;

public class I18NResourceTask extends AsyncTask<I18NLocale, String, Boolean> {

    /**
     * When true, all stored resources are deleted before the new list is saved, instead of merging
     * into what is stored.
     */
    private boolean deleteAll;
    
    private Activity activity;
    
    private ProgressDialog dialog;
    
    @Inject
    I18NResourceService resourceManager;
    
    @Inject
    I18NLocaleService localeManager;
    
    @Inject
    ErrorDialogBuilder errorDialog;
    
    @Inject
    ToastManager toastManager;
    
    /**
     * Set by the download steps on a MonetException. onPostExecute checks it before the boolean
     * result, so a recorded error is shown instead of the success path.
     */
    private MonetException error;

    @Inject
    I18N i18N;

    @Inject
    DialogUtil dialogUtil;
    
    /**
     * Without an activity, existContext is false and the task runs with no dialog, toast or
     * activity result.
     */
    public I18NResourceTask() {
        
    }
    
    public I18NResourceTask(Activity activity) {
        super();
        this.activity = activity;
    }

	public void setDeleteAll(boolean deleteAll) {
        this.deleteAll = deleteAll;
    }
    
    private boolean existContext() {
        return activity != null;
    }
    
    @Override
    protected void onPreExecute() {
        if (existContext()) {
            if (dialog != null) {
				// An existing dialog that is still showing, or whose activity is finishing, stops
				// a second dialog from being created.
				if (dialog.isShowing() || activity.isFinishing()) {
					return;
				}
			}

            dialog = dialogUtil.getProgressDialogBuilder().show(activity, null, i18N.get("server.downloading.resources", "Downloading Resources..."), true);
        }
    }
    
    @Override
    protected Boolean doInBackground(I18NLocale... params) {
        Boolean result;
        
        // Only the first locale passed to execute is used. A null locale makes the result false
        // without any network call.
        if (params[0] == null) {
            Ln.i("Can't download resources, because locale is null.");
            result = false;
        } else {
            I18NLocale locale = null;

			try {
                locale = getLocale(params[0]);
            } catch (MonetException e) {
                // getLocale has already stored the exception in error, so onPostExecute still
                // reports it.
                return false;
            }

            result = downloadResources(locale);
        }
        return result;
	}

	private void saveLocale(I18NLocale foundLocale) throws MonetException {
        publishProgress(i18N.get("server.locale.saving", "Saving locale"));
        localeManager.deleteAll();
        localeManager.insert(foundLocale);
    }

	private I18NLocale getLocale(I18NLocale locale) throws MonetException {
		// Only a locale without an id needs resolving; one with an id is used as given. If no
		// language matches, the original id-less locale is returned and passed on to the resource
		// download.
		if (locale.getId() == null) {
            try {
                publishProgress(i18N.get("server.download.locales", "Retrieving locales"));
                List<I18NLocale> localeList = localeManager.retrieveFromNetwork();

                publishProgress(i18N.get("server.locale.searching", "Searching locale"));
                for (I18NLocale foundLocale : localeList) {
					if (locale.getLanguage().equals(foundLocale.getLanguage())) {
						// The first language match replaces all stored locales, and that server
						// copy, which carries an id, is used from here on.
						saveLocale(foundLocale);
						locale = foundLocale;
						break;
					}
				}
            } catch (MonetException e) {
				Ln.e(e, "Error downloading locales.");
				error = e;
				throw e;
			}
        }
		return locale;
	}

	private Boolean downloadResources(I18NLocale locale) {
		List<I18NResource> resourceList;
		Boolean result;
		try {
            publishProgress(i18N.get("server.downloading.resources", "Downloading Resources..."));
            resourceList = resourceManager.retrieveFromNetwork(locale);
            // An empty list counts as failure but sets no error, so onPostExecute neither shows an
            // error nor finishes the activity.
            if (resourceList.isEmpty()) {
                publishProgress(i18N.get("server.resource.empty", "Resources is empty"));
                result = false;
            } else {
                publishProgress(i18N.get("server.resource.saving", "Saving Resources"));
                // When the locale is not already stored, the stored locales and all resources are
                // replaced, so only this locale and the new resources remain after createOrUpdate.
                if (!localeManager.hasI18nLocale(locale.getId())) {
	                localeManager.deleteAll();
	                localeManager.insert(locale);
	                resourceManager.deleteAll();
                }
                if (deleteAll) {
					resourceManager.deleteAll();
				}
                resourceManager.createOrUpdate(resourceList);
                // The in-memory map is reloaded so lookups see the new texts, and then the update
                // time is stamped in shared preferences.
                i18N.updateMapResources();
                SharedPreferenceHelper.setDate(SharedPreferenceKey.RESOURCE_UPDATED_AT.getValue(), DateUtil.getActualDate());
                result = true;
			}
        } catch (MonetException e) {
            Ln.e(e);
            error = e;
            result = false;
		}
		return result;
	}
    
    @Override
    protected void onProgressUpdate(String... values) {
        if (existContext()) {
            // Only the first message of each publishProgress call is shown.
            dialog.setMessage(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (existContext()) {
            try {
                // Any exception while dismissing is logged and swallowed, so the result handling
                // below still runs.
                if (dialog.isShowing() && !activity.isFinishing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Ln.e(e, "Error to dismiss dialog");
            }

            if (error != null) {
                if (!activity.isFinishing()) {
                    errorDialog.show(activity, null, null, error);
                }
            } else if (result) {
                toastManager.showLong(i18N.get("resources.saved", "Resources saved"));
                // A successful run ends the hosting activity with RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

}
