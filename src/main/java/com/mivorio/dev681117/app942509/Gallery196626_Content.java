/*
 * Shows the gallery's bundled asset images in a swipeable pager, one PhotoViewerFragment per entry
 * of the photo file array, and lets the user toggle captions, share the current image or set it as
 * wallpaper. PhotoPagerAdapter builds each page from parallel file, title and caption arrays and
 * keeps a weak reference per position, so a caption toggle can reach pages that are still alive.
 * Setting a wallpaper runs from a menu item to requestWritePermission, then through
 * onRequestPermissionsResult to applyWallpaper. applyWallpaper copies the asset to public storage
 * with prepareImageUri, finds or creates a MediaStore entry, and offers an ACTION_ATTACH_DATA
 * chooser, falling back to WallpaperManager.setStream. The wallpaperPending flag is shared between
 * that direct path and WallpaperReceiver, and caption visibility survives recreation under the
 * "CaptionState" key.
 */
package com.mivorio.dev681117.app942509;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery196626_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Shared by all instances of this activity and only consulted by isNavigationEnabled.
	 */
	private static MivorioActivity.Navigator navigator = new MivorioActivity.Navigator();
	PhotoPagerAdapter adapter;
	int themeId = -1;
	PhotoViewPager viewPager;
	/**
	 * Set to 2 by requestWritePermission and passed as the request code from the rationale dialog,
	 * so the result lands in case 2 of onRequestPermissionsResult.
	 */
	private int pendingAction;
	private boolean openAtIndexPosition = true;
	/**
	 * Fixed when the activity is constructed; when false, the wallpaper items are left out of both
	 * menus and applyWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !IntentLauncher.isRestricted();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * True only between a direct WallpaperManager.setStream call and either its IOException or the
	 * next ACTION_WALLPAPER_CHANGED broadcast, so the success toast appears only for wallpapers
	 * set that way.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Field initializers run in declaration order, so this reads captionsEnabled after it has
	 * already been set to true.
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * Obtained in onCreate and handed to every fragment that getItem builds.
	 */
	private ImageCache imageCache = null;

	@Override
	public final void onPageScrollStateChanged(int i) {
	}

	/**
	 * While swiping, both the page at i and the page coming into view at i + 1 get the current
	 * caption state without animation; updateFragment ignores i + 1 beyond the last page.
	 */
	@Override
	public final void onPageScrolled(int i, float v, int pixels) {
		updateFragment(i, captionsVisible, false);
		updateFragment(i + 1, captionsVisible, false);
	}

	@Override
	protected final boolean isDetailActivity() {
		return true;
	}

	/**
	 * Reapplies captionsVisible, without animation, to the page that has just been selected.
	 */
	@Override
	public final void onPageSelected(int i) {
		viewPager.e = null;
		updateFragment(i, captionsVisible, false);
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery196626_activity_title);
	}

	@Override
	protected final boolean isNavigationEnabled() {
		return Gallery196626_Content.navigator.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Maps each unpinned detail style to its pinned counterpart; for example UnpinnedNoImage
	 * becomes PinnedNoImage. Any other style is returned unchanged.
	 */
	@Override
	protected final int getThemeStyle() {
		int i = super.getThemeStyle();
		if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (i == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		} else {
			return i;
		}
	}

	/**
	 * After the base refresh, reloads the content-sized ad into contentAdLayout.
	 */
	@Override
	public final void refreshAds() {
		super.refreshAds();
		AdManager.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdSize.CONTENT);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Group 2 is consumed without any action, and onCreateContextMenu adds no item in group 2.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = viewPager.getCurrentItem();
		if (position != -1) {
			int groupId = item.getGroupId();
			// Group ids must match onCreateContextMenu: 1 sets the wallpaper and 3 shares.
			// createShareIntent returns the share chooser, or null when the page has no asset.
			switch (groupId) {
				case 1:
					if (wallpaperEnabled) {
						// The wallpaper is applied only after the storage permission check, either
						// immediately or from the permission callback.
						requestWritePermission();
					}
					return true;
				case 2:
					return true;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(position);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Gallery196626_activity_title);

		// On recreation, the saved caption state wins and defaults to true. On first launch,
		// captionsEnabled decides.
		captionsVisible = savedInstanceState != null
						? savedInstanceState.getBoolean("CaptionState", true)
						: captionsEnabled;

		// Set before the adapter is attached, because getItem passes it into every fragment it
		// creates.
		imageCache = ImageCache.getInstance(this);

		// ACTION_WALLPAPER_CHANGED lets WallpaperReceiver confirm a direct setStream call.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen; at a density of 2.0 this gives a 32 px
		// gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
														 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		if (openAtIndexPosition) {
			Bundle bundle = getIntent().getExtras();
			// A missing extras bundle or a missing "index_position" key gives -1, and the pager
			// then stays on its first page.
			int position = bundle != null ? bundle.getInt("index_position", -1) : -1;
			if (position != -1) {
				// false skips the scroll animation, so the requested page appears directly.
				viewPager.setCurrentItem(position, false); //Show the requested image
			}
		}

		AdManager.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdSize.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions: {
				// Only the current page gets true as the second argument. Other pages still held
				// in adapter.pages are updated with false. Pages already collected pick up
				// captionsVisible through getItem when they are recreated.
				captionsVisible = !captionsVisible;
				int currentIndex = viewPager.getCurrentItem();
				updateFragment(currentIndex, captionsVisible, true);

				int last = adapter.getCount();
				for (int i = 0; i < last; i++) {
					Fragment fragment = null;
					// Positions that were never instantiated have no entry, and a cleared or
					// collected reference yields null; both cases are skipped by the null check
					// below.
					WeakReference<Fragment> reference = adapter.pages.get(i);
					if (reference != null) {
						fragment = reference.get();
					}
					// pages only holds objects that instantiateItem has already cast to
					// PhotoViewerFragment.
					PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
					if (i != currentIndex && pvf != null) {
						pvf.setCaptionVisible(captionsVisible, false);
					}
				}

				return true;
			}
			case R.id.share: {
				// createShareIntent returns null when the current position has no asset name, and
				// then nothing is started.
				Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			}
			case R.id.set_as_wallpaper: {
				// No wallpaperEnabled check is made here because onCreateOptionsMenu removes this
				// item when wallpaper is disabled.
				requestWritePermission();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		switch (requestCode) {
			// 2 is the request code used by requestWritePermission, both directly and through
			// pendingAction.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);
		if (saveInstanceState != null) {
			saveInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Copies the asset to a new file, gets a MediaStore content URI for it, and offers that URI to
	 * apps that accept ACTION_ATTACH_DATA. When no such app exists, it uses WallpaperCompat's
	 * fallback or streams the asset straight into WallpaperManager.
	 */
	private void applyWallpaper(int index) {
		if (wallpaperEnabled) {
			// Versions from Gingerbread on, or any version where WallpaperCompat supports a
			// chooser, take the chooser path; otherwise the asset is set directly with no file
			// copy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					|| WallpaperCompat.supportsChooser()) {
				if (wallpaperEnabled) {
					String assetPath = getAssetPath(index);
					if (assetPath != "") {
						Uri imageUri = prepareImageUri(index, wallpaperEnabled);
						File imageFile = new File(imageUri.getPath());
						String absPath = imageFile.getAbsolutePath();

						Cursor cursor =
								getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
														   new String[]{Media._ID},
														   Media.DATA + "=? ",
														   new String[]{absPath},
														   null);

						Uri uri = null;
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
							uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
													   String.valueOf(id));
						} else if (imageFile.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							// Android 10 and later refuse a file path in MediaStore.
							uri = WallpaperCompat.insertImage(this, imageFile);
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(Media.DATA, absPath);

							uri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
															  values);
						}
						// Closed after every branch, since only the first branch reads from the
						// cursor.
						if (cursor != null) {
							cursor.close();
						}

						// uri stays null when the copy failed and the file is gone, and then no
						// chooser is shown.
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags let the receiving app open the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
													Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser =
									Intent.createChooser(intent,
														 getString(
																 R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(chooser);

							} catch (ActivityNotFoundException e) {
								if (WallpaperCompat.hasFallback()) {
									WallpaperCompat.showFallback(this);
								} else {
									try {
										if (assetPath != "") {
											try {
												// Set before setStream so that the
												// ACTION_WALLPAPER_CHANGED broadcast which follows
												// is recognised and the success toast is shown.
												wallpaperPending = true;

												InputStream in =
														getResources().getAssets().open(assetPath);
												WallpaperManager wallpaperManager =
														WallpaperManager.getInstance(this);
												try {
													wallpaperManager.setStream(in);
												} finally {
													// Closed in finally so the asset stream is released
													// even when setStream throws.
													in.close();
												}
											} catch (IOException ioe) {
												// Cleared so that a later wallpaper change does not
												// show the success toast.
												wallpaperPending = false;
												Toast.makeText(this,
															   R.string.failed_to_set_wallpaper,
															   Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
									}
								}
							}
						}
					}
				}
			} else {
				// This branch needs no file copy or MediaStore entry; it streams the asset
				// straight into WallpaperManager.
				String assetPath = getAssetPath(index);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(in);
						} finally {
							in.close();
						}
					} catch (IOException ioe) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
							 .show();
					}
				}
			}
		}
	}

	/**
	 * Builds an asset path from the gallery subfolder and the file name at filePosition; a
	 * position of -1 or at least the array length, or an empty name, yields "". The subfolder must
	 * match the one in getItem so that the shared or applied image is the one shown.
	 */
	private String getAssetPath(int filePosition) {
		String subDir = "Gallery196626/gallery_942509_681117_196626/";
		String assetPath = "";
		String[] fileNames = getResources().getStringArray(R.array.Gallery196626_photo_files);

		if (filePosition >= 0 && filePosition < fileNames.length) {
			if (!"".equals(fileNames[filePosition])) {
				assetPath = subDir + fileNames[filePosition];
			}
		}
		return assetPath;
	}

	/**
	 * There are three outcomes: if the permission is already granted, applyWallpaper runs at once;
	 * if a rationale is due, a dialog asks first; otherwise the permission is requested directly.
	 * Both request paths use code 2.
	 */
	private void requestWritePermission() {
		pendingAction = 2;
		int permissionCheck =
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
																	Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// The Cancel button shares this listener but matches no case, so declining
						// ends the flow without a request.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat
										.requestPermissions(Gallery196626_Content.this,
															new String[]{
																	Manifest.permission.WRITE_EXTERNAL_STORAGE},
															pendingAction);
								break;
						}
					}
				};

				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create();
				alertDialog.show();
			} else {
				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
												  new String[]{
														  Manifest.permission.WRITE_EXTERNAL_STORAGE},
												  2);
			}
		} else {
			applyWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * Builds an ACTION_SEND intent whose EXTRA_STREAM is a content URI on the app's
	 * FileAssetProvider authority followed by the asset path, and wraps it in a chooser. It
	 * returns null when sharing is off or the position has no asset.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					Uri uri = Uri.parse("content://com.mivorio.dev681117.app942509.provider" +
												".FileAssetProvider/" + assetPath);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					shareIntent = null;
				}
			}
			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent,
												   getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

	private Uri prepareImageUri(int imageOrder, boolean wallpaper) {
		String assetPath = getAssetPath(imageOrder);

		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				// The extension keeps its dot, so "sky.png" gives ".png"; a name with no dot gives
				// ".jpg".
				String imageExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";

				if (wallpaper) {
					if (fileName != null && !"".equals(fileName)) {

						imageExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						imageExtension = ".jpg";
					}
				} else {
					if (fileName != null && !"".equals(fileName)) {
					} else {
						fileName = "image";
						imageExtension = ".jpg";
					}
				}

				File imagePath = null;
				// From Froyo on, the public Pictures directory comes from the platform API; older
				// versions build the same location from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					imagePath = new File(Environment.
												 getExternalStoragePublicDirectory(
														 Environment.DIRECTORY_PICTURES),
										 File.separator +
												 "Gothic Wallpaper");
				} else {
					imagePath = new File(Environment.getExternalStorageDirectory() +
												 File.separator +
												 Environment.DIRECTORY_PICTURES +
												 File.separator +
												 "Gothic Wallpaper");
				}

				// The folder is created on first use so that the copy has a parent directory.
				if (!imagePath.exists()) {
					imagePath.mkdirs();
				}

				String pathName = imagePath.getAbsolutePath();

				if (pathName != null) {
					pathName =
							uniqueFileUri(pathName, fileName, imageExtension);
				}

				Uri imageUri = null;
				File imageFile = null;

				if (pathName != null) {
					imageUri = Uri.parse(pathName);
					if (imageUri != null) {
						imageFile = new File(imageUri.getPath());
					}
				}

				if (imageFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(assetPath),
										imageFile);

						// Asks the media scanner to index the new file so that gallery apps can
						// see it.
						sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));

					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so it is never registered in MediaStore.
						imageFile.delete();
					}
				}
				// After a failed copy the URI is still returned; applyWallpaper then finds no file
				// and skips creating a MediaStore entry.
				return imageUri;
			}
		}
		return null;
	}

	/**
	 * Copies the asset into outFile in 8 KB chunks. An IOException is logged and rethrown, so
	 * prepareImageUri can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd,
										File outFile) throws IOException {
		InputStream inputStream = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outFile));
			int len;
			// read returns -1 at the end of the stream, and it can fill less than the whole
			// buffer, so only len bytes are written each time.
			while ((len = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (out != null) {
					// Closing the buffered stream flushes the last partial buffer, and an error
					// here is rethrown as well.
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private static String uniqueFileUri(String filePath, String fileName,
										String imageExtension) {
		String newFileName = fileName + imageExtension;

		File newFile = new File(filePath, newFileName);
		int count = 0;
		while (newFile.exists()) {
			count++;
			newFileName = fileName + count + imageExtension;
			newFile = new File(filePath, newFileName);
		}
		return "file://" + filePath + File.separator + newFileName;
	}

	/**
	 * An index below 0 or past the last page is ignored. instantiateItem returns the fragment
	 * already held for that position or builds one through getItem, and records it in pages.
	 */
	private void updateFragment(int index, boolean captionVisible, boolean animate) {
		if (index >= 0 && index < adapter.getCount()) {
			PhotoViewerFragment pvf =
					(PhotoViewerFragment) adapter.instantiateItem(viewPager, index);
			if (pvf != null) {
				pvf.setCaptionVisible(captionVisible, animate);
			}
		}
	}

	/**
	 * Reads and clears the activity's wallpaperPending flag, so a toast is shown only for a change
	 * that the activity started directly.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context,
							   R.string.wallpaper_set_successfully,
							   Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The references are weak so that the map does not keep destroyed fragments alive;
		 * destroyItem clears a reference but leaves its key in the map.
		 */
		Map<Integer, WeakReference<Fragment>> pages = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> reference = pages.get(Integer.valueOf(position));
			if (reference != null) {
				reference.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count is the length of the file array, and getItem indexes the title and
			// caption arrays with the same position, so they need at least as many entries.
			return getResources().getStringArray(R.array.Gallery196626_photo_files).length;
		}

		@Override
		public final Fragment getItem(int i) {
			Fragment fragment = null;
			Resources resources = getResources();

			if (resources != null) {
				String[] photoFiles =
						resources.getStringArray(R.array.Gallery196626_photo_files);
				String[] photoTitles =
						resources.getStringArray(R.array.Gallery196626_photo_titles);
				String[] photoCaptions =
						resources.getStringArray(R.array.Gallery196626_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					String subFolder = "Gallery196626/gallery_942509_681117_196626/";
					// This subfolder must match the one in getAssetPath.
					String assetName = subFolder + photoFiles[i];
					String photoTitle = photoTitles[i];
					String photoCaption = photoCaptions[i];

					// captionsVisible is read when the page is built, so recreated pages follow
					// the latest toggle.
					fragment = PhotoViewerFragment.
							newInstance(assetName, photoTitle, photoCaption, captionsVisible, imageCache);
				}
			}
			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Any older reference for this position is cleared and replaced, so pages always
			// points to the instance currently in use.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				WeakReference<Fragment> reference = pages.get(Integer.valueOf(position));
				if (reference != null) {
					reference.clear();
				}
				pages.put(Integer.valueOf(position), new WeakReference<Fragment>(fragment));
			}
			return item;
		}
	}
}
