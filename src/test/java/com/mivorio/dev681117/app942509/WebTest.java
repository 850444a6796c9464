/*
 * Exercises the Html135867 web screen by calling its WebView's client, chrome client and download
 * listener directly, then reading back what the shadows recorded: the last loaded URL, reload and
 * back counts, started intents and toasts. Tests reach the view through the activity's webView
 * field and the refresh menu item through refreshItem. Link tests route through follow, so each
 * link is also checked to be claimed by the client rather than loaded.
 */
package com.mivorio.dev681117.app942509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through create, start and resume with the given intent. The no-argument
     * form uses a plain intent with no navigation page.
     */
    private Html135867 open(Intent intent) {
        return Robolectric.buildActivity(Html135867.class, intent).setup().get();
    }

    private Html135867 open() {
        return open(new Intent(app, Html135867.class));
    }

    /** The started intent's action and data, after the screen's WebViewClient got the link. */
    private String follow(Html135867 page, String url) {
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Every link passed here must be claimed by the client. The result is the action, a space
        // and the data string, or null when nothing was started, as when no app takes the link.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, url));
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getAction() + " " + started.getDataString();
    }

    @Test
    public void loadsTheStartPageOrTheNavigationPage() {
        // Without extras, the screen loads index.html from the Html135867 asset folder. A
        // NAVIGATION_PAGE extra is a path appended to that folder, with its fragment kept.
        assertEquals("file:///android_asset/Html135867/index.html",
                shadowOf(open().webView).getLastLoadedUrl());
        Intent navigation = new Intent(app, Html135867.class)
                .putExtra("com.mivorio.dev681117.app942509.NAVIGATION_PAGE", "/index.html#top");
        assertEquals("file:///android_asset/Html135867/index.html#top",
                shadowOf(open(navigation).webView).getLastLoadedUrl());
    }

    @Test
    public void recreatedWithoutAPageRestoresItsHistory() {
        ActivityController<Html135867> controller =
                Robolectric.buildActivity(Html135867.class, new Intent(app, Html135867.class)).setup();
        // The recreated screen loads the history entry pushed after startup, not its start page,
        // so restored state wins over the default.
        shadowOf(controller.get().webView).pushEntryToHistory("https://example.org/next");
        controller.recreate();
        assertEquals("https://example.org/next", shadowOf(controller.get().webView).getLastLoadedUrl());
    }

    @Test
    public void webLinksLoadInTheView() {
        Html135867 page = open();
        // A false result leaves a web link for the WebView to load itself.
        assertFalse(shadowOf(page.webView).getWebViewClient()
                .shouldOverrideUrlLoading(page.webView, "https://example.org/"));
    }

    @Test
    public void linksToOtherAppsStartThem() {
        Html135867 page = open();
        assertEquals(Intent.ACTION_DIAL + " tel:555", follow(page, "tel://555"));
        assertEquals(Intent.ACTION_SENDTO + " smsto:555", follow(page, "smsto:555"));
        assertEquals(Intent.ACTION_VIEW + " mailto:a@example.org", follow(page, "mailto:a@example.org"));
        assertEquals(Intent.ACTION_VIEW + " geo:0,0", follow(page, "geo:0,0"));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=x", follow(page, "market://details?id=x"));
        assertEquals(Intent.ACTION_VIEW + " vnd.youtube:v", follow(page, "vnd.youtube:v"));
    }

    @Test
    public void linksThatNoAppTakesShowTheirToast() {
        // With activity checking on and nothing registered, no link can start an app, so follow
        // returns null and a toast explains. tel and mailto have their own messages, while sms
        // falls back to the generic one.
        shadowOf(app).checkActivities(true);
        Html135867 page = open();
        assertNull(follow(page, "tel:555"));
        assertEquals(app.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(follow(page, "sms:555"));
        assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
        assertNull(follow(page, "mailto:a@example.org"));
        assertEquals(app.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mivorioLinksOpenTheAppsScreens() {
        Html135867 page = open();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // The mivorio host names the screen's class, and the path goes into NAVIGATION_PAGE. An
        // unknown host starts nothing and shows the failure toast with the whole URL.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "mivorio://Html135867/index.html"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Html135867.class.getName(), started.getComponent().getClassName());
        assertEquals("/index.html", started.getStringExtra("com.mivorio.dev681117.app942509.NAVIGATION_PAGE"));

        assertNull(follow(page, "mivorio://Nowhere"));
        assertEquals(app.getString(R.string.failed_to_open_url, "mivorio://Nowhere"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutBlankAfterAnAppLinkRetriesItAndEmptyLinksAreSwallowed() {
        Html135867 page = open();
        // about:blank right after an app link starts that app link again. An empty link starts
        // nothing but is still claimed, and so is a null one.
        follow(page, "geo:1,2");
        assertEquals(Intent.ACTION_VIEW + " geo:1,2", follow(page, "about:blank"));
        assertNull(follow(page, ""));
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, (String) null));
    }

    @Test
    public void refreshReloadsAndShowsProgressWhileLoading() {
        Html135867 page = open();
        // Runs the main-thread work posted at startup before the refresh item is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem refresh = page.refreshItem;
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.onPageStarted(page.webView, "https://example.org/", null);
        // The item's action view stays expanded from page start until page finish, and selecting
        // the item reloads exactly once.
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(page.webView, "https://example.org/");
        assertFalse(refresh.isActionViewExpanded());
        assertTrue(page.onOptionsItemSelected(refresh));
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
    }

    @Test
    public void backStepsThroughThePageHistoryFirst() {
        Html135867 page = open();
        shadowOf(page.webView).setCanGoBack(true);
        // When the page can go back, the back key is consumed and steps the WebView back once
        // instead of leaving the screen.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
    }

    @Test
    public void downloadsAreHandedOnAndLocationIsDeniedWhileOff() {
        Html135867 page = open();
        shadowOf(page.webView).getDownloadListener()
                .onDownloadStart("https://example.org/a.pdf", "agent", "", "application/pdf", 10);
        Intent download = shadowOf(app).getNextStartedActivity();
        // A download starts an activity whose data is the URL and whose type is the reported MIME
        // type.
        assertEquals("https://example.org/a.pdf", download.getDataString());
        assertEquals("application/pdf", download.getType());

        // The answer starts as true, so reading false below shows the callback was invoked and
        // refused the location request.
        final boolean[] answer = {true};
        shadowOf(page.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = allow;
                    }
                });
        assertFalse(answer[0]);
    }
}
