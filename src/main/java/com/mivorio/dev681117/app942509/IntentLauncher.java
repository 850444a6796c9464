package com.mivorio.dev681117.app942509;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Arrays;

/**
 * Builds and starts the intents that leave a screen: sharing the app, store links, the browser,
 * other apps' links and the app's own mivorio: links.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // share_text is formatted with the app name and the package name; the dashboard test
        // expects the text to end in details?id= followed by the package.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
                context.getString(R.string.app_name), context.getPackageName()));
        // Wrapped in a chooser, so the user picks the target each time; the plain send intent
        // travels as the chooser's EXTRA_INTENT.
        return Intent.createChooser(intent, context.getString(R.string.options_menu_share));
    }

    public static boolean isAmazonDevice() {
        // Compared without case, so "amazon" and "AMAZON" match too.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Amazon's devices take no wallpaper from apps. */
    public static boolean isWallpaperDisabled() {
        return isAmazonDevice();
    }

    public static boolean isRestricted() {
        // Chains to the wallpaper check, so both questions always have the same answer: true only
        // on a device whose manufacturer is Amazon.
        return isWallpaperDisabled();
    }

    /** A store sublink "details?id=PACKAGE" gives the Amazon id "android?p=PACKAGE"; others none. */
    public static String toAmazonId(String subLink) {
        String packageName = packageOf(subLink);
        // Example: "details?id=com.x" gives "android?p=com.x". "developer?id=Someone" has an id
        // but fails the prefix check, so it gives the empty string rather than null.
        return subLink.startsWith("details?") && packageName != null ? "android?p=" + packageName : "";
    }

    /** Devices with a store of their own, found by its package: none that this app knows of. */
    public static boolean usesPackageLookup() {
        return false;
    }

    /** The package that the sublink's id names, when it is installed. */
    public static String findInstalledPackage(Context context, String subLink) {
        String packageName = packageOf(subLink);
        if (packageName == null) {
            return null;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // turns into null below.
            return context.getPackageManager().getPackageInfo(packageName, 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The package that a store sublink's id names, or null. */
    private static String packageOf(String subLink) {
        return Uri.parse("market://" + subLink).getQueryParameter("id");
    }

    /**
     * Opens the store's url, or the web fallback when no app takes it. A url without a scheme is
     * an installed package, which is launched.
     */
    public static void openMarketUrl(Context context, String url, String fallbackUrl) {
        // A colon marks a scheme such as market: or amzn:. Without one, the string is taken as a
        // package name, whose launch intent is null when that package is not installed.
        Intent intent = url.contains(":") ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : context.getPackageManager().getLaunchIntentForPackage(url);
        if (intent == null) {
            openInBrowser(context, fallbackUrl);
            return;
        }
        try {
            // When no app handles the store link, startActivity throws and the fallback url opens
            // instead.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openInBrowser(context, fallbackUrl);
        }
    }

    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // BROWSABLE limits the match to activities that accept links from a browser. Unlike in
        // openMarketUrl, an ActivityNotFoundException here reaches the caller.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        context.startActivity(intent);
    }

    /** sms and smsto links write a message; any other link is viewed. */
    public static Intent createIntent(Uri uri, String scheme) {
        // The scheme is passed in separately rather than read from uri. Both sms and smsto get
        // ACTION_SENDTO, so a messaging app opens a draft.
        if ("sms".equals(scheme) || "smsto".equals(scheme)) {
            return new Intent(Intent.ACTION_SENDTO, uri);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * mivorio://SCREEN/PAGE opens SCREEN, one of activity_000_classes, with /PAGE as its
     * navigation page. Returns false when the link names no such screen.
     */
    public static boolean openMivorioUri(Activity activity, Uri uri) {
        String screen = uri.getHost();
        String[] screens = activity.getResources().getStringArray(R.array.activity_000_classes);
        // Checking the array first limits the reflective class lookup below to the listed screen
        // names.
        if (screen == null || !Arrays.asList(screens).contains(screen)) {
            return false;
        }
        try {
            Class<?> screenClass = Class.forName(activity.getPackageName() + "." + screen);
            // A listed name that is not an Activity returns false here, which lets
            // MivorioRecyclerActivity.openEntry run it through its runIntent method instead.
            if (!Activity.class.isAssignableFrom(screenClass)) {
                return false;
            }
            Intent intent = new Intent(activity, screenClass);
            String page = uri.getPath();
            if (page != null && page.length() > 0) {
                intent.putExtra(activity.getPackageName() + ".NAVIGATION_PAGE", page);
            }
            MivorioActivity.Navigator.start(activity, intent);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
