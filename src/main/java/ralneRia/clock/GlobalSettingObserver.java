/*
 * Reads, writes and watches one Settings.System string named by a key, through the content
 * resolver of an application-level context. Reads and writes catch any exception, log it, and fall
 * back to a default or false. registerObserver installs at most one ContentObserver, whose
 * callbacks run on the main looper and invoke the given listener. unregisterObserver removes that
 * observer and allows a fresh registration.
 */
package ralneRia.clock;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Nullable;

import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

public class GlobalSettingObserver {
    private final Context context;
    private ContentObserver observer;
    private final String key;
    private final Uri uri;

    public interface ChangeListener {
        void onChanged();
    }

    public GlobalSettingObserver(Context context, String key) {
        Context resolvedContext;
        // An Application, or a context with no application context, is kept as given; otherwise
        // the application context is used.
        if ((context instanceof Application) || context.getApplicationContext() == null) {
            resolvedContext = context;
        } else {
            resolvedContext = context.getApplicationContext();
        }
        this.context = resolvedContext;
        this.key = key;
        this.uri = Settings.System.getUriFor(key);
    }

    public String getValue(String defaultValue) {
        try {
            // defaultValue is returned only when the query throws; a missing setting yields
            // whatever getString returns.
            return Settings.System.getString(this.context.getContentResolver(), this.key);
        } catch (Exception e) {
            Logger2.getInstance().error("GlobalSetting", TextBuilder.newBuilder("getGlobalValue query failed! mKey=").append(this.key).append(", msg=").append(e.getMessage()).toString());
            return defaultValue;
        }
    }

    public boolean putValue(String value) {
        try {
            return Settings.System.putString(this.context.getContentResolver(), this.key, value);
        } catch (Exception e) {
            Logger2.getInstance().error("GlobalSetting", TextBuilder.newBuilder("putGlobalValue update failed! uri=").append(this.uri).append(", msg=").append(e.getMessage()).toString());
            return false;
        }
    }

    public void registerObserver(ChangeListener changeListener) {
        // A second call while an observer exists is ignored, even with a different listener.
        if (this.observer != null) {
            return;
        }
        try {
            this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, @Nullable Uri uri) {
                    ChangeListener listener = changeListener;
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            };
            // Passing false means changes to descendant URIs of the key's URI are not reported.
            this.context.getContentResolver().registerContentObserver(this.uri, false, this.observer);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the field after a failure lets a later call try again.
            this.observer = null;
        }
    }

    public void unregisterObserver() {
        if (this.observer == null) {
            return;
        }
        try {
            this.context.getContentResolver().unregisterContentObserver(this.observer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The field is cleared in finally, so registration can happen again even if
            // unregistering threw.
            this.observer = null;
        }
    }
}
