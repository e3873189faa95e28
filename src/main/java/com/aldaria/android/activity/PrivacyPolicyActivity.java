/*
 * Shows the privacy policy page in a WebView, choosing the page path by the current locale's
 * language and titling the screen with a translated string.
 */
package com.aldaria.android.activity;

import com.aldaria.android.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.driver.core.service.I18NLocaleService;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_privacy_policy)
public class PrivacyPolicyActivity extends BaseActivity {

  @InjectView(R.id.privacy_policy)
  private WebView privacyPolicy;

  @Inject
  I18NLocaleService i18NLocaleService;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String privacyPolicyUrl = "http://website.example/" + getPrivacyPolicyEndPoint();
    privacyPolicy.getSettings().setJavaScriptEnabled(true);
    // A plain WebViewClient keeps link navigation inside this WebView, and the WebChromeClient
    // handles JavaScript dialogs and page progress.
    privacyPolicy.setWebViewClient(new WebViewClient());
    privacyPolicy.setWebChromeClient(new WebChromeClient());
    privacyPolicy.loadUrl(privacyPolicyUrl);
    setTitle(i18N.get("privacy.policy"));
  }

  private String getPrivacyPolicyEndPoint() {
    String endPoint;
    // Only English, Spanish and Portuguese have their own pages; any other language falls back to
    // the English path. For example, language "pt" yields "pt/politica-privacidade/".
    switch (i18NLocaleService.getCurrentLocale().getLanguage()) {
      case "en":
        endPoint = "en/privacy-policy";
        break;
      case "es":
        endPoint = "es/politica-de-privacidad/";
        break;
      case "pt":
        endPoint = "pt/politica-privacidade/";
        break;
      default:
        endPoint = "en/privacy-policy";
        break;
    }
    return endPoint;
  }
}
