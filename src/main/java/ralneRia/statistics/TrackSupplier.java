/*
 * Deferred statistics call that runs when get is invoked. Mode 0 and mode 1 pass the key, value
 * and a NumberFormatException to MemoryPreference.a and MemoryPreference.b. Any other mode,
 * including mode 2 set by the map constructor, passes the argument as a Map to the tracking
 * library's n call.
 */
package ralneRia.statistics;

import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.storage.MemoryPreference;
import com.oplus.statistics.util.Supplier;

import java.util.Map;

public final class TrackSupplier implements Supplier {
    public final String key;
    public final int mode;
    /**
     * Holds either the NumberFormatException or the Map, depending on the constructor, and is cast
     * back in get according to mode.
     */
    public final Object argument;
    public final String value;

    public TrackSupplier(String key, String value, NumberFormatException error, int mode) {
        this.mode = mode;
        this.key = key;
        this.value = value;
        this.argument = error;
    }

    public TrackSupplier(String key, String value, Map map) {
        this.mode = 2;
        this.key = key;
        this.value = value;
        this.argument = map;
    }

    @Override
    public final Object get() {
        if (this.mode == 0) {
            return MemoryPreference.a(this.key, this.value, (NumberFormatException)this.argument);
        }
        if (this.mode == 1) {
            return MemoryPreference.b(this.key, this.value, (NumberFormatException)this.argument);
        }
        return OplusTrack.n(this.key, this.value, (Map)this.argument);
    }
}
