/*
 * Drives the gallery and its photo screen through Robolectric as a user would, and checks what
 * appears, what starts and what is written. Native graphics mode makes bitmaps decode for real, so
 * shown images are compared pixel by pixel with the assets. Every test begins with launch, which
 * waits for ImageCache's background thread to deliver the thumbnails. Helpers then long-press,
 * pick a context menu group and answer the permission request. Work posted to the main looper runs
 * only when a test idles it, which is why most steps end with an idle.
 */
package com.garvalio.parkour.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The gallery's features, driven as a user would: launch, tap, long press and the context menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery94975Test {

    /**
     * The asset folder of the photos, the same one Gallery94975_Content builds its path from.
     */
    private static final String PHOTOS = "Gallery94975/gallery_0/";

    @Test
    public void startShowsTitleAndLoadedGridOfPhotos() {
        Gallery94975 gallery = launch();
        assertEquals("Wallpapers", gallery.getTitle().toString());
        assertFalse(upShown(gallery));
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // The default 320x470 display: a third of 320 is 106, 3 columns leave a rest, so 4 of 80.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Four thumbnails, one per photo: child i shows photo_(i+1), so child 0 shows photo_1.jpg.
        assertEquals(4, recycler.getChildCount());
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertTrue(sameBitmap(thumbnail, "photo_" + (i + 1) + ".jpg"));
        }
    }

    @Test
    public void tapOpensThatPhotoWithUpToGallery() {
        Gallery94975 gallery = launch();
        // Child 1 is the second photo, so the intent carries index 1 and the photo screen shows
        // photo_2.jpg.
        thumbnail(gallery, 1).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery94975_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Robolectric records the start without running it, so the screen is built from the
        // recorded intent; setup runs create, start and resume.
        Gallery94975_Content content = Robolectric.buildActivity(Gallery94975_Content.class, started).setup().get();
        assertTrue(sameBitmap(content.findViewById(R.id.photo), "photo_2.jpg"));
        assertTrue(upShown(content));
        // Up goes through onOptionsItemSelected, which starts the first listed parent that is not
        // the photo screen and then finishes the photo screen.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery94975.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPosition() {
        Gallery94975 gallery = launch();
        // The long press on the thumbnail at position 2 opens its context menu, which Robolectric
        // shows as an AlertDialog.
        ListAdapter items = longPress(thumbnail(gallery, 2)).getListView().getAdapter();
        assertEquals(2, items.getCount());
        // Item ids carry the pressed position, 2; the groups, 1 and 3, tell the two actions apart.
        assertItem(items.getItem(0), 1, 2, "Set as wallpaper");
        assertItem(items.getItem(1), 3, 2, "Share");
    }

    @Test
    public void shareSendsTheAssetThroughTheProvider() throws IOException {
        Gallery94975 gallery = launch();
        // Group 3 on the fourth thumbnail shares photo_4.jpg.
        choose(gallery, 3, 3);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Read back through the content resolver, the URI gives the same type and the asset's
        // exact bytes.
        assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
        try (InputStream in = gallery.getContentResolver().openInputStream(stream)) {
            assertTrue(Arrays.equals(asset(gallery, "photo_4.jpg"), in.readAllBytes()));
        }
    }

    @Test
    public void wallpaperAsksPermissionThenCopiesAndOffersThePhoto() throws IOException {
        Gallery94975 gallery = launch();
        // Group 1 asks for the storage permission first, because none has been granted yet.
        choose(gallery, 0, 1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Parkour Wallpapers");
        answerPermission(gallery, PackageManager.PERMISSION_DENIED);
        // After a denial, no file is written.
        assertFalse(new File(folder, "wallpaper.jpg").exists());

        // Granting before answering makes the permission check agree with the result; the first
        // copy is named wallpaper.jpg.
        answerPermission(gallery, PackageManager.PERMISSION_GRANTED);
        assertTrue(Arrays.equals(asset(gallery, "photo_1.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath())));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The copy is offered to Set-as apps by its media store URI, not by its file path.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));

        // Granted now: a second choice copies at once, under the next free name.
        choose(gallery, 1, 1);
        assertTrue(Arrays.equals(asset(gallery, "photo_2.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath())));
    }

    @Test
    public void rationaleDialogAsksOnlyAfterOk() {
        Gallery94975 gallery = launch();
        // With a rationale due, choosing the wallpaper shows a dialog and requests nothing until
        // its OK button is pressed and the looper has run.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(gallery, 0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(null, shadowOf(gallery).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withoutSetAsHandlerTheWallpaperIsSetDirectly() {
        Gallery94975 gallery = launch();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes a start with no matching activity fail, so no Set-as app is found
        // and the app sets the wallpaper itself.
        shadowOf(app).checkActivities(true);
        choose(gallery, 2, 1);
        assertNotNull(shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));
        // The success toast follows the wallpaper-changed broadcast; the test sends it and idles
        // the looper to deliver it.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Launches the app's launcher activity, as the launcher does, and lets its thumbnails load. */
    static Gallery94975 launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also checks that the manifest's launcher activity is the gallery.
        assertEquals(Gallery94975.class.getName(), launch.getComponent().getClassName());
        Gallery94975 gallery = Robolectric.buildActivity(Gallery94975.class, launch).setup().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            awaitDrawable(recycler.getChildAt(i).findViewById(R.id.thumbnail));
        }
        return gallery;
    }

    /** Runs the main looper until the background loader has handed the view its drawable. */
    static void awaitDrawable(ImageView view) {
        // At most 500 rounds, about 5 s in all: idleFor advances the main looper's clock and runs
        // what the loader posted, while the sleep gives the loader thread real time. On timeout
        // the method returns quietly, and the caller's check fails instead.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static View thumbnail(Gallery94975 gallery, int position) {
        // Nothing scrolls in these tests, so the child index equals the adapter position.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
    }

    private static AlertDialog longPress(View view) {
        // performLongClick is true only when a listener handled the press.
        assertTrue(view.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the thumbnail and taps the context menu item of the group. */
    private static void choose(Gallery94975 gallery, int position, int groupId) {
        AlertDialog menu = longPress(thumbnail(gallery, position));
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getGroupId() == groupId) {
                // Clicks every item of the group; each group here holds one item.
                menu.getListView().performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerPermission(Gallery94975 gallery, int result) {
        // Grants first so that checkSelfPermission agrees with the answer. It then calls the
        // activity's callback directly with the last request's code, because Robolectric shows no
        // permission dialog.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
    }

    private static void assertItem(Object item, int groupId, int itemId, String title) {
        MenuItem menuItem = (MenuItem) item;
        assertEquals(groupId, menuItem.getGroupId());
        assertEquals(itemId, menuItem.getItemId());
        assertEquals(title, menuItem.getTitle().toString());
    }

    private static boolean upShown(android.app.Activity activity) {
        return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static boolean sameBitmap(ImageView view, String file) {
        awaitDrawable(view);
        try (InputStream in = view.getContext().getAssets().open(PHOTOS + file)) {
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // sameAs compares the size, the config and every pixel.
            return shown.sameAs(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] asset(Gallery94975 gallery, String file) throws IOException {
        try (InputStream in = gallery.getAssets().open(PHOTOS + file)) {
            return in.readAllBytes();
        }
    }
}
