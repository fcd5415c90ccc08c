/*
 * Empties each list when it is released, so a reused list holds no old elements.
 */
package ralneRia.pool;

import androidx.annotation.NonNull;

import java.util.List;

class ListResetter<T> implements ObjectPools.Resetter<List<T>> {
    @Override
    public void reset(@NonNull List<T> instance) {
        instance.clear();
    }
}
