/*
 * Drives the gallery screens the way a user would, under Robolectric: each screen test starts from
 * the launcher's home list, clicks through to the grid and from there to the photo pager, then
 * checks the started intents, menus, dialogs and content provider. The helpers chain in that
 * order: openPhoto needs openGrid, which needs the home list laid out before a row can be clicked.
 * Started activities are read back from the application shadow's queue, and each
 * getNextStartedActivity call takes the oldest unread one. Image loading, the provider and the
 * aspect-ratio view are also tested on their own, without a screen.
 */
package com.mivorio.dev681117.app942509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** The gallery's jobs, through its screens as the launcher opens them, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder holding the photos. A photo's asset path is this folder plus an entry of files,
     * and its provider URI puts PROVIDER in front of that path, as the share test checks.
     */
    private static final String DIR = "Gallery196626/gallery_942509_681117_196626/";
    private static final String PROVIDER = "content://com.mivorio.dev681117.app942509.provider.FileAssetProvider/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Photo file names in pager order: the pager has one page per entry, and entry i is the file
     * behind page i.
     */
    private final String[] files = app.getResources().getStringArray(R.array.Gallery196626_photo_files);

    /**
     * Measures the view at exactly 480 by 800 and lays it out at that size, because a RecyclerView
     * only creates its child views during layout; without this, getChildAt returns null. The cast
     * assumes the view is a RecyclerView.
     */
    private static RecyclerView laidOut(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return (RecyclerView) view;
    }

    /** The launcher's first entry, Gallery, opens the grid. */
    private RecyclerView openGrid() {
        // Starts the activity the manifest marks as launcher with the intent the system would
        // send, so the test follows the real entry path.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Child 0 is the first entry. Clicking only records the start request, which is read back
        // on the next line.
        laidOut(home.findViewById(R.id.recycler)).getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Gallery196626.class.getName(), intent.getComponent().getClassName());
        // The grid is built from the very intent the home screen sent, so any extras it carries
        // reach the gallery.
        return laidOut(Robolectric.buildActivity(Gallery196626.class, intent).setup().get().findViewById(R.id.recycler));
    }

    /**
     * Returns the controller rather than the activity so that callers can recreate it. The
     * position picks the grid tile whose photo the pager opens on.
     */
    private ActivityController<Gallery196626_Content> openPhoto(int position) {
        openGrid().getChildAt(position).performClick();
        return Robolectric.buildActivity(Gallery196626_Content.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static ViewPager pager(ActivityController<Gallery196626_Content> screen) {
        return (ViewPager) screen.get().findViewById(R.id.pager);
    }

    private static View page(ViewPager pager, int position) {
        // Asks the adapter for the fragment at this position and returns its view. The cast
        // assumes the pager's adapter hands out support fragments.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static void assertCaptions(ViewPager pager, int visibility) {
        // First checks that every page is attached as a pager child, so the loop below covers all
        // captions and not only those near the current page.
        assertEquals(pager.getAdapter().getCount(), pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(visibility, pager.getChildAt(i).findViewById(R.id.caption).getVisibility());
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1 at the end of the stream, then closes
        // the stream, so callers get the whole content as one array.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void gridShowsAThumbnailPerIndexFileAndATapOpensThatPhoto() {
        RecyclerView grid = openGrid();
        // The grid's size follows the index file list, not files. At least three entries are
        // needed because the tap below hits the third tile.
        int count = app.getResources().getStringArray(R.array.Gallery196626_photo_index_files).length;
        assertTrue(count >= 3);
        assertEquals(count, grid.getChildCount());
        grid.getChildAt(2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Gallery196626_Content.class.getName(), intent.getComponent().getClassName());
        // The tapped tile's position, 2, travels as index_position; -1 is only the default for a
        // missing extra.
        assertEquals(2, intent.getIntExtra("index_position", -1));
    }

    @Test
    public void pagerHasAPagePerPhotoAndTheCaptionChoiceSurvivesRecreation() {
        ActivityController<Gallery196626_Content> screen = openPhoto(1);
        ViewPager pager = pager(screen);
        // One page per photo file, and the pager opens on the tapped position, 1.
        assertEquals(files.length, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View page = page(pager, 1);
        assertEquals(app.getResources().getStringArray(R.array.Gallery196626_photo_titles)[1],
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.Gallery196626_photo_captions)[1],
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertCaptions(pager, View.VISIBLE);

        // The captions menu item hides every page's caption at once.
        shadowOf(screen.get()).clickMenuItem(R.id.captions);
        assertCaptions(pager, View.GONE);
        // Moving to page 2 before recreating checks that both the current page and the
        // hidden-caption choice come back. The pager is fetched again afterwards because
        // recreation builds a new activity.
        pager.setCurrentItem(2);
        screen.recreate();
        assertEquals(2, pager(screen).getCurrentItem());
        assertCaptions(pager(screen), View.GONE);
    }

    @Test
    public void shareStreamsThePhotoThroughTheProvider() throws Exception {
        ActivityController<Gallery196626_Content> screen = openPhoto(2);
        shadowOf(screen.get()).clickMenuItem(R.id.share);
        // Share goes through a chooser that carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // For position 2 the stream URI is PROVIDER, then DIR, then files[2].
        assertEquals(Uri.parse(PROVIDER + DIR + files[2]), uri);

        ContentResolver resolver = app.getContentResolver();
        // The provider must return exactly the asset's bytes, and its query row must name the file
        // and give that byte count as its size.
        byte[] photo = read(app.getAssets().open(DIR + files[2]));
        assertArrayEquals(photo, read(resolver.openInputStream(uri)));
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(files[2], cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
    }

    @Test
    public void wallpaperFromALongPressWithoutStorageAsksForItAndAGrantGoesOn() {
        ActivityController<Gallery196626_Content> screen = openPhoto(0);
        // Long-pressing the page opens a dialog whose first item is the wallpaper action.
        assertTrue(page(pager(screen), 0).performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);
        // Grants the permission and replays the result the system would deliver. The wallpaper
        // step then goes on and starts a chooser wrapping ACTION_ATTACH_DATA.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.get().onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void photosDecodeThroughGlideAsArgb8888AndStayCached() throws Exception {
        // A fresh Glide: an earlier test's load of the same photo may still be pending in the
        // shared engine, with its result posted to a main looper that has been reset since.
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        String asset = DIR + files[0];
        ImageView view = new ImageView(app);
        // The view is tagged with its asset because a ThumbnailLoader only puts its drawable into
        // a view still tagged with the same file.
        view.setTag(asset);
        ImageCache cache = ImageCache.getInstance(app);
        // An uncached asset returns null and starts a load that reports to the loader.
        assertNull(cache.getDrawable(asset, new ThumbnailLoader(view, asset)));
        // Polls for at most 250 rounds of 20 ms, about five seconds, idling the main looper each
        // round so that results posted to it are delivered.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BitmapDrawable loaded = (BitmapDrawable) view.getDrawable();
        assertEquals(Bitmap.Config.ARGB_8888, loaded.getBitmap().getConfig());
        // Asking again with no loader returns the very same drawable, which shows the first load
        // was kept in the cache.
        assertSame(loaded, cache.getDrawable(asset, null));
    }

    @Test
    public void aLoadedThumbnailLandsOnlyInAViewStillTaggedWithItsFile() {
        // A 4 by 3 bitmap is enough, since only identity is checked.
        BitmapDrawable drawable = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        ImageView view = new ImageView(app);
        view.setTag("b.jpg");
        // The view is tagged b.jpg, so the loader for a.jpg must leave it empty, while the loader
        // for b.jpg sets the drawable.
        new ThumbnailLoader(view, "a.jpg").onLoaded(drawable);
        assertNull(view.getDrawable());
        new ThumbnailLoader(view, "b.jpg").onLoaded(drawable);
        assertSame(drawable, view.getDrawable());
    }

    @Test
    public void aMissingAssetIsNotFound() {
        Uri uri = Uri.parse(PROVIDER + DIR + "missing.jpg");
        try {
            app.getContentResolver().openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // The error message is the unable_to_open_file string formatted with the requested
            // URI.
            assertEquals(app.getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }

    @Test
    public void aspectRatioImageViewFitsItsDrawable() {
        AspectRatioImageView view = new AspectRatioImageView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.aspectFlags, "width|height").build());
        view.setImageDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(225, view.getMeasuredHeight());
    }

    @Test
    public void aspectRatioImageViewWithoutItsRatioViewAmongItsAncestorsKeepsTheWholeSpace() {
        // ratioView names an id that no ancestor has, since the view sits directly in a plain
        // activity. The width must stay at the full 300 despite the 0.5 width factor.
        AspectRatioImageView view = new AspectRatioImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectFlags, "width|height").addAttribute(R.attr.ratioView, "@id/photo_page")
                .addAttribute(R.attr.widthFactor, "0.5").build());
        view.setImageDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(view);
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
        assertEquals(300, view.getMeasuredWidth());
    }

    @Test
    public void wallpaperWithStorageCopiesThePhotoAndOffersSetAs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = openGrid();
        // Runs the wallpaper action twice on the same photo. The first copy is expected as
        // wallpaper.jpg and the second as wallpaper1.jpg, so an existing copy is not overwritten.
        for (String name : new String[]{"wallpaper.jpg", "wallpaper1.jpg"}) {
            assertTrue(grid.getChildAt(1).performLongClick());
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            byte[] photo = read(app.getAssets().open(DIR + files[1]));
            // The ATTACH_DATA intent's data must stream the photo's bytes, and the copy on disk
            // must hold them too.
            assertArrayEquals(photo, read(app.getContentResolver().openInputStream(attach.getData())));
            // The copy is looked up inside the first entry of the public Pictures directory.
            java.io.File copy = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES).listFiles()[0], name);
            assertArrayEquals(photo, read(new java.io.FileInputStream(copy)));
        }
    }

    @Test
    public void wallpaperWithoutASetAsAppOpensTheWallpaperPickers() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, only intents with a registered activity can start. Only
        // ACTION_SET_WALLPAPER gets one here, so the set-as route has nowhere to go and the
        // wallpaper pickers are started instead.
        shadowOf(app).checkActivities(true);
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        assertTrue(openGrid().getChildAt(0).performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(app).getNextStartedActivity().getAction());
    }
}
