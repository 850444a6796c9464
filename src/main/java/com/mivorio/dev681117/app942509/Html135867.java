/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, restores saved
 * state, or loads a configured start URL. PageWebViewClient decides for each link whether the
 * WebView loads it or it goes to another app through an intent. It keeps the last handled URL in
 * lastUrl so that a later about:blank can retry that link or reload the page. PageChromeClient
 * answers geolocation prompts and parks the WebView callback and origin in geoCallback and
 * geoOrigin until a dialog button or onRequestPermissionsResult answers them. The loading flag,
 * set when a page starts and finishes, keeps the refresh action view in step with page loads.
 */
package com.mivorio.dev681117.app942509;

import android.annotation.TargetApi;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html135867 extends MivorioActivity {
	/**
	 * Both request paths in PageChromeClient ask for these two permissions together under request
	 * code 1.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	private static MivorioActivity.OptionHelper helper = new MivorioActivity.OptionHelper();
	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 means the index is not loaded yet, and onCreate reads it from AppStats only in that case.
	 */
	int appIndex;
	private int pendingIndex;
	/**
	 * When true, sms and smsto links skip their own branch, and every link that is not internal is
	 * sent to the browser instead of the WebView.
	 */
	private boolean openExternally;
	/**
	 * True between onPageStarted and onPageFinished, so that onCreateOptionsMenu can show the
	 * indicator for a load that began before the menu existed.
	 */
	private boolean loading;
	private boolean geolocationEnabled;
	private boolean zoomEnabled;
	/**
	 * Holds a pending geolocation prompt together with geoOrigin. Both must be non-null for
	 * onRequestPermissionsResult to answer it.
	 */
	private GeolocationPermissions.Callback geoCallback;
	private String geoOrigin;

	public Html135867() {
		appIndex = -1;
		pendingIndex = -1;
		openExternally = false;
		loading = false;
		geolocationEnabled = false;
		zoomEnabled = true;
		geoCallback = null;
		geoOrigin = null;
	}

	// Calls a no-argument WebView method by name, ignoring it where the platform lacks it
	private void invokeWebViewMethod(String name) {
		if (webView == null)
			return;
		try {
			Method method = WebView.class.getMethod(name, new Class[0]);
			// Exceptions thrown inside the called method arrive as InvocationTargetException and
			// are dropped as well.
			method.invoke(webView, new Object[0]);
		}
		catch (NoSuchMethodException e) {}
		catch (IllegalAccessException e) {}
		catch (InvocationTargetException e) {}
	}

	protected final boolean isRootActivity() {
		return false;
	}

	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected final String getActivityTitle() {
		return getString(R.string.Html135867_activity_title);
	}

	protected final boolean isAdEnabled() {
		return helper.matches(this, "none");
	}

	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	public final void refreshContent() {
		super.refreshContent();
	}

	protected final void showLoadingIndicator() {
		// refreshItem stays null until the menu is inflated, so early calls do nothing and
		// onCreateOptionsMenu catches up later.
		if (refreshItem != null)
			MenuItemCompat.expandActionView(refreshItem);
	}

	public void onBackPressed() {
		
		super.onBackPressed();
	}

	public void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		if (appIndex == -1)
			appIndex = AppStats.loadAppIndex(this);
		setActivityTitle(R.string.Html135867_activity_title);
		// The onResume, onPause and onPageFinished calls to CookieSyncManager.getInstance() depend
		// on this instance being created first.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		// Geolocation is switched on in settings only when the flag is set, and the chrome client
		// checks the same flag before granting.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Both this call and the third-party cookie call need API 21.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// One flag drives built-in zoom, zoom support, overview mode and the wide viewport
		// together, while the on-screen zoom buttons stay hidden in every case.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {

			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				// The download is offered to any app registered for its URL and MIME type. If no
				// app matches, the raw URL goes to IntentLauncher.openInBrowser.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					IntentLauncher.openInBrowser(webView.getContext(), url);
				}
			}

		});
		// A non-empty NAVIGATION_PAGE extra takes priority over saved state and the start URL.
		String assetPath = "";
		Intent intent = getIntent();
		if (intent != null)
			assetPath = intent.getStringExtra("com.mivorio.dev681117.app942509.NAVIGATION_PAGE");
		// getStringExtra returns null when the extra is absent, and both null and empty fall back
		// to restoring saved state or loading the start URL.
		if (assetPath == null || assetPath.equals(""))
			if (bundle != null)
				webView.restoreState(bundle);
			else
				webView.loadUrl(getString(R.string.Html135867_webview_content));
		else {
			assetPath = "file:///android_asset/Html135867" + assetPath;
			webView.loadUrl(assetPath);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		if (loading)
			showLoadingIndicator();
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		// Back steps back through page history before leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		else
			return super.onKeyDown(keyCode, keyevent);
	}

	public boolean onOptionsItemSelected(MenuItem menuitem) {
		if (menuitem.getItemId() != R.id.refresh)
			return super.onOptionsItemSelected(menuitem);
		// The item counts as handled even when there is no WebView to reload.
		if (webView != null)
			webView.reload();
		return true;
	}

	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// stopSync here pairs with startSync in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 matches the requestPermissions calls. Location is granted only if every
		// result is PERMISSION_GRANTED, and an empty result array counts as denial.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// granted starts false, each granted entry sets it true, and the first other entry
			// resets it and stops. For example, {GRANTED, DENIED} gives false and {GRANTED,
			// GRANTED} gives true.
			boolean granted = false;
			if (grantResults.length > 0) {
				int count = grantResults.length;
				int index = 0;
				do {
					if (index >= count)
						break;
					if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
					granted = true;
					index++;
				} while (true);
			}
			// The third argument false stops the WebView from retaining the decision, so the
			// origin is asked again next time.
			geoCallback.invoke(geoOrigin, granted, false);
			// Once these are cleared, a later result with code 1 goes to super instead.
			geoCallback = null;
			geoOrigin = null;
		}
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Pairs with restoreState in onCreate, which is used when no page extra is given.
		webView.saveState(bundle);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	private final class PageWebViewClient extends WebViewClient {
		/**
		 * Last URL seen or handed off. The about:blank branch of handleUri reads it.
		 */
		String lastUrl = "";

		private PageWebViewClient() {}

		private boolean openUriWithAction(Uri uri, String scheme) {
			// Recorded before the attempt, so a failed launch is still remembered.
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the WebView must not load the URL itself and false when it should. The
		 * checks run in order: mivorio, tel, sms and smsto, mailto, geo, market, vnd.youtube, the
		 * external-open branch, and then the special URLs.
		 */
		private boolean handleUri(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriChecks.isMivorioUri(uri)) {
				// The link is consumed even when opening fails, and the failure is only reported
				// in a toast.
				if (!IntentLauncher.openMivorioUri(Html135867.this, uri))
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in and places no call.
				startActivityForUri(Intent.ACTION_DIAL,
						UriRewriter.adjust(UriChecks.toPhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openUriWithAction(UriRewriter.adjust(uri, 5432), scheme);
				return true;
			}
			if ("mailto".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW, UriRewriter.adjust(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW, UriRewriter.adjust(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW, UriRewriter.adjust(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW, UriRewriter.adjust(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			// Internal URIs return false so the WebView loads them. Any other URI is rewritten and
			// opened in the browser, and it stays consumed even when no browser is found.
			if (openExternally) {
				String externalUrl = null;
				Uri externalUri = null;
				try {
					if (UriChecks.isInternalUri(uri)) {
						lastUrl = url;
						return false;
					}
					externalUri = UriRewriter.toExternalUri(uri);
					externalUrl = externalUri.toString();
					try {
						IntentLauncher.openInBrowser(view.getContext(), externalUrl);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = externalUrl;
					return true;
				}
				catch (Exception e) {
					// fall through to the error message below
				}
				// An exception from isInternalUri, toExternalUri or the browser launch leads here.
				// If a rewritten URI already exists it is the one reported, otherwise the original
				// is reported, shortened when internal.
				String shown;
				if (UriChecks.isInternalUri(uri)) {
					shown = UriChecks.shortenForDisplay(UriChecks.toDisplayString(uri));
				}
				else if (externalUri != null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriChecks.toDisplayString(externalUri)),
							Toast.LENGTH_SHORT).show();
					lastUrl = externalUrl;
					return true;
				}
				else {
					shown = UriChecks.toDisplayString(uri);
				}
				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, shown),
						Toast.LENGTH_SHORT).show();
				lastUrl = url;
				return true;
			}
			// This exact asset URL loads in the WebView without updating lastUrl.
			if ("file:///android_asset/webkit/".equals(url))
				return false;
			if ("about:blank".equalsIgnoreCase(url)) {
				// A blank page after an intent-handled link: retry that link or reload the last page
				Uri previous = Uri.parse(lastUrl);
				boolean handled = false;
				if (previous != null) {
					String previousScheme = previous.getScheme();
					if ("mivorio".equals(previousScheme) || "tel".equals(previousScheme)
							|| "mailto".equals(previousScheme) || "geo".equals(previousScheme)
							|| "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme)
							|| "sms".equals(previousScheme) || "smsto".equals(previousScheme))
						handled = true;
				}
				// When lastUrl has one of the intent-handled schemes, handleUri runs again on it.
				// Otherwise the WebView loads lastUrl.
				if (handled) {
					handleUri(view, previous);
					return true;
				}
				view.loadUrl(lastUrl);
				return true;
			}
			lastUrl = url;
			return false;
		}

		/**
		 * An errorMessage of 0 suppresses the toast. The callers here ignore the boolean result.
		 */
		private boolean startActivityForUri(String action, Uri uri, int errorMessage) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				if (errorMessage != 0)
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		@Override
		public final void onLoadResource(WebView view, String url) {}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the flag and collapses the indicator, then the sync call pushes the page's
			// cookies to storage.
			loading = false;
			if (refreshItem != null)
				MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			showLoadingIndicator();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Handles this overload from API 24 (N), with the String overload below covering older
		 * versions. Both go through handleUri.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUri(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed so nothing loads, and lastUrl records it.
			if (url != null && !url.equals(""))
				return handleUri(view, Uri.parse(url));
			lastUrl = url;
			return true;
		}
	}

	private final class PageChromeClient extends WebChromeClient {
		private PageChromeClient() {}

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater updater) {
			// The new quota is twice the estimated size, so an estimate of 5 MB gets a 10 MB
			// quota.
			updater.updateQuota(estimatedDatabaseSize * 2L);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// With the flag on, the prompt is granted at once if both permissions are already
			// held. Otherwise the callback is stored and permission is requested, either directly
			// or after an explanation dialog.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Html135867.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Html135867.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
					return;
				}
				geoCallback = callback;
				geoOrigin = origin;
				// Without a rationale to show, permission is requested straight away with no
				// dialog.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Html135867.this,
						Manifest.permission.ACCESS_FINE_LOCATION)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(Html135867.this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
					ActivityCompat.requestPermissions(Html135867.this, locationPermissions, 1);
					return;
				}
				String message = getString(R.string.location_permission_request);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							// Other values leave the prompt unanswered.
							case DialogInterface.BUTTON_NEGATIVE:
								geoCallback.invoke(geoOrigin, false, false);
								return;
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Html135867.this, locationPermissions, 1);
								return;
							default:
								return;
						}
					}
				};
				// Cancelling the dialog, for example with the back key, denies the prompt just as
				// the negative button does.
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						geoCallback.invoke(geoOrigin, false, false);
					}
				};
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Html135867.this)
						.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener);
				dialogBuilder.setOnCancelListener(cancelListener);
				dialogBuilder.create().show();
				return;
			}
			// With geolocation off, every origin is denied and the decision is not retained.
			callback.invoke(origin, false, false);
		}
	}

}
