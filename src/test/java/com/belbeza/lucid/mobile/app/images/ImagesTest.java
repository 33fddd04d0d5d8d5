/*
 * Drives the app's image features end to end on Robolectric with the sample key. It covers the
 * full-screen gallery opened from an entity's grid, the inline grid and pager fragments, and
 * ImageLoader's lookup of bundled, saved, remote and expansion-zip images. It also covers the
 * downloads screen with DownloadService, and the task that builds the download queue. setUp clears
 * the cached AppPreferences and NetworkManager singletons, the download queue and the expansion
 * file, and points ImageLoader at this application's download folder. tearDown stops any
 * RemoteImageServer and clears Glide's memory cache, so bitmaps from one test cannot satisfy
 * another. Glide and the service work off the main thread, so await repeatedly idles the main
 * looper until a condition holds or roughly ten seconds pass.
 */
package com.belbeza.lucid.mobile.app.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.task.DownloadQueueTask;
import app.content.ExpansionFiles;
import app.gallery.loader.ImageLoader;
import app.gallery.model.GalleryImage;
import app.keys.mobile.base.logic.expansion.ExpansionFileSet;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.resources.Id;
import app.resources.KeysApplication;
import app.stubs.RemoteImageServer;
import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.R;
import com.belbeza.lucid.mobile.app.service.DownloadService;
import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.ImageGalleryActivity;
import com.belbeza.lucid.mobile.app.views.images.grid.ImageGridFragment;
import com.belbeza.lucid.mobile.app.views.images.pager.ImagePagerFragment;
import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.keys.core.mobile.platform.download.model.ImageDownload;
import com.keys.core.mobile.platform.download.queue.DownloadQueue;
import com.keys.core.mobile.platform.system.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The image jobs on the sample key: gallery, inline grid, image loading, downloads from the
 * stand-in server (stubs/), deleting saved images and the expansion file.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /**
     * Files the server hands out; tests also copy from here to plant saved images whose byte
     * lengths are known.
     */
    static final File REMOTE = new File("stubs/remote");

    Application app;
    /**
     * Null whenever no server runs; tests that stop it early also null it, so tearDown does not
     * stop it twice.
     */
    RemoteImageServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons made by an earlier test hold that test's application: start afresh.
        for (Class<?> type : new Class<?>[] {AppPreferences.class, NetworkManager.class}) {
            // Reflection empties the private static instance field, so the next getInstance builds
            // a fresh object bound to this test's application.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Entries left by another test would otherwise leak into this test's queue and service
        // runs.
        DownloadQueue.getInstance().clear();
        // The same folder the downloads screen and the queue task use, so saved files planted by
        // tests are the ones the loader checks.
        ImageLoader.imageDir = AppUtils.getDownloadFile(app, "images");
        // With no expansion file, expansion paths cannot resolve unless a test sets one.
        ExpansionFiles.expansionFile = null;
        KeysApplication.getInstance().initDefaultKey();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // Without clearing, a later load of the same name could be answered from memory and skip
        // the asset, saved-file and server lookup under test.
        Glide.get(app).clearMemory();
        // Undoes the inline executor that some tests install for AsyncTask.
        ShadowPausedAsyncTask.reset();
    }

    /** Starts the stand-in on the port that remote_path_prefix names. */
    void startServer() throws Exception {
        // Only the port is taken from the configured URL, so remote image paths the app builds
        // reach this server.
        server = new RemoteImageServer(REMOTE, new URL(app.getString(R.string.remote_path_prefix)).getPort());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Glide and the service work on threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep, about ten seconds; each round idles the looper, so
        // callbacks posted from worker threads get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One last idle and check, so a condition met during the final sleep still passes;
        // otherwise the failure reads "timed out".
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static void waitForGlide(ImageView view) throws InterruptedException {
        await(() -> view.getDrawable() != null);
    }

    /** Loads a gallery image name through ImageLoader; true when a bitmap arrives, false on failure. */
    boolean loads(String name, int size) throws InterruptedException {
        // A one-element array lets the anonymous callback store a result that the await lambda can
        // read; null means neither callback has fired yet.
        final Boolean[] result = new Boolean[1];
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> t) {
                result[0] = true;
            }
            @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                result[0] = false;
            }
        };
        // The size is handed to ImageLoader; the lookup test shows a saved file is used only when
        // its length equals this size, while 0 is passed for bundled and expansion images.
        ImageLoader.loadBitmap(Glide.with(app), target, name, size, new RequestOptions());
        await(() -> result[0] != null);
        return result[0];
    }

    static Intent nextActivity(Class<?> type) {
        // Each call consumes the next started-activity intent, so it must come right after the
        // click that started it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens entity 2 (two images) as the app does and returns its image grid. */
    ImageGridFragment openEntityGrid() {
        // The "_item_id" extra selects entity 2, which has two images.
        Intent intent = new Intent(app, EntityActivity.class).putExtra("_item_id", 2);
        EntityActivity entity = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        idle();
        ImageGridFragment grid = findGrid(entity.getSupportFragmentManager().getFragments());
        assertNotNull(grid);
        return grid;
    }

    static ImageGridFragment findGrid(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof ImageGridFragment) return (ImageGridFragment) f;
            // Recurses into child fragment managers because the grid may sit inside another
            // fragment rather than at the activity's top level.
            ImageGridFragment g = findGrid(f.getChildFragmentManager().getFragments());
            if (g != null) return g;
        }
        return null;
    }

    static View cell(RecyclerView list, int position) {
        // A measure and a layout within a fixed 600x800 box make the RecyclerView bind its view
        // holders; before that, findViewHolderForAdapterPosition finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---------------------------------------------------------------- job 1: gallery, from the entity's grid

    @Test
    public void galleryShowsLoopingPagesCaptionOverlaysCloseAndKeepsPositionOnRotation() throws Exception {
        ImageGridFragment grid = openEntityGrid();
        assertEquals(2, grid.mRecyclerView.getAdapter().getItemCount());
        // Clicking the cell at index 1 should open the gallery at the second image.
        cell(grid.mRecyclerView, 1).findViewById(Id.image_layout).performClick(); // opens at that image
        Intent intent = nextActivity(ImageGalleryActivity.class);
        ActivityController<ImageGalleryActivity> controller =
                Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup();
        ImageGalleryActivity gallery = controller.get();
        idle();

        // Two images give four pages: page 1 shows "1/2" and page 2 shows "2/2", so the real
        // images sit at pages 1 and 2 with an extra page at each end for looping.
        assertEquals(4, gallery.viewPager.getAdapter().getCount());
        assertEquals(2, gallery.viewPager.getCurrentItem());
        assertEquals("2/2", gallery.positionText.getText().toString());

        View imageView = gallery.findViewById(R.id.image_view);
        // Each tap on the image flips overlaysHidden, so two taps bring the overlays back.
        imageView.performClick();
        assertTrue(gallery.overlaysHidden);
        imageView.performClick();
        assertFalse(gallery.overlaysHidden);

        gallery.viewPager.setCurrentItem(1);
        idle();
        assertEquals("1/2", gallery.positionText.getText().toString());
        assertEquals("Shell from the side", gallery.captionText.getText().toString());
        // recreate acts like a rotation; the page the user had swiped to must come back from saved
        // state.
        controller.recreate();
        gallery = controller.get();
        idle();
        assertEquals(1, gallery.viewPager.getCurrentItem());
        assertEquals("1/2", gallery.positionText.getText().toString());

        gallery.findViewById(R.id.close_container).performClick();
        // The close button finishes the activity.
        assertTrue(gallery.isFinishing());

        // an index of -1 (no image matched) starts at the first image
        gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent.putExtra("_gallery_index", -1)).setup().get();
        idle();
        // An index of -1 lands on page 1, the first real image, rather than a padding page.
        assertEquals(1, gallery.viewPager.getCurrentItem());
        assertEquals("1/2", gallery.positionText.getText().toString());
        assertEquals("Shell from the side", gallery.captionText.getText().toString());
    }

    @Test
    public void galleryKeepsTheSwipedToImageWhenTheScreenComesBack() {
        cell(openEntityGrid().mRecyclerView, 1).findViewById(Id.image_layout).performClick();
        ActivityController<ImageGalleryActivity> controller =
                Robolectric.buildActivity(ImageGalleryActivity.class, nextActivity(ImageGalleryActivity.class)).setup();
        controller.get().viewPager.setCurrentItem(1);
        // Leaving the screen and coming back must not reset the pager to the image it was opened
        // with.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, controller.get().viewPager.getCurrentItem());
        assertEquals("1/2", controller.get().positionText.getText().toString());
    }

    // ---------------------------------------------------------------- job 2: inline grid and pager

    static ArrayList<GalleryImage> fourteenImages() {
        ArrayList<GalleryImage> images = new ArrayList<>();
        // Fourteen copies of one bundled path: two more than the grid's 12-cell cap.
        for (int i = 0; i < 14; i++) images.add(new GalleryImage("images/great_pond_snail_1.png"));
        return images;
    }

    static <T extends Fragment> T host(ActivityController<FragmentActivity> controller, T fragment) {
        // commitNow adds the fragment synchronously, so its views exist when the caller starts
        // asserting.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    @Test
    public void gridIsCappedAtRowsTimesColumnsWithAPlusCellThatRevealsTheRestAndSurvivesRotation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ImageGridFragment grid = host(controller, ImageGridFragment.newInstance(fourteenImages()));
        // 14 images are capped at 12 cells; the last cell carries an overlay reading "+2", i.e. 14
        // − 12 images not shown.
        assertEquals(12, grid.mRecyclerView.getAdapter().getItemCount()); // 4 rows x 3 columns
        View overlay = cell(grid.mRecyclerView, 11).findViewById(Id.overlay);
        assertEquals("+2", ((TextView) overlay.findViewById(Id.text_view)).getText().toString());

        controller.recreate();
        // The old grid reference belongs to the destroyed activity, so the fragment is looked up
        // again after recreate.
        grid = findGrid(controller.get().getSupportFragmentManager().getFragments());
        idle();
        assertEquals(12, grid.mRecyclerView.getAdapter().getItemCount());
        // Tapping the "+" overlay lifts the cap and shows all 14.
        cell(grid.mRecyclerView, 11).findViewById(Id.overlay).performClick();
        assertEquals(14, grid.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void inlinePagerShowsThePositionAndATapOpensTheGallery() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ImagePagerFragment pager = host(controller,
                ImagePagerFragment.newInstance(fourteenImages()));
        // The inline pager counts from 1 with spaces, "1 / 14", unlike the gallery's "1/2".
        assertEquals("1 / 14", pager.mTextView.getText().toString());
        // Child 1 is the second page; the gallery is started with the zero-based "_gallery_index"
        // 1.
        pager.mViewPager.getChildAt(1).findViewById(Id.image_view).performClick(); // page 2
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("_gallery_index", -1));
        pager.mViewPager.setCurrentItem(3);
        idle();
        assertEquals("4 / 14", pager.mTextView.getText().toString());
    }

    // ---------------------------------------------------------------- job 3: image loading

    @Test
    public void galleryLoadsTheBundledImageAndTheRemoteOneFromTheServer() throws Exception {
        // The server must be up before the gallery is built, since one of entity 2's images is
        // fetched from it while the other is bundled.
        startServer();
        ImageGridFragment grid = openEntityGrid();
        cell(grid.mRecyclerView, 0).findViewById(Id.image_layout).performClick();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                nextActivity(ImageGalleryActivity.class)).setup().get();
        // Waits on every pager child, padding pages included, so both the bundled and the remote
        // image must have produced a drawable.
        for (int i = 0; i < gallery.viewPager.getChildCount(); i++) {
            waitForGlide((ImageView) gallery.viewPager.getChildAt(i).findViewById(R.id.image_view));
        }
        assertEquals(4, gallery.viewPager.getChildCount());
    }

    // ---------------------------------------------------------------- job 4: downloads

    DownloadsActivity openDownloads() {
        // Registers StatFs figures for the download folder, so any space query made on it while
        // the screen loads has numbers to return.
        ShadowStatFs.registerStats(AppUtils.getDownloadFile(app, "images"), 100000, 100000, 100000);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The screen is reached through the "action:downloads" URL; handleActionUrl returns true
        // when it recognised the action.
        assertTrue(AppUtils.handleActionUrl(host, "action:downloads"));
        // idleFor also advances the looper clock by 200 ms, so work posted with a delay runs,
        // which a plain idle would not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DownloadsActivity.class.getName(), intent.getComponent().getClassName());
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class, intent).setup().get();
        idle();
        return downloads;
    }

    static void tapRow(DownloadsActivity downloads, int position) {
        // Row positions used by the tests: 0 downloads images, 1 toggles cellular use, 2 deletes
        // saved images.
        cell(downloads.mRecyclerView, position).findViewById(Id.container).performClick();
    }

    static DialogFragment dialog(DownloadsActivity downloads, String tag) {
        return (DialogFragment) downloads.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void pressOk(DialogFragment dialog) {
        // button1 is the dialog's positive button; the idle lets the work posted by the click run.
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    String notificationTitle() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is the one whose title the service changes; null when it has not been
        // posted yet.
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    void setServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, DownloadService.class);
        // setServices replaces the list of running services that ActivityManager reports, which
        // the delete row checks before acting.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : new ArrayList<>());
    }

    @Test
    public void downloadImagesQueuesTheMissingOnesFetchesThemAndTheViewerUsesThem() throws Exception {
        // The inline executor runs AsyncTask work on the calling thread, so the queue is built
        // within the tap.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        startServer();
        DownloadsActivity downloads = openDownloads();
        // Cellular must be allowed first; otherwise the service pauses, as the Wi-Fi test shows.
        tapRow(downloads, 1); // use cellular networks too
        assertTrue(AppPreferences.getInstance().preferences.getBoolean("downloads_download_using_cellular", false));

        tapRow(downloads, 0);
        idle();
        DialogFragment confirm = dialog(downloads, "confirm_dialog");
        // Two images because the queue test shows exactly great_pond_snail_2 and ramshorn_snail
        // are remote and not yet saved.
        assertTrue(confirm.getArguments().getString("_message").startsWith("Download 2 images?"));
        pressOk(confirm);
        Intent start = shadowOf(downloads).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());

        // Robolectric only records started services, so the service is built by hand from the
        // captured intent and started with startId 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
        service.startCommand(0, 1);
        await(() -> "Downloads complete".equals(notificationTitle()));
        File images = AppUtils.getDownloadFile(app, "images");
        // 264 and 263 are the lengths of those files in stubs/remote, so full files were written
        // under the same relative paths.
        assertEquals(264, new File(images, "images/great_pond_snail_2.png").length());
        assertEquals(263, new File(images, "images/ramshorn_snail.png").length());
        service.destroy();

        // the viewer now reads the saved file, with the server gone
        server.stop();
        server = null;
        // The saved file's length, 263, matches the requested size, so the loader reads it even
        // though no server is running.
        assertTrue(loads("images/ramshorn_snail.png", 263));

        // and a new run finds nothing left to fetch
        tapRow(downloads, 0);
        idle();
        // With nothing left to fetch, the screen shows the error dialog with the complete message
        // instead of a confirm dialog.
        assertEquals(app.getString(R.string.download_images_complete_message),
                dialog(downloads, "_error_dialog").getArguments().getString("_message"));
    }

    // ---------------------------------------------------------------- job 5: delete saved images

    static void copy(File from, File to) throws Exception {
        // Image names carry an images/ subfolder, which must exist before the copy.
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void deleteSavedImagesCountsConfirmsAndEmptiesTheFolderUnlessADownloadRuns() throws Exception {
        File images = AppUtils.getDownloadFile(app, "images");
        copy(new File(REMOTE, "images/ramshorn_snail.png"), new File(images, "images/ramshorn_snail.png"));
        copy(new File(REMOTE, "images/great_pond_snail_2.png"), new File(images, "images/great_pond_snail_2.png"));
        DownloadsActivity downloads = openDownloads();

        // While DownloadService is reported as running, the delete row refuses and shows the
        // in-progress message.
        setServiceRunning(true);
        tapRow(downloads, 2);
        await(() -> dialog(downloads, "_error_dialog") != null);
        assertEquals(app.getString(R.string.download_images_in_progress_message),
                dialog(downloads, "_error_dialog").getArguments().getString("_message"));
        dialog(downloads, "_error_dialog").dismissAllowingStateLoss();

        setServiceRunning(false);
        tapRow(downloads, 2);
        await(() -> dialog(downloads, "confirm_dialog") != null);
        // Two files of a few hundred bytes each round to "0.0 MB".
        assertEquals("Delete 2 saved images (0.0 MB)?",
                dialog(downloads, "confirm_dialog").getArguments().getString("_message"));
        pressOk(dialog(downloads, "confirm_dialog"));
        // list() on the folder itself must come back empty, so the images/ subfolder is gone too,
        // not just the files in it.
        await(() -> images.list().length == 0);
    }

    // ---------------------------------------------------------------- job 6: expansion file

    @Test
    public void expansionPathsLoadThroughTheUrlModelLoaderFromTheObbZip() throws Exception {
        // The zip entry keeps the "expansion/" prefix of the path later asked for, so the request
        // resolves straight to that entry.
        File obb = new File(app.getFilesDir(), AppUtils.getObbFileName(app, true, 1));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("expansion/images/ramshorn_snail.png"));
            zip.write(Files.readAllBytes(new File(REMOTE, "images/ramshorn_snail.png").toPath()));
            zip.closeEntry();
        }
        // This build's OBB versions are -1 (none shipped), so the file set is opened here as a
        // versioned build opens the one it finds in getObbDir().
        ExpansionFiles.expansionFile = new ExpansionFileSet(obb.getPath());
        // An entry present in the zip loads; a name missing from it fails rather than hanging.
        assertTrue(loads("expansion/images/ramshorn_snail.png", 0));
        assertFalse(loads("expansion/images/absent.png", 0));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void lookupOrderIsAssetThenSavedFileOfTheRightSizeThenServer() throws Exception {
        File saved = new File(ImageLoader.imageDir, "images/ramshorn_snail.png");
        // Bundled assets are found first, so no server is needed.
        assertTrue(loads("images/great_pond_snail_1.png", 0)); // bundled, no server needed
        // Not saved and no server running, so the load fails.
        assertFalse(loads("images/ramshorn_snail.png", 263)); // not saved, server down

        // The planted file is 264 bytes against an expected 263, so it must be ignored.
        copy(new File(REMOTE, "images/great_pond_snail_2.png"), saved); // 264 bytes: wrong size
        assertFalse(loads("images/ramshorn_snail.png", 263));
        startServer();
        // With the wrong-size file still present, the server now supplies the image.
        assertTrue(loads("images/ramshorn_snail.png", 263));
        server.stop();
        server = null;

        copy(new File(REMOTE, "images/ramshorn_snail.png"), saved);
        // Clears the bitmap fetched from the server, so the next load has to come from the saved
        // file.
        Glide.get(app).clearMemory();
        assertTrue(loads("images/ramshorn_snail.png", 263));
    }

    List<ImageDownload> buildQueue(File folder) {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        List<ImageDownload> out = new ArrayList<>();
        DownloadQueueTask task = new DownloadQueueTask(folder, -1);
        // The listener receives the finished queue; with the inline executor and an idle, it has
        // run before this returns.
        task.listener = out::addAll;
        task.execute();
        idle();
        return out;
    }

    static String names(List<ImageDownload> queue) {
        StringBuilder b = new StringBuilder();
        // Joins names with single spaces, so a whole queue compares as one string.
        for (ImageDownload image : queue) b.append(image.name).append(' ');
        return b.toString().trim();
    }

    @Test
    public void queueHoldsTheRemoteImagesNotSavedOrSavedWithTheWrongSize() throws Exception {
        File folder = AppUtils.getDownloadFile(app, "images");
        // With an empty folder both remote images are queued, in this order.
        assertEquals("images/great_pond_snail_2.png images/ramshorn_snail.png", names(buildQueue(folder)));

        copy(new File(REMOTE, "images/great_pond_snail_2.png"), new File(folder, "images/great_pond_snail_2.png"));
        File wrong = new File(folder, "images/ramshorn_snail.png");
        copy(new File(REMOTE, "images/great_pond_snail_2.png"), wrong);
        assertEquals("images/ramshorn_snail.png", names(buildQueue(folder)));
        // A saved file of the wrong length is queued again and deleted while the queue is built.
        assertFalse(wrong.exists());
    }

    /**
     * The list handed to DownloadQueue, kept so tests can read each entry's attempts after the
     * run.
     */
    List<ImageDownload> queued;

    DownloadService runService(String... names) {
        List<ImageDownload> queue = new ArrayList<>();
        // Every entry expects 263 bytes, the length of ramshorn_snail.png in stubs/remote.
        for (String name : names) queue.add(new ImageDownload(name, 263));
        DownloadQueue.getInstance().set(queue);
        queued = queue;
        Intent intent = new Intent(app, DownloadService.class).setAction("lucidmobile.service.download.action.DOWNLOAD")
                .putExtra(Intent.EXTRA_PACKAGE_NAME, app.getPackageName());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        service.startCommand(0, 1);
        return service.get();
    }

    @Test
    public void aFailedDownloadIsRetriedThreeTimesThenCounted() throws Exception {
        startServer();
        AppPreferences.getInstance().setBoolean("downloads_download_using_cellular", true);
        DownloadService service = runService("images/absent.png", "images/ramshorn_snail.png");
        ImageDownload absent = queued.get(0);
        await(() -> "Downloads complete".equals(notificationTitle()));
        assertEquals(1, service.successCount);
        assertEquals(1, service.failureCount);
        // The missing file is tried 3 times and then counted once as a failure, while
        // ramshorn_snail still succeeds.
        assertEquals(3, absent.attempts);
    }

    @Test
    public void withoutWifiTheServiceWaitsUntilCellularIsAllowedAndCanBeCancelled() throws Exception {
        startServer();
        runService("images/ramshorn_snail.png");
        // setUp left cellular use off, so the service pauses instead of downloading.
        await(() -> "Downloads paused".equals(notificationTitle()));
        // Turning on the cellular row resumes the paused run.
        tapRow(openDownloads(), 1); // the "use mobile data" row
        await(() -> "Downloads complete".equals(notificationTitle()));
        // The queue is emptied when the run finishes, so the next runService starts from only its
        // own entry.
        await(() -> !DownloadQueue.getInstance().hasQueuedDownloads()); // the finished run empties the queue

        AppPreferences.getInstance().setBoolean("downloads_download_using_cellular", false);
        runService("images/great_pond_snail_2.png");
        await(() -> "Downloads paused".equals(notificationTitle()));
        // The cancel broadcast stops a paused run, and the notification reports it cancelled.
        app.sendBroadcast(new Intent("lucidmobile.service.download.action.CANCEL"));
        await(() -> "Downloads cancelled".equals(notificationTitle()));
    }
}
