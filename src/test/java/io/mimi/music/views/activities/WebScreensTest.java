/*
 * Checks the screens that show or lead to web content. The licence and partnership pages load
 * bundled asset files. The legal list builds a per-locale URL and title for the legal page, and
 * the legal page's WebViewClient keeps in-page links and hands mail and other-site links to other
 * apps. The legal page closes with a toast on a load error, and the settings list shows the
 * version and opens the licences. Activities are built with Robolectric and inspected through
 * shadows. Each test starts with INTERNET granted, and the default locale, which one test changes,
 * is restored after each.
 */
package io.mimi.music.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import io.mimi.music.R;
import io.mimi.music.utils.Constants;

/**
 * The web, legal, settings, licence and partnership screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** INTERNET is a normal permission: Android grants it at install, Robolectric does not. */
    @Before
    public void grantInternet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * English terms URL given to the legal page. The in-page link in one test is built from it.
     */
    private static final String TERMS_EN = "https://vendor.example/en/terms/";

    /**
     * JUnit 4 makes a new instance per test, so this holds the default in force before each test,
     * and restoreLocale puts it back.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void licenceAndPartnershipPagesLoadFromAssets() throws Exception {
        LicenseActivity licence = Robolectric.setupActivity(LicenseActivity.class);
        // The shadow records the last URL handed to the WebView, and that is what is compared.
        assertEquals("file:///android_asset/License.html", webView(licence).getLastLoadedUrl());
        assertEquals("Open-source licences", ((Toolbar) licence.findViewById(R.id.wvToolBar)).getTitle());
        // Reading the asset directly checks that the file behind the URL exists and holds the
        // expected text.
        assertTrue(asset("License.html").contains("Apache License 2.0"));

        BarmerActivity partnership = Robolectric.setupActivity(BarmerActivity.class);
        assertEquals("file:///android_asset/Barmer.html", webView(partnership).getLastLoadedUrl());
        ImageView header = (ImageView) partnership.findViewById(R.id.webview_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The partnership header must be shown and carry an image.
        assertNotNull(header.getDrawable());
        assertTrue(asset("Barmer.html").contains("<h1>"));
    }

    @Test
    public void legalListOpensTheCountrysPages() {
        // Under a German locale the terms row leads to a country-specific page.
        Locale.setDefault(Locale.GERMANY);
        LegalListActivity list = Robolectric.setupActivity(LegalListActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // Exactly three rows, in this order. The click positions 0 to 2 below rely on it.
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("Terms of use", listView.getAdapter().getItem(0));
        assertEquals("Privacy policy", listView.getAdapter().getItem(1));
        assertEquals("Disclaimer", listView.getAdapter().getItem(2));
        Intent terms = click(list, listView, 0);
        assertEquals(LegalActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://vendor.example/de/agb/", terms.getStringExtra("url"));
        assertEquals("Terms of use", terms.getStringExtra("title"));
        // Only the terms intent carries the MIMI_TERMS action; the disclaimer intent has none, as
        // checked below.
        assertEquals(Constants.MIMI_TERMS, terms.getAction());
        Intent disclaimer = click(list, listView, 2);
        assertEquals("https://api.vendor.example/documents/de/disclaimer.html", disclaimer.getStringExtra("url"));
        assertNull(disclaimer.getAction());

        // Under a French locale the privacy row is expected to give the English page.
        Locale.setDefault(Locale.FRANCE);
        // The list is built again so that its setup runs under the new locale.
        list = Robolectric.setupActivity(LegalListActivity.class);
        Intent privacy = click(list, (ListView) list.findViewById(R.id.list_view), 1);
        assertEquals("https://vendor.example/en/privacy/", privacy.getStringExtra("url"));
        assertEquals("Privacy policy", privacy.getStringExtra("title"));
    }

    @Test
    public void legalPageKeepsItsSiteAndHandsOtherLinksOn() {
        LegalActivity legal = legal();
        ShadowWebView shadow = webView(legal);
        assertEquals(TERMS_EN, shadow.getLastLoadedUrl());
        assertEquals("Terms of use", ((Toolbar) legal.findViewById(R.id.wvToolBar)).getTitle());
        WebViewClient client = shadow.getWebViewClient();
        WebView view = (WebView) legal.findViewById(R.id.webView);

        // A mailto link is consumed, and an ACTION_SENDTO intent is started for the address
        // asserted below, with a toast.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:someone@vendor.example"));
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:legal@vendor.example", email.getDataString());
        assertEquals("Opening your e-mail app…", ShadowToast.getTextOfLatestToast());

        // A fragment link on the loaded page returns false, so the WebView loads it itself and
        // nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(view, TERMS_EN + "#section-2"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A link to another site is consumed and passed on as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/page"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());

        // Back returns to the previous page
        shadow.setCanGoBack(true);
        assertTrue(legal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(legal.isFinishing());
    }

    @Test
    public void legalPageLoadErrorClosesWithToast() {
        LegalActivity legal = legal();
        // Minimal request for a stylesheet that is not the main frame. The error argument is
        // passed as null.
        WebResourceRequest request = new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(TERMS_EN + "style.css"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        webView(legal).getWebViewClient().onReceivedError(
                (WebView) legal.findViewById(R.id.webView), request, null);
        // Even a failed sub-resource closes the page and shows the toast.
        assertTrue(legal.isFinishing());
        assertEquals("The page could not be loaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowVersionAndOpenLicences() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView listView = (ListView) settings.findViewById(R.id.list_view);
        // Two rows: the version at 0 and the licences at 1.
        assertEquals(2, listView.getAdapter().getCount());
        // With a null convertView the adapter builds the row afresh, so its texts can be read.
        View version = listView.getAdapter().getView(0, null, listView);
        assertEquals("App version", ((TextView) version.findViewById(R.id.title)).getText().toString());
        // Expected form is the version name followed by the version code in brackets.
        assertEquals("0.0.47 (47)", ((TextView) version.findViewById(R.id.sub_title)).getText().toString());
        View licences = listView.getAdapter().getView(1, null, listView);
        assertEquals("Open-source licences", ((TextView) licences.findViewById(R.id.title)).getText().toString());

        Intent opened = click(settings, listView, 1);
        assertEquals(LicenseActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Opens the legal page with the url and title extras that the legal list puts on its intent.
     */
    private static LegalActivity legal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LegalActivity.class)
                .putExtra("url", TERMS_EN).putExtra("title", "Terms of use");
        return Robolectric.buildActivity(LegalActivity.class, intent).setup().get();
    }

    /**
     * Clicks with a null view and an id equal to the position. Returns the intent the activity
     * started, or null if none.
     */
    private static Intent click(Activity activity, ListView listView, int position) {
        listView.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ShadowWebView webView(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private static String asset(String name) throws Exception {
        // The "\A" delimiter only matches at the start of input, so next() returns the whole
        // stream as one token. An empty file would make next() throw NoSuchElementException.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
