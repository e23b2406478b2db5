/*
 * Shows a grid of photo thumbnails listed in an asset array and lets the user open a photo, share
 * it or set it as the wallpaper. onCreate sizes square columns from the display and attaches
 * GridAdapter, whose ThumbnailHolder sends taps to openContentActivity and builds a long-press
 * menu in which the group id picks the action and the item id carries the adapter position. The
 * wallpaper action may first pass through a storage permission request, with the position held in
 * pendingItemPosition until onRequestPermissionsResult runs. setAsWallpaper either hands the asset
 * stream to WallpaperManager, or goes through setPictureAs, which copies the photo to the public
 * pictures folder, registers it in the media store and offers it through an ATTACH_DATA chooser.
 * The wallpaperPending flag, shared with WallpaperChangeReceiver, turns the system's
 * wallpaper-changed broadcast into a success toast after a direct set.
 */
package com.garvalio.parkour.wallpapers;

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

/**
 * Photo index activity
 */
public class Gallery94975 extends AndromoActivity implements ItemClickListener
{
    /**
     * Read once when the class loads; when false, no wallpaper menu item is added and both
     * setAsWallpaper and setPictureAs return at once.
     */
    private static final boolean wallpaperEnabled = !Flags.isWallpaperDisabled();
    private static final boolean shareEnabled = true;
    private static final AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the
     * rationale dialog uses permissionRequestCode, which is set to this same value before the
     * dialog opens.
     */
    final private static int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    int permissionRequestCode;
    GridAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 marks the index as not yet loaded, so onCreate reads it from Preferences.
     */
    int contentIndex = -1;
    /**
     * Adapter position of the photo waiting for the storage permission; the permission result
     * arrives later with no position of its own, so it is read back from here.
     */
    private int pendingItemPosition;
    private int selectedPosition = -1;
    /**
     * Set true just before a direct WallpaperManager set and cleared on failure or after the
     * toast, so the change receiver only toasts for a set made here.
     */
    private boolean wallpaperPending = false;
    /**
     * Inner receiver that reads and clears wallpaperPending on this activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Computed in onCreate from the display size; the final columnWidth is also the square
     * thumbnail size given to the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    // 0 = linear list, 1 = grid
    private int layoutType = 1;

    /**
     * Generic explicit intent factory method. Passes the index position to the
     * content activity and starts it; does nothing if the class cannot be found.
     *
     * @param itemIndex index position of the content list item
     */
    @Override
    public final void openContentActivity(final int itemIndex) {
        Class contentActivity;
        try {
            // Resolved by name at run time; if the class is absent the tap is ignored.
            contentActivity = Class.forName("com.garvalio.parkour.wallpapers.Gallery94975_Content");
        } catch (ClassNotFoundException e) {
            return;
        }
        final Intent intent = new Intent(this, contentActivity);
        // CLEAR_TOP clears any activities above an existing instance of the detail activity in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The detail activity reads the position under the key index_position.
        intent.putExtra("index_position", itemIndex);
        Navigator.startActivity(this, intent);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery94975_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Listen for context menu selections: set the photo as wallpaper (asking for
     * the storage permission first if needed) or share it.
     *
     * @return true if the menu item was handled and should not bubble up, false
     * if it should.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // getAdapterPosition returns NO_POSITION when the holder has no current position. Such
        // items are passed up instead of being used as a photo index.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        // Group and item ids come from ThumbnailHolder.onCreateContextMenu: group 1 sets the
        // wallpaper, group 3 shares, and the item id is the adapter position of the pressed photo.
        final int groupId = item.getGroupId();
        switch (groupId) {
            case 1: {
                if (wallpaperEnabled) {
                    permissionRequestCode = PERMISSION_WRITE_EXTERNAL_STORAGE;
                    // Stored before any prompt because onRequestPermissionsResult has no other way
                    // to know which photo was chosen.
                    pendingItemPosition = itemId;
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // If the user has denied before, a dialog explains the need first; only
                        // its OK button goes on to the system request, and Cancel leaves the
                        // wallpaper unset.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int id) {
                                    if (id == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery94975.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };
                            new android.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_WRITE_EXTERNAL_STORAGE);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is set at once.
                        setAsWallpaper(pendingItemPosition);
                    }
                    return true;
                }
                // With wallpaper turned off the selection is still consumed so it does not bubble
                // up.
                return true;
            }
            case 2: {
                // Group 2 is consumed without action; the menu built in ThumbnailHolder adds no
                // items in that group.
                return true;
            }
            case 3: {
                if (shareEnabled) {
                    Intent sendIntent = getIntentToSharePhoto(itemId);
                    // null means the photo has no path, so nothing is started.
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity and unregistered in onDestroy; the
        // receiver only acts while wallpaperPending is set.
        registerReceiver(wallpaperChangeReceiver, intentFilter);
        if (contentIndex == -1) {
            contentIndex = Preferences.getContentIndex(this);
        }
        setToolbarTitle(R.string.Gallery94975_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Columns aim at a third of the shorter side, then the count is rounded up so the
            // columns fill the width. For a 1000x1600 display: min(333, 533) = 333, 1000 / 333 =
            // 3, and 3 < 3.003, so the count becomes 4 and columnWidth = 1000 / 4 = 250.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            // The double division catches a remainder that integer division dropped; for
            // 1080x1920, 1080 / 360 is exactly 3, so the count stays 3 and columns stay 360 wide.
            if (columnCount < (double) display.getWidth() / (double) columnWidth) {
                columnCount = columnCount + 1;
            }
            // Recomputed from the final count so the columns share the width evenly.
            columnWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            // layoutType is 1 as declared, so the grid manager with columnCount spans is used; any
            // other value gives a single-column list.
            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GridAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // Spacing between cells is added only to the grid layout.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);
        }
        // Loads an ad into the contentAdLayout view; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // An empty result array means the request was interrupted; only a grant sets the
                // wallpaper for the stored position, and a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Assigns the thumbnail image resource assets to the image views.
     */
    public static final class GridAdapter extends RecyclerView.Adapter {

        /**
         * Thumbnails come from this index array, while getPhotoPath reads the separate
         * Gallery94975_photo_files array, so both arrays must list photos in the same order for a
         * position to mean the same photo.
         */
        int photoArrayResId = R.array.Gallery94975_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private ImageCache imageCache = null;
        private ItemClickListener itemClickListener;

        /**
         * Constructor.
         *
         * @param context the containing application context.
         */
        public GridAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            // One cell per entry of the index array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if (thumbHolder != null) {
                if (thumbHolder.thumbnail != null) {
                    // Thumbnail assets share the gallery folder prefix used by getPhotoPath.
                    final String photoFilesPath = "Gallery94975/gallery_0/" + photoFiles[position];
                    ImageRequest request = new ImageRequest(thumbHolder.thumbnail, photoFilesPath);
                    // The tag records the path this view is waiting for while the cache may load
                    // it later through the request; it is cleared when the cache returns a
                    // drawable at once.
                    thumbHolder.thumbnail.setTag(photoFilesPath);
                    BitmapDrawable drawable = imageCache.getDrawable(photoFilesPath, request);
                    if (drawable != null) {
                        thumbHolder.thumbnail.setImageDrawable(drawable);
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square size computed in onCreate.
            return new ThumbnailHolder(view, thumbnailSize, itemClickListener);
        }

        /**
         * ViewHolder class for displaying gridview items
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square layout params sized to the computed column width.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    int adapterPosition = getAdapterPosition();
                    // The current adapter position becomes the index_position passed to the detail
                    // activity.
                    clickListener.openContentActivity(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position goes into each menu item's id so onContextItemSelected can tell
                // which photo was pressed; group 1 is wallpaper, group 3 is share.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }
    }

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Changes while nothing is pending are ignored, and clearing the flag means one set
            // gives one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Create and return an Intent that starts an activity to share the
     * resource at given image index to another app.
     *
     * @param imageIndex the index of resource
     */
    private Intent getIntentToSharePhoto(int imageIndex) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(imageIndex);
        // The stream extra is the app's file-provider content URI followed by the asset path, for
        // example ending in Gallery94975/gallery_0/ and the file name, so the receiving app reads
        // the asset without any copy to storage.
        if (photoPath != "") {
            // Get the photo file as a content URI associated with this app's file provider
            sendIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.garvalio.parkour.wallpapers.provider.FileAssetProvider/" + photoPath));
            // Wrapped in a chooser so the user picks the target app each time.
            sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            return sendIntent;
        }
        return null;
    }

    /**
     * Copies the file for the gallery photo to external storage so that it will
     * appear in the photo album. If there is already a file with the desired
     * name, then an integer is appended to the new file's name.
     *
     * @param imageIndex the index of the source image resource
     * @return a file URI for the copied photo file
     */
    private Uri copyPhotoToStorage(int imageIndex, boolean setWallpaper) {

        // Returning null here lets setPictureAs report the failure.
        final String photoPath = getPhotoPath(imageIndex);
        if (photoPath == "") {
            return null;
        }
        final Uri sourceUri = Uri.parse(photoPath);
        if (sourceUri == null) {
            return null;
        }
        String fileName = sourceUri.getLastPathSegment();
        String extension = fileName.substring(fileName.lastIndexOf("."));
        String photoName;
        // For a wallpaper the copy is named wallpaper plus the asset's extension: an asset
        // photo_03.png becomes wallpaper.png, or wallpaper1.png if that name is taken.
        if (setWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                photoName = "wallpaper";
                extension = fileName.substring(fileName.lastIndexOf("."));
            } else {
                // use the default file name for this app
                photoName = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (fileName != null && !"".equals(fileName)) {
                photoName = fileName;
            } else {
                // use the default file name for this app
                photoName = "image";
                extension = ".jpg";
            }
        }


        final File photoStorageDirectory;
        // API 8 and later use the public Pictures folder; older versions build the same path under
        // external storage by hand, and the app's album folder sits inside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            photoStorageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Parkour Wallpapers");
        } else {
            photoStorageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                    + File.separator + "Parkour Wallpapers");
        }
        if (!photoStorageDirectory.exists()) {
            // The result is not checked; if the folder cannot be made, opening the output file
            // fails below and the method returns null.
            photoStorageDirectory.mkdirs();
        }
        // Get the base file URI and append the base file name with a unique identifier
        // so that any possible existing file with that name will not get replaced
        String baseFileUri = photoStorageDirectory.getAbsolutePath();
        if (baseFileUri != null) {
            baseFileUri = uniqueFileName(baseFileUri, photoName, extension);
        }
        Uri destUri = (baseFileUri != null) ? Uri.parse(baseFileUri) : null;
        // Get a file object
        File destFile = (destUri != null) ? new File(destUri.getPath()) : null;
        if (destFile != null) {
            try {
                // Copy the stream for the asset photo to external storage, and also
                // pass the word to the media scanner
                copyStream(getResources().getAssets().openFd(photoPath), destFile);
                // The scan broadcast asks the media scanner to index the new file so it shows in
                // the photo album.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
            } catch (IOException e) {
                // A failed copy is neither kept nor offered.
                e.printStackTrace();
                // The partial file is removed and null is returned, which setPictureAs turns into
                // a failure toast.
                destFile.delete();
                return null;
            }
        }
        return destUri;
    }

    /**
     * Looks up the media store content URI of the given file, inserting the file
     * into the media store if it exists but is not yet known there.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        // Looks up the media row whose _data column equals the absolute path, selecting only its
        // _id.
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ",
                        new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            // The content URI is the external images URI with the row id appended, so id 42 gives
            // a URI ending in /42.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        // A file not indexed yet gets a new row holding only its path; insert returns the new
        // row's URI.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // null when the file is absent, which makes setPictureAs stop without a message.
        return null;
    }

    /**
     * Returns a file URI in the given directory whose file name does not exist yet,
     * appending an increasing number to the base name if needed.
     */
    private static String uniqueFileName(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        // Tries the base name, then base1, base2 and so on: with wallpaper.jpg and wallpaper1.jpg
        // present, the result ends in wallpaper2.jpg.
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the content of the asset to the destination file.
     */
    private static void copyStream(AssetFileDescriptor source, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks; read returns -1 at end of stream, and only the bytes actually
            // read are written.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so copyPhotoToStorage can delete the partial file.
            throw e;
        } finally {
            // The input closes before the output; closing the buffered output flushes its last
            // chunk, so a failure there is also rethrown as a failed copy.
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

    /**
     * Given a content index, returns the asset path of the gallery photo.
     *
     * @param index selected position
     * @return a String representing the internal path, or an empty string
     */
    private String getPhotoPath(int index) {
        String photoPath;
        // The switch has only a default case, so every index reads from the file array.
        switch (index) {
            default:
                // get the resource path of the selected photo from the array resource
                final String[] photoFiles = getResources().
                        getStringArray(R.array.Gallery94975_photo_files);
                // A non-empty entry becomes an asset path under the gallery folder; otherwise the
                // empty string means there is no photo. The index must lie within the array.
                if (photoFiles[index] != "") {
                    photoPath = "Gallery94975/gallery_0/" + photoFiles[index];
                    return photoPath;
                }
        }
        return "";
    }

    /**
     * Sets the selected photo as the wallpaper. From API 9 on, or where the
     * wallpaper support asks for it, a "set picture as" chooser is used; otherwise
     * the asset is passed straight to the WallpaperManager.
     */
    private void setAsWallpaper(int imageIndex) {
        if (!wallpaperEnabled) {
            return;
        }
        // From API 9 on, or when the wallpaper support asks for it, the chooser path runs; the
        // direct path below serves only older versions where no chooser is requested.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.useSetAsChooser()) {
            setPictureAs(imageIndex);
            return;
        }
        // Below API 9, set the wallpaper directly from the asset
        String photoPath = getPhotoPath(imageIndex);
        if (photoPath != "") {
            InputStream stream = null;
            try {
                // Set before the stream is handed over so the wallpaper-changed broadcast that
                // follows finds the flag on.
                wallpaperPending = true;
                stream = getResources().getAssets().open(photoPath);
                final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                // setStream reads the asset and applies it; an IOException clears the flag and
                // shows a failure toast.
                wallpaperManager.setStream(stream);
                getActivityTitleForAnalytics();
                Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                Analytics.trackEvent("Photo", "Set as wallpaper");
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                        .show();
            } finally {
                if (stream != null) {
                    try {
                        // Closed in finally whether or not the set worked.
                        stream.close();
                    } catch (IOException ignored) {
                        // nothing is left to release
                    }
                }
            }
        }
    }

    /**
     * Copies the current photo to storage and offers it through an ATTACH_DATA
     * chooser. If no activity can handle it, falls back to the wallpaper support
     * or to setting the wallpaper directly.
     */
    private void setPictureAs(int imageIndex) {
        if (!wallpaperEnabled) {
            return;
        }
        String photoPath = getPhotoPath(imageIndex);
        if (photoPath == "") {
            return;
        }
        // wallpaperEnabled is true here after the check above, so the copy is named as a
        // wallpaper.
        Uri photoUri = copyPhotoToStorage(imageIndex, wallpaperEnabled);
        if (photoUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        // The chooser is given the media store content URI of the copy instead of its file URI.
        Uri contentUri = getMediaStoreUri(this, new File(photoUri.getPath()));
        if (contentUri == null) {
            return;
        }
        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        setAsIntent.setDataAndType(contentUri, "image/*");
        setAsIntent.putExtra("mimeType", "image/*");
        // The grant flags let the chosen app read and write the image through the content URI.
        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        setAsIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
        // NEW_TASK is added to the chooser intent itself, after wrapping.
        setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        Analytics.trackEvent("Photo", "Set picture as", photoPath);
        Analytics.trackEvent("Photo", "Set picture as");
        try {
            startActivity(setAsIntent);
        } catch (ActivityNotFoundException e) {
            // When no activity can take the picture, the wallpaper support's own fallback runs if
            // it has one; otherwise the asset is set directly in the same way as setAsWallpaper.
            if (WallpaperSupport.hasFallback()) {
                WallpaperSupport.showFallback(this);
                return;
            }
            try {
                InputStream stream = null;
                try {
                    // Set before setStream for the same reason as in setAsWallpaper, so the change
                    // receiver shows the toast.
                    wallpaperPending = true;
                    stream = getResources().getAssets().open(photoPath);
                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(stream);
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException er) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                            // nothing is left to release
                        }
                    }
                }
            } catch (NullPointerException ignored) {
                // skip setting wallpaper
            }
        }
    }

}
