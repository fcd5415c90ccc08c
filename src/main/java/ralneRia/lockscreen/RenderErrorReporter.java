/*
 * Reports render errors per resource type to a content provider, at most once per 24 hours for
 * each type. notifyRenderError rejects an empty type and queues reportRenderError on a
 * single-thread executor, so counting and provider calls run in order, off the caller's thread.
 * Counts and last-notify times are held in static maps. A successful call records the time and
 * resets the count, so the count sent is the number of errors since the last successful report.
 */
package ralneRia.lockscreen;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import ralneRia.compat.Logger2;

public class RenderErrorReporter {

    public static final int DEFAULT_COUNT = 0;
    /**
     * Wall-clock time of the last successful report per resource type.
     */
    private static final Map<String, Long> lastNotifyTimes = new ConcurrentHashMap<>();
    /**
     * Errors counted per resource type since the last successful report.
     */
    private static final Map<String, AtomicInteger> errorCounts = new ConcurrentHashMap<>();

    private final Context appContext;
    private final ExecutorService executor;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RenderErrorReporter instance;

    private RenderErrorReporter(Context context) {
        // Keeps the application context, so the singleton does not hold an activity or service
        // context.
        appContext = context.getApplicationContext();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The first caller's context is used; later callers' contexts are ignored.
     */
    public static RenderErrorReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (RenderErrorReporter.class) {
                if (instance == null) {
                    instance = new RenderErrorReporter(context);
                }
            }
        }
        return instance;
    }

    public void notifyRenderError(final String resourceType) {
        Logger2.getInstance().debug("ErrorNotificationManager", "notifyRenderError resourceType=" + resourceType);
        // Null and empty types are rejected before anything is queued.
        if (TextUtils.isEmpty(resourceType)) {
            Logger2.getInstance().error("ErrorNotificationManager", "notifyRenderError: Invalid params resourceType=" + resourceType);
            return;
        }

        executor.execute(() -> reportRenderError(this, resourceType));
    }

    public static void reportRenderError(RenderErrorReporter reporter, String resourceType) {
        Objects.requireNonNull(reporter);
        Map<String, AtomicInteger> map = errorCounts;
        CountFunction counterFactory = CountFunction.NEW_COUNTER;
        // computeIfAbsent creates a counter once per type; the increment includes this error in
        // the count.
        AtomicInteger count = (AtomicInteger) map.computeIfAbsent(resourceType, counterFactory);
        int currentCount = count.incrementAndGet();
        Long lastNotifyTime = lastNotifyTimes.get(resourceType);

        boolean shouldNotify = true;
        // 24 * 60 * 60 * 1000 is 86,400,000 ms. Example: a last report 23 hours ago is skipped,
        // and one 25 hours ago is sent.
        if (lastNotifyTime != null && System.currentTimeMillis() - lastNotifyTime < 24 * 60 * 60 * 1000L) {
            shouldNotify = false;
        }

        if (!shouldNotify) {
            Logger2.getInstance().debug("ErrorNotificationManager", "notifyRenderError: Not meet notify condition resourceType=" + resourceType + ", count=" + currentCount);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("engine_pkg", "com.oplus.uiengine");
            bundle.putString("engine_version", "13517");
            bundle.putString("report_type", "render");
            bundle.putString("resource_type", resourceType);
            // The count includes the current error, so the first error after a reset sends 1.
            bundle.putString("count", currentCount + "");

            Uri uri = Uri.parse("content://com.heytap.themespace.partner.engineprovider");
            ContentResolver resolver = reporter.appContext.getContentResolver();
            // The client is acquired only to check that the provider exists, and
            // try-with-resources closes it; the call itself goes through the resolver.
            try (ContentProviderClient client = resolver.acquireContentProviderClient(uri)) {
                // Returns without recording a time, so the next error for this type tries again.
                if (client == null) {
                    Logger2.getInstance().warn("ErrorNotificationManager", "call provider failed");
                    return;
                }
                Bundle result = resolver.call(uri, "common_statistic", null, bundle);
                // The time is recorded whenever the call returns, even when the result is null.
                lastNotifyTimes.put(resourceType, System.currentTimeMillis());
                if (result != null) {
                    Logger2.getInstance().debug("ErrorNotificationManager", "reportRenderError: Notify success, result=" + result);
                }
                // The counter is reset only after a completed call; a failure keeps counting.
                count.set(0);
                Logger2.getInstance().debug("ErrorNotificationManager", "notifyRenderError: Notify success resourceType=" + resourceType + ", count=" + currentCount);
            } catch (Exception e) {
                Logger2.getInstance().warn("ErrorNotificationManager", "notifyRenderError: Notify failed, " + e.getMessage());
            }
        }
    }
}
