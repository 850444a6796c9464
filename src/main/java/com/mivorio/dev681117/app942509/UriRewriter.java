/*
 * Both methods return their argument unchanged, so a caller always gets back the same Uri object,
 * whatever code it passes.
 */
package com.mivorio.dev681117.app942509;

import android.net.Uri;

/**
 * Gives the Uri that a link's intent opens. Nothing in the app says what adjust's number means,
 * so it changes nothing: the link opens as it is.
 */
public final class UriRewriter {

    private UriRewriter() {
    }

    public static Uri adjust(Uri uri, int code) {
        return uri;
    }

    /** The Uri that the browser is given for a link that leaves the app. */
    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
