/*
 * Content-provider model that observes location data in mode 0 and communication data in every
 * other mode. Only mode 0 sets a refresh interval. getInstance lazily builds one shared mode 0
 * model with double-checked locking on the volatile field. Destroying any mode 0 model clears that
 * shared instance, so the next getInstance creates a new one.
 */
package ralneRia.datamodel;

import com.renrenix.engine.model.BaseContentProviderModel;

public class LocationModel extends BaseContentProviderModel {
    private static volatile LocationModel instance;
    public final int mode;

    public LocationModel(int mode) {
        this.mode = mode;
        if (mode != 1) {
            this.deepThinkerModel = true;
            // 180000 ms is a three-minute refresh interval, applied only in mode 0.
            this.refreshIntervalMillis = 180000L;
        } else {
            this.deepThinkerModel = true;
        }
    }

    public static LocationModel getInstance() {
        if (instance == null) {
            synchronized (LocationModel.class) {
                if (instance == null) {
                    instance = new LocationModel(0);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getObserverUri() {
        int i = this.mode;
        if (i == 0) {
            return LocationUri.URI;
        }
        return CommunicationUri.URI;
    }

    @Override
    public void onDestroy() {
        // Non-zero modes never touch the shared instance.
        if (this.mode != 0) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        if (instance != null) {
            synchronized (LocationModel.class) {
                instance = null;
            }
        }
    }
}
