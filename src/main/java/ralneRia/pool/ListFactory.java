/*
 * Supplies a new empty ArrayList whenever the list pool has no spare instance to hand out.
 */
package ralneRia.pool;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class ListFactory<T> implements ObjectPools.Factory<List<T>> {
    @NonNull
    @Override
    public List<T> create() {
        return new ArrayList<>();
    }
}
