/*
 * Each answer is worked out from the link's text alone; nothing is resolved or opened.
 */
package com.mivorio.dev681117.app942509;

import android.net.Uri;

/**
 * Questions the web screen asks of a link, and its forms for display.
 */
public final class UriChecks {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private UriChecks() {
    }

    /** mivorio: links open the app's own screens. */
    public static boolean isMivorioUri(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    public static String toDisplayString(Uri uri) {
        // Decodes percent escapes for showing only: "a%20b" becomes "a b".
        return Uri.decode(uri.toString());
    }

    /** tel://123 and tel:123 both give tel:123. */
    public static Uri toPhoneUri(Uri uri) {
        String number = uri.getEncodedSchemeSpecificPart();
        while (number.startsWith("/")) {
            number = number.substring(1);
        }
        return Uri.parse("tel:" + number);
    }

    /** Pages bundled with the app. */
    public static boolean isInternalUri(Uri uri) {
        // A plain prefix test on the full string, so the prefix must match exactly, case included.
        return uri.toString().startsWith(ASSET_PREFIX);
    }

    /** A bundled page is shown without the asset prefix. */
    public static String shortenForDisplay(String url) {
        return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
    }
}
