/*
 * Shows the bundled asset photos in a grid, opens a detail screen when one is tapped, and offers a
 * long-press menu to set a photo as wallpaper or share it. onCreate sizes square cells from the
 * display and builds a PhotoAdapter that reads file names from a string array and loads thumbnails
 * through ImageCache. Each view holder reports taps and builds a context menu whose item id is the
 * adapter position. onContextItemSelected routes by group id. The wallpaper action may first ask
 * for storage permission and resumes through selectedPosition, while share sends a content URI.
 * setAsWallpaper either streams the asset straight to WallpaperManager or copies it to public
 * storage and offers an ACTION_ATTACH_DATA chooser.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery196626 extends MivorioActivity implements PhotoClickListener {

	/**
	 * Static so the static nested view holders can read it, both to decide whether to attach a
	 * context menu listener and whether to add the Share item.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads, so the wallpaper action keeps the same state for the
	 * life of the process.
	 */
	private static boolean wallpaperEnabled = !IntentLauncher.isWallpaperDisabled();

	private static MivorioActivity.AdSettings adsHelper = new MivorioActivity.AdSettings();
	/**
	 * Set to 2 just before asking for storage permission; the rationale dialog uses it as the
	 * request code, which matches case 2 in onRequestPermissionsResult.
	 */
	int pendingAction;

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	PhotoAdapter adapter;

	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageCache thumbnailCache = null;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoFiles;
		private int thumbnailSize;
		private PhotoClickListener clickListener;

		/**
		 * Thumbnails come from this array, while getImagePath reads full-size paths from
		 * Gallery196626_photo_files by the same adapter position, so both arrays must keep the
		 * same order and length.
		 */
		int photoIndexArrayId = R.array.Gallery196626_photo_index_files;

		public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			thumbnailCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoIndexArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			if (viewHolder != null) {
				if (viewHolder.thumbnail != null) {
					// The asset-relative path doubles as the cache key and as the view tag; the
					// tag is set before the lookup and cleared only when the cache returns a
					// drawable at once, otherwise the ThumbnailLoader given to getDrawable holds
					// the view and name.
					String imageFileName = "Gallery196626/gallery_942509_681117_196626/" + photoFiles[position];
					ThumbnailLoader loader = new ThumbnailLoader(viewHolder.thumbnail, imageFileName);
					viewHolder.thumbnail.setTag(imageFileName);
					BitmapDrawable cachedImage = thumbnailCache.getDrawable(imageFileName, loader);
					if (cachedImage != null) {
						viewHolder.thumbnail.setImageDrawable(cachedImage);
						viewHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
			// Every holder gets the same square side computed in onCreate.
			return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			private PhotoClickListener listener;
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
				super(itemView);
				this.listener = clickListener;
				itemView.setOnClickListener(this);
				// With both actions off no listener is attached, so a long press opens no menu at
				// all.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square cell of thumbnailSize pixels on each side, replacing the
					// layout's own size.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View view) {
				if (listener != null) {
					// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is
					// being removed or rebound; the value is passed on unchanged.
					int position = getAdapterPosition(); // gets item position
					listener.onPhotoClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				int position = this.getAdapterPosition(); // gets item position
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// Group 1 means wallpaper and group 3 means share; the item id carries the
					// adapter position, which onContextItemSelected reads back.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * True only while a direct WallpaperManager.setStream call is in flight or done; the receiver
	 * shows its toast once and clears it, and a failed stream resets it.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private int itemWidth = 0;
	/**
	 * Number of grid columns, computed in onCreate from the display width.
	 */
	private int spanCount = 0;
	/**
	 * 1 selects the grid layout and its spacing decoration; 0 and any other value give a
	 * single-column list.
	 */
	private int layoutType = 1;
	/**
	 * Keeps the chosen position across the asynchronous permission request so
	 * onRequestPermissionsResult can resume with it.
	 */
	private int selectedPosition;

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected final boolean isRootActivity() {
		return false;
	}

	@Override
	protected final boolean isAdEnabled() {
		return adsHelper.isEnabled(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Gallery196626_activity_title);
	}

	@Override
	public final void reloadAds() {
		super.reloadAds();
		AdManager.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdSize.CONTENT);
	}

	int themeId = -1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private static String uniqueFileUri(String path, String name, String ext) {
		String filename = name + ext;
		File file = new File(path, filename);
		int counter = 0;
		while (file.exists()) {
			filename = name + (++counter) + ext;
			file = new File(path, filename);
		}
		return "file://" + path + File.separator + filename;
	}

	/**
	 * Copies in 8192-byte chunks and closes both streams in the finally block; any IOException is
	 * printed and passed on to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[8192];
			int len;
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private int previousPosition = -1;

	/**
	 * Copies the asset to the public Pictures folder and returns its file URI. Returns null when
	 * the position has no path. The URI is still returned when the copy fails, with no file
	 * behind it, so callers check that the file exists.
	 */
	private Uri prepareImageUri(int pos, boolean setAsWallpaper) {
		File dst = null;
		String src = getImagePath(pos);
		if (src != "") {

			String name = "image";
			String ext = ".jpg";
			Uri imageUri = Uri.parse(src);
			if (imageUri != null) {
				String filename = imageUri.getLastPathSegment();
				// Extension is taken from the last dot, e.g. "photo.png" gives ".png"; a name
				// without a dot keeps the ".jpg" default.
				ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ext;
				// Wallpaper copies are always named "wallpaper" plus the extension, so repeated
				// saves become wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUri.
				if (setAsWallpaper) {
					name = "wallpaper";
					if (filename == null || "".equals(filename)) {
						name = "wallpaper";
						ext = ".jpg";
					} else {
						name = "wallpaper";
						ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
					}
				} else if (filename != null && !"".equals(filename)) {
					name = filename;
				} else {
					ext = ".jpg";
				}

				File galleryDirectory = null;
				// getExternalStoragePublicDirectory exists only from API 8, so older platforms
				// build the same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					galleryDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Gothic Wallpaper");
				} else {
					galleryDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Gothic Wallpaper");
				}
				if (!galleryDirectory.exists()) {
					// The folder tree has to exist before copyAssetToFile opens the destination
					// file.
					galleryDirectory.mkdirs();
				}
				Uri uri = null;
				String uriStr = null;
				String galleryDirPath = galleryDirectory.getAbsolutePath();
				if (galleryDirPath != null) {
					uriStr = uniqueFileUri(galleryDirPath, name, ext);
				}
				if (uriStr != null) {
					uri = Uri.parse(uriStr);
					if (uri != null) {
						dst = new File(uri.getPath());
					}
				}
				if (dst != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(src), dst);
						// The media scanner broadcast lets the copy appear in MediaStore, which
						// setAsWallpaper queries by path right after.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so callers find no file.
						dst.delete();
					}
				}
				return uri;
			}
		}
		return null;
	}

	/**
	 * An empty array entry yields "", which callers compare against to skip the action; a position
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getImagePath(int pos) {
		String[] files = getResources().getStringArray(R.array.Gallery196626_photo_files);
		String src = "";
		if (!"".equals(files[pos])) {
			src = "Gallery196626/gallery_942509_681117_196626/" + files[pos];
		}
		return src;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position stored in onCreateContextMenu; -1 falls through to
		// the superclass.
		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					pendingAction = 2;
					selectedPosition = position;
					// Three routes: with permission granted the wallpaper is set at once;
					// otherwise either a rationale dialog whose OK button requests permission, or
					// a direct request, both with code 2, and the work resumes in
					// onRequestPermissionsResult.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery196626.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingAction);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										break;
									}
								}
							};
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							AlertDialog dialog = builder.setMessage(this.getString(R.string.file_save_permission_request))
									.setPositiveButton(android.R.string.ok, dialogListener)
									.setNegativeButton(android.R.string.cancel, dialogListener)
									.create();
							dialog.show();
							return true;
						} else {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							return true;
						}
					} else {
						setAsWallpaper(selectedPosition);
					}
				}
				return true;
			// Group 2 is consumed with no action.
			case 2:
				return true;
			case 3:
				if (shareEnabled) {
					Intent intent = null;
					if (shareEnabled) {
						String imageFile = null;

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						String src = getImagePath(position);
						if (src != "") {

							// The asset path is appended to the app's provider authority so the
							// receiving app reads the image through that provider; the MIME type
							// stays image/jpeg whatever the extension.
							imageFile = "content://com.mivorio.dev681117.app942509.provider.FileAssetProvider/" + src;

							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageFile));
							intent = Intent.createChooser(intent, this.getString(R.string.share_using));
						} else {
							intent = null;
						}
					}
					if (intent != null) {
						startActivity(intent);
						return true;
					}
				}
				return true;
			default:
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// The theme id is looked up only once per instance.
		if (themeId == -1) {
			themeId = AppStats.getThemeId(this);
		}

		setActivityTitle(R.string.Gallery196626_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Example: a 1080x1920 display gives itemWidth min(360, 640) = 360 and 3 columns of
			// 360; at 1920x1080, 1920/360 = 5.33 truncates to 5, is rounded up to 6, and each cell
			// becomes 1920/6 = 320 pixels.
			itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / itemWidth;
			if (spanCount < (double) display.getWidth() / itemWidth) {
				spanCount = spanCount + 1;
			}
			int width = display.getWidth() / spanCount;
			itemWidth = width;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, spanCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this, width, this);
			if (layoutType == 1) {
				// Spacing applies only to the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		AdManager.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdSize.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Wallpaper changes not started by this screen's direct path leave the flag false, so
			// they show no toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public final void onPhotoClick(int position) {
		Intent intent = null;
		Class<?> clazz = null;
		try {
			// The detail activity is looked up by name, so if that class is absent the tap does
			// nothing.
			clazz = Class.forName("com.mivorio.dev681117.app942509.Gallery196626_Content");
		} catch (ClassNotFoundException e) {
			return;
		}
		intent = new Intent(this, clazz);
		// CLEAR_TOP reuses an existing detail screen on the back stack; index_position tells it
		// which photo to show.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("index_position", position);
		Navigator.start(this, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Continues the wallpaper action saved before the request; a denial or
				// cancellation ends it silently.
				setAsWallpaper(selectedPosition);
			}
			return;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
	}

	private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
			// Older platforms set the wallpaper directly from the asset
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.supportsChooser()) {
				String src = getImagePath(position);
				if (src != "") {
					try {
						wallpaperPending = true;

						InputStream imageInput = getResources().getAssets().open(src);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(imageInput);
						} finally {
							imageInput.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return;
			}
			if (wallpaperEnabled) {
				String src = getImagePath(position);
				if (src != "") {
					// Copies the asset to public storage first so a MediaStore URI can be handed
					// to other apps.
					Uri uri = prepareImageUri(position, wallpaperEnabled);
					File file = new File(uri.getPath());
					String filePath = file.getAbsolutePath();
					// Looks up an existing MediaStore row by absolute path, so an already indexed
					// copy is reused instead of inserted again.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.ImageColumns._ID},
							MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[]{filePath}, null);

					Uri mediaUri = null;
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						// An id of 42, for example, becomes the images URI with "/42" appended.
						mediaUri = Uri.withAppendedPath(baseUri, "" + id);
					} else {
						if (file.exists()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								// Android 10 and later refuse a file path in MediaStore.
								mediaUri = WallpaperCompat.insertImage(this, file);
							} else {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.ImageColumns.DATA, filePath);
								mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
					}
					if (cursor != null) {
						cursor.close();
					}

					if (mediaUri != null) {
						String type = "image/*";
						Intent attachData = new Intent(Intent.ACTION_ATTACH_DATA);
						attachData.setDataAndType(mediaUri, type);
						attachData.putExtra("mimeType", type);
						// The grant flags let the chosen app open the MediaStore URI; NEW_TASK
						// lets the chooser start as its own task.
						attachData.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Intent chooser = Intent.createChooser(attachData, this.getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							this.startActivity(chooser);
						} catch (ActivityNotFoundException ex) {
							// When no app handles ACTION_ATTACH_DATA, the WallpaperCompat fallback
							// is used if it exists; otherwise the asset is streamed straight to
							// WallpaperManager, as on older platforms.
							if (WallpaperCompat.hasFallback()) {
								WallpaperCompat.showFallback(this);
								return;
							}
							try {
								if (src != "") {
									try {
										// Set before setStream so the WALLPAPER_CHANGED broadcast
										// that follows triggers the success toast.
										wallpaperPending = true;

										InputStream imageInput = getResources().getAssets().open(src);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(imageInput);
										} finally {
											imageInput.close();
										}
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}
}
