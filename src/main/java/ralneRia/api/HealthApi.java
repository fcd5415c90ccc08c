package ralneRia.api;

import ralneRia.health.SportDataReader;

/**
 * Entry of the in-app health SDK: one process-wide instance handing out the data reader. The
 * context comes from ralneRia.core.AppContext, which callers set first.
 */
public class HealthApi {
    private static volatile HealthApi sInstance;

    private final SportDataReader mDataClient = new SportDataReader();

    private HealthApi() {
    }

    public static HealthApi getInstance() {
        if (sInstance == null) {
            synchronized (HealthApi.class) {
                if (sInstance == null) {
                    sInstance = new HealthApi();
                }
            }
        }
        return sInstance;
    }

    public SportDataReader getDataClient() {
        return mDataClient;
    }
}
