package com.belbeza.lucid.mobile.app.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.util.AppUtils;

import app.resources.AppResourceIds;
import app.resources.FeatureIds;
import app.resources.KeysApplication;
import app.resources.PluralRes;
import app.resources.StringResources;
import com.keys.core.mobile.platform.download.model.ImageDownload;
import com.keys.core.mobile.platform.download.queue.DownloadQueue;
import app.keys.mobile.base.logic.support.AppPreferences;
import com.keys.core.mobile.platform.system.NetworkManager;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A background service, based on {@link IntentService}, responsible for downloading images.  This service
 * creates a descriptive notification during the download process.
 * <p>
 * Behavior is controlled via the preference setting "downloads_download_using_cellular".  When this
 * value is true, images are downloaded using whatever network connectivity is active.  When this value is false, images
 * are only downloaded when WiFi is connected.
 */
public class DownloadService extends IntentService {

    /**
     * A marker image which signals the consumers to terminate
     */
    public static final ImageDownload poisonPill = new ImageDownload("", -1);

    /**
     * A static connectivity check request
     */
    public static void triggerConnectivityCheck(DownloadService service) {
        service.checkConnectivity();
    }

    /**
     * A static query which determines the finished state
     */
    public static boolean isFinishedFor(DownloadService service) {
        return service.isFinished();
    }

    /**
     * A static query which acquires the next image to download, or a failed image to retry.
     */
    public static ImageDownload nextDownload(DownloadService service) {
        ImageDownload next = null;
        // Fresh items are handed out first. Retries are drawn only after nextIndex has passed
        // every pending item, and only from images that have already failed.
        boolean remainingDownloads = service.nextIndex < service.pendingCount();
        if (remainingDownloads) {
            int index = service.nextIndex++;
            // nextIndex has already advanced past this index, so the same item is never handed out
            // twice.
            if (index >= 0 && index < service.pendingDownloads.size()) {
                next = service.pendingDownloads.get(index);
            }
            Timber.d("next: %s", next.name);
        }
        else if (service.retryList.size() > 0) {
            // Retries are taken from the front, so failed images come back in the order they
            // failed.
            next = service.retryList.remove(0);
            // Together with the limit in onDownloadFailed, this bounds the fetches. For example,
            // starting from 0 attempts, an image is fetched up to four times before it counts as a
            // failure.
            next.attempts++;
            Timber.d("retry: %s", next.name);
        }
        return next;
    }

    /**
     * A static method which downloads an individual image
     */
    public static void downloadFile(DownloadService service, ImageDownload image) {
        Timber.d("downloadFile: %s", image.name);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppUtils.buildRemoteUrl(image.name));
        Request request = requestBuilder.build();
        try {
            final OkHttpClient client = service.httpClient;
            final Response response = client.newCall(request).execute();

            int code = response.code();
            // Only 2xx responses are written. Any other status, like an IOException, goes through
            // onDownloadFailed and may be retried.
            if (code >= 200 && code < 300) {
                // download successful
                boolean downloadExternal = service.getResources().getBoolean(FeatureIds.download_external_storage);

                // The feature flag chooses between the directories from getDownloadsFile and
                // getDownloadFile. Both use the "images" subfolder.
                File targetDir = downloadExternal ? AppUtils.getDownloadsFile(KeysApplication.getAppContext(), "images") : AppUtils.getDownloadFile(KeysApplication.getAppContext(), "images");
                // The whole image is held as one byte array before writing, so memory use grows
                // with image size.
                byte[] data = response.body().bytes();

                // The written length is what feeds bytesDownloaded and the time-remaining
                // estimate.
                int bytes = service.writeImage(resolveImageFile(targetDir, image.name), data);
                service.onDownloadSuccess(image, bytes);
            }
            else {
                // download failed
                Object[] failureArgs = { response.request().url(), response.code() };
                response.close();
                Timber.e("Failure: %s, code: %d", failureArgs);
                service.onDownloadFailed(image);
            }
        }
        catch (IOException e) {
            Timber.e(e, "Exception: %s", e.getMessage());
            service.onDownloadFailed(image);
        }
    }

    /**
     * Resolves an image name against the images directory, requiring the result to remain inside it
     */
    private static File resolveImageFile(File baseDir, String name) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so a name such as "../x.jpg"
        // resolves outside baseDir and is rejected.
        File target = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling such as "images2" from passing the prefix test
        // against "images".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A name that resolves to baseDir itself also fails, because its canonical path lacks the
        // trailing separator.
        if (!targetPath.startsWith(prefix)) {
            throw new IOException("Invalid image name: " + name);
        }
        return target;
    }

    /**
     * A producer which generates tasks for the service
     */
    public class ProducerTask implements Runnable {
        public final BlockingQueue<ImageDownload> taskQueue;

        public ProducerTask(int producerId, BlockingQueue<ImageDownload> taskQueue) {
            this.taskQueue = taskQueue;
        }

        @Override
        public void run() {
            try {
                // An empty result from nextDownload does not mean the work is done. A consumer may
                // still report a failure that adds a retry, so the loop runs until isFinished.
                while (!isFinishedFor(DownloadService.this)) {
                    if (!paused) {
                        ImageDownload image = nextDownload(DownloadService.this);
                        if (image != null) {
                            Timber.d("producing: %s", image.name);

                            // put blocks while the queue is full, so production never runs more
                            // than the queue capacity ahead of the consumers.
                            taskQueue.put(image);
                            continue;
                        }
                    }
                    // paused or nothing to produce yet, wait before polling again
                    Thread.sleep(300L);
                }

                // One poison pill serves all consumers, because each consumer puts it back before
                // exiting.
                taskQueue.put(poisonPill);
            }
            catch (InterruptedException e) {
                // On interrupt the poison pill is not enqueued, so consumers then end only through
                // their own interruption.
                Timber.e(e);
            }
        }
    }

    /**
     * A consumer which consumes tasks from the service
     */
    public class ConsumerTask implements Runnable {
        public final int consumerId;
        public final BlockingQueue<ImageDownload> taskQueue;

        public ConsumerTask(int id, BlockingQueue<ImageDownload> taskQueue) {
            this.consumerId = id;
            this.taskQueue = taskQueue;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // take blocks until an image or the poison pill arrives.
                    ImageDownload image = taskQueue.take();
                    // The check is by identity, so only this exact instance stops a consumer.
                    // Another ImageDownload with the same fields is downloaded like any other.
                    if (image == poisonPill) {
                        taskQueue.add(poisonPill);  // propagate the poison to other consumers
                        Timber.d("consumer[%d] terminating...", consumerId);
                        break;
                    }
                    Timber.d("consumer[%d] next: %s", consumerId, image.name);

                    // downloadFile reports its own outcome through onDownloadSuccess or
                    // onDownloadFailed, so nothing comes back here.
                    downloadFile(DownloadService.this, image);
                }
            }
            catch (InterruptedException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * A flag indicating whether downloading has started
     */
    public boolean started;

    /**
     * A flag indicating whether downloading is temporarily paused
     */
    public volatile boolean paused;

    /**
     * A flag indicating whether downloading has been cancelled
     */
    public volatile boolean cancelled;

    /**
     * A thread safe queue containing files to download
     */
    public BlockingQueue<ImageDownload> downloadQueue;

    /**
     * An executor for producing download tasks
     */
    public ExecutorService producerExecutor;

    /**
     * A thread pool for consuming download tasks
     */
    public ExecutorService consumerExecutor;

    /**
     * The images to download
     */
    public List<ImageDownload> pendingDownloads;

    /**
     * Images whose download failed and which wait for another attempt.  Additions are made via
     * {@link #onDownloadFailed(ImageDownload)}, while removals are made via {@link #nextDownload(DownloadService)}.
     */
    public List<ImageDownload> retryList;

    /**
     * The HTTP client used to download image files
     */
    public final OkHttpClient httpClient;

    /**
     * The index in pendingDownloads of the next image to be downloaded
     */
    public int nextIndex;

    /**
     * The total number of successful downloads
     */
    public int successCount;

    /**
     * The total number of failed downloads
     */
    public int failureCount;

    /**
     * The total number of bytes to download
     */
    public long totalBytes;

    /**
     * The total number of bytes downloaded
     */
    public long bytesDownloaded;

    /**
     * The progress count of the last time remaining message.  The message is only updated when the sum of
     * {@link #successCount} and {@link #failureCount} changes, or after a pause, which resets it.
     */
    public int lastProgressCount;

    /**
     * The wall-clock time at which downloading starts.  This is used to estimate the remaining download time.
     */
    public long startTime;

    /**
     * The application package name used to uniquely identify notification channels
     */
    public String packageName;

    /**
     * A receiver used to cancel downloads via the cancel action from the notification
     */
    public BroadcastReceiver cancelReceiver;

    /**
     * A listener for network connectivity changes
     */
    public ConnectivityReceiver connectivityReceiver;

    /**
     * A listener for changes in the Cellular pref.
     */
    public PreferenceListener preferenceListener;

    /**
     * Create the download service
     */
    public DownloadService() {
        // This name is given to the IntentService worker thread.
        super("ImageDownloadService");

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // This client has durations of 15, 30 and 15 seconds and is separate from the Glide
        // client. The builder rejects out-of-range values.
        httpBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(15L, TimeUnit.SECONDS);
        httpClient = httpBuilder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The null checks keep each receiver and listener registered at most once per service
        // instance.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
        }

        if (cancelReceiver == null) {
            cancelReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction().equals("lucidmobile.service.download.action.CANCEL")) {

                        Timber.i("cancelling downloads...");
                        // This only sets the flag. Downloads in flight still complete, the
                        // producer stops at its next isFinished check, and the wait loop in
                        // onHandleIntent ends.
                        cancelled = true;
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("lucidmobile.service.download.action.CANCEL");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(cancelReceiver, filter);
        }

        if (preferenceListener == null) {
            preferenceListener = new PreferenceListener();
            AppPreferences preferences = AppPreferences.getInstance();
            Timber.d("registerListener, key: %s listener: %s", "downloads_download_using_cellular", preferenceListener);
            // Listener lists are read and changed under the AppPreferences instance lock.
            // onDestroy takes the same lock to remove the listener.
            synchronized (preferences) {
                List<AppPreferences.Listener> listeners = preferences.listeners.get("downloads_download_using_cellular");
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    preferences.listeners.put("downloads_download_using_cellular", listeners);
                }
                listeners.add(preferenceListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy...");
        super.onDestroy();

        // This unregisters exactly what onCreate registered.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (cancelReceiver != null) {
            unregisterReceiver(cancelReceiver);
        }

        if (preferenceListener != null) {
            AppPreferences preferences = AppPreferences.getInstance();
            Timber.d("unregisterListener, listener: %s", preferenceListener);
            synchronized (preferences) {
                // Every key's list is searched, so the listener is removed whichever key it was
                // added under.
                for (String key : preferences.listeners.keySet()) {
                    List<AppPreferences.Listener> listeners = preferences.listeners.get(key);
                    if (listeners != null && listeners.contains(preferenceListener)) {
                        listeners.remove(preferenceListener);
                    }
                }
            }
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Only the DOWNLOAD action is handled. A null intent or any other action returns at once.
        if (intent == null || !intent.getAction().equals("lucidmobile.service.download.action.DOWNLOAD")) {
            // no action
            return;
        }

        // Without queued data, nothing starts and no notification channel is created.
        if (!DownloadQueue.getInstance().hasQueuedDownloads()) {
            // no download data
            Timber.w("download data not found...");
            return;
        }

        String packageName = intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME);
        this.packageName = packageName;

        // create a notification channel for Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel;
            // This id must match the one built in postProgressNotification, with the same fallback
            // when no package name is passed.
            String id = (packageName != null ? packageName : "lucidmobile.service.notifications") + ".channel_downloads";
            String name = "BaseImage Downloads";
            String description = "BaseImage download progress";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Android does not let an app change sound or vibration on an existing channel.
            // Deleting and recreating it makes the silent, unlit, vibration-free settings take
            // effect.
            if (notificationManager.getNotificationChannel(id) != null) {
                notificationManager.deleteNotificationChannel(id);
            }

            channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        Timber.d("download...");

        // This is a copy of the queued items. pendingCount, and so isFinished, follows its size.
        pendingDownloads = new ArrayList<>(DownloadQueue.getInstance().items);
        retryList = Collections.synchronizedList(new ArrayList<>());
        totalBytes = DownloadQueue.getInstance().totalSize;
        try {
            // State must be reset before checkConnectivity, which decides between start and resume
            // from the started flag.
            resetState();

            // With no usable network this only pauses. The connectivity receiver or preference
            // listener later calls checkConnectivity again to start.
            checkConnectivity();

            // The IntentService thread blocks here while the producer and consumers work, so later
            // intents wait in the IntentService queue.
            while (!isFinished()) {
                Thread.sleep(300L); // poll for state changes
            }

            onFinished();
        }
        catch (InterruptedException e) {
            Timber.e(e);
        }
        finally {
            // The shared DownloadQueue is cleared even after an interrupt, so a later intent
            // returns early unless new data is queued.
            DownloadQueue.getInstance().clear();
        }
    }

    /**
     * Starts, resumes or pauses downloads from the current network and the cellular preference. It
     * is called from onHandleIntent, the connectivity receiver and the preference listener, so it
     * runs on more than one thread.
     */
    public final synchronized void checkConnectivity() {
        Timber.d("checkConnectivity...");

        boolean networkAvailable = false;
        NetworkInfo activeInfo = NetworkManager.getInstance().connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            networkAvailable = true;
        }

        // This defaults to false, so until the preference is set only WiFi counts.
        boolean allowCellularDownloads = AppPreferences.getInstance().preferences.getBoolean("downloads_download_using_cellular", false);
        if (!allowCellularDownloads) {
            // When cellular is not allowed, the active-network result is replaced. Only a
            // connected WiFi network counts, even if another network is active.
            NetworkInfo wifiInfo = NetworkManager.getInstance().connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            networkAvailable = wifiInfo != null && wifiInfo.isConnected();
        }

        if (networkAvailable) {
            // started stays true after the first start, so later checks only resume and never
            // create a second producer or consumer pool.
            if (!started) {
                startDownloads();
            }
            else {
                resumeDownloads();
            }
        }
        else {
            // Once finished, losing the network no longer posts a paused notification.
            if (!isFinished()) {
                pauseDownloads();
            }
        }
    }

    /**
     * A callback for download failures, called from the consuming tasks.
     */
    public synchronized void onDownloadFailed(ImageDownload image) {
        // Consumers call this concurrently, and the method lock serializes changes to retryList,
        // failureCount and the notification.
        Timber.w("onDownloadFailed: %s", image.name);
        try {
            if (image.attempts < 3) {
                retryList.add(image);
            }
            else {
                // Only the final failure is counted. Images waiting for a retry do not count
                // toward isFinished.
                failureCount++;
            }
        }
        finally {
            postProgressNotification();
        }
    }

    /**
     * A callback for download successes, called from the consuming tasks.
     */
    public synchronized void onDownloadSuccess(ImageDownload image, int bytes) {
        Timber.d("onDownloadSuccess: %s, bytes: %d", image.name, bytes);
        try {
            successCount++;
            // The totalBytes field keeps the expected total used in the time estimate.
            bytesDownloaded += bytes;
        }
        finally {
            postProgressNotification();
        }
    }

    /**
     * This method executes after all queued work has been completed
     */
    public void onFinished() {
        Timber.d("onFinished...");
        try {
            // Clearing the list makes pendingCount 0, so isFinished stays true and the final
            // notification has no progress bar.
            pendingDownloads.clear();
            retryList.clear();

            // shutdown lets running tasks end on their own; it does not interrupt them.
            if (producerExecutor != null)
                producerExecutor.shutdown();

            if (consumerExecutor != null)
                consumerExecutor.shutdown();
        }
        finally {
            postProgressNotification();
        }
    }

    /**
     * Posts the current download progress to a notification.  Connectivity can switch state rapidly, so the
     * <em>time remaining</em> message is only updated when the progress count has changed.
     */
    public final void postProgressNotification() {
        Timber.v("postProgressNotification...");
        int pendingCount = pendingCount();
        // This counts final outcomes only, so images queued for a retry are not included.
        int progressCount = successCount + failureCount;
        Timber.d("progress, total: %d, downloads: %d, failures: %d", pendingCount, successCount, failureCount);

        NotificationCompat.Builder b;
        b = new NotificationCompat.Builder(KeysApplication.getAppContext(),
                (packageName == null ? "lucidmobile.service.notifications" : packageName) + ".channel_downloads");
        b.setSmallIcon(AppResourceIds.ic_file_download_white_24dp);
        b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        b.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        if (isFinished()) {
            // remove the progress bar when finished; especially important here because user can cancel downloads
            b.setProgress(0, 0, false);
        }
        else {
            // Progress is drawn against pendingCount; for example, 40 done of 200 shows one fifth
            // full.
            b.setProgress(pendingCount, progressCount, false);
        }

        Intent intent;
        PendingIntent pendingIntent;

        if (isFinished()) {
            String title = getString(cancelled ? StringResources.status_downloads_cancelled : StringResources.status_downloads_complete);
            b.setContentTitle(title);

            String text = getString(StringResources.notification_download_result, successCount, failureCount);
            b.setContentText(text);
        }
        else if (paused) {
            intent = new Intent("lucidmobile.service.download.action.CANCEL");
            // This broadcast reaches cancelReceiver, which onCreate registered for the same
            // action.
            pendingIntent = PendingIntent.getBroadcast(this, 2001, intent, 0);

            String title = getString(StringResources.status_downloads_paused);
            b.setContentTitle(title);

            String text = getString(StringResources.notification_waiting_for_network);
            b.setContentText(text);

            String action = getString(StringResources.button_cancel);
            b.addAction(new NotificationCompat.Action(AppResourceIds.ic_stop_white_24dp, action, pendingIntent));
        }
        else {
            // Repeats for the same count are skipped. lastProgressCount starts at -1, so the first
            // downloading update always posts. Paused and finished notifications are never
            // skipped.
            if (lastProgressCount == progressCount) {
                // the progress has not changed since the last message
                return;
            }

            lastProgressCount = progressCount;
            // pendingCount is above zero here, because isFinished is true when it is zero. For
            // example, 30 of 120 gives 25.0.
            float percentComplete = ((float)progressCount / pendingCount) * 100;

            String timeRemainingText = "";
            if (successCount > 0) {
                // if no downloads have completed, time remaining cannot be estimated
                long duration = System.currentTimeMillis() - startTime;
                // This extrapolates from bytes so far. For example, 60 s for 20 MB of 100 MB gives
                // 300 s in total and 240 s remaining.
                long estimatedTotalDuration = (long)((duration / (float)bytesDownloaded) * totalBytes);
                long timeRemaining = estimatedTotalDuration - duration;

                Resources res = getResources();
                // Each unit is used below the next one's threshold, and values are truncated. For
                // example, 150000 ms shows 2 minutes.
                if (timeRemaining < 60000L) {
                    int timeRemainingSeconds = (int)timeRemaining / 1000;
                    timeRemainingText = res.getQuantityString(PluralRes.seconds_left, timeRemainingSeconds, timeRemainingSeconds);

                } else if (timeRemaining < 3600000L) {
                    int timeRemainingMinutes = (int)timeRemaining / (60 * 1000);
                    timeRemainingText = res.getQuantityString(PluralRes.minutes_left, timeRemainingMinutes, timeRemainingMinutes);

                } else if (timeRemaining < 86400000L) {
                    int timeRemainingHours = (int)timeRemaining / (60 * 60 * 1000);
                    timeRemainingText = res.getQuantityString(PluralRes.hours_left, timeRemainingHours, timeRemainingHours);

                } else {
                    int timeRemainingDays = (int)timeRemaining / (24 * 60 * 60 * 1000);
                    timeRemainingText = res.getQuantityString(PluralRes.days_left, timeRemainingDays, timeRemainingDays);
                }
            }

            String title = getString(StringResources.status_downloading);
            b.setContentTitle(title);

            // The percentage is truncated, so 99.9 shows as 99.
            title = getString(StringResources.notification_time_remaining, timeRemainingText, (int)percentComplete);
            b.setContentText(title);
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each post replace the previous download notification.
        notificationManager.notify(1, b.build());
    }

    /**
     * Reset the current download state.  This must be called before downloads start
     */
    public final void resetState() {
        nextIndex = 0;
        successCount = 0;
        failureCount = 0;
        // startTime stays -1 until startDownloads sets it.
        startTime = -1;
        bytesDownloaded = 0;
        // -1 never equals a real count, so the first progress update is never skipped.
        lastProgressCount = -1;

        started = false;
        paused = false;
        cancelled = false;
    }

    /**
     * @return true if all downloads have completed or downloading has been cancelled
     */
    public final boolean isFinished() {
        boolean finished;
        // Cancelling counts as finished even with work left.
        if (cancelled)
            finished = true;
        else
            finished = successCount + failureCount >= pendingCount();

        return finished;
    }

    /**
     * @return the number of files to download
     */
    public final int pendingCount() {
        // This is zero before the first DOWNLOAD intent, which makes isFinished true then.
        return pendingDownloads != null ? pendingDownloads.size() : 0;
    }

    /**
     * Start the entire download process.  This includes initializing the state and tracking variables, a producing
     * task and a pool of consuming tasks.
     */
    private void startDownloads() {
        Timber.d("startDownloads...");

        try {
            paused = false;
            started = true;

            startTime = System.currentTimeMillis();
            // Capacity 10 bounds how far the producer runs ahead of the consumers.
            downloadQueue = new ArrayBlockingQueue<>(10);
            ThreadFactory threadFactory = new PriorityThreadFactory();

            producerExecutor = Executors.newSingleThreadExecutor(threadFactory);
            producerExecutor.submit(new ProducerTask(0, downloadQueue));

            // One consumer per available processor; for example, 8 cores gives 8 concurrent
            // downloads.
            int numberOfConsumers = Runtime.getRuntime().availableProcessors();
            consumerExecutor = Executors.newFixedThreadPool(numberOfConsumers, new PriorityThreadFactory());
            for (int i = 0; i < numberOfConsumers; i++) {
                consumerExecutor.submit(new ConsumerTask(i, downloadQueue));
            }
        }
        finally {
            postProgressNotification();
        }
    }

    /**
     * Pause downloads.  In this case, the pause is driven by network connectivity state.  The paused state is a simple
     * boolean flag that the producing task tests for in a polling loop.
     */
    private void pauseDownloads() {
        Timber.d("pauseDownloads...");

        try {
            // Only the producer checks this flag. Items already queued and downloads in flight
            // still run.
            paused = true;
            // The next downloading update posts even at the same count, replacing this notice.
            lastProgressCount = -1;
        }
        finally {
            postProgressNotification();
        }
    }

    /**
     * Resume downloads.  See {@link #pauseDownloads}
     */
    private void resumeDownloads() {
        paused = true;
        Timber.d("resumeDownloads...");

        try {
            paused = false;
        }
        finally {
            postProgressNotification();
        }
    }

    /**
     * Write the downloaded image to the given file
     */
    public final int writeImage(File targetFile, byte[] bytes) throws IOException {
        FileOutputStream fos = null;
        try {
            File dir = targetFile.getParentFile();
            // mkdirs also creates the images directory on first use.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Any existing file with the same name is overwritten.
            fos = new FileOutputStream(targetFile);
            fos.write(bytes);

            return bytes.length;
        }
        catch (IOException e) {
            Timber.e(e, "Error writing image: %s", e.getMessage());
            // The exception is rethrown after logging, so downloadFile records a failure that may
            // be retried.
            throw e;
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException ex) {
                    // ignored
                }
            }
        }
    }

    /**
     * Creates threads with the maximum priority
     */
    public class PriorityThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable task) {
            Thread t = new Thread(task);
            // Producer and consumer threads both come from this factory.
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    }

    /**
     * Listen for connectivity state changes and signal the download process
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("onReceive: %s", intent);
            // Any network change triggers a full recheck. The intent's contents are not used.
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                triggerConnectivityCheck(DownloadService.this);
            }
        }
    }

    /**
     * Listen for changes in the Cellular preference
     */
    public class PreferenceListener implements AppPreferences.Listener {
        @Override
        public void onPreferenceChanged(String key) {
            Timber.d("onPreferenceChanged: %s", key);
            // Only the cellular key triggers a recheck, because it decides whether non-WiFi
            // networks count.
            if ("downloads_download_using_cellular".equals(key)) {
                triggerConnectivityCheck(DownloadService.this);
            }
        }
    }
}
