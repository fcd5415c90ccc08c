/*
 * Collects lyric lines and string parameters. updateAll rewraps every line at the fixed text size
 * 25 and width 350. sort orders lines by LyricLine's natural ordering and logs instead of throwing
 * when sorting fails. clear empties both.
 */
package ralneRia.lockscreen;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LyricContainer {

    private List<LyricLine> items = new ArrayList<>();
    private HashMap<String, String> params = new HashMap<>();
    private float textSize = 25;
    private float lineWidth = 350;


    public void add(LyricLine line) {
        items.add(line);
    }

    public void putParam(String key, String value) {
        // Null keys are skipped; a null value is stored.
        if (key != null)
            params.put(key, value);
    }

    public void updateAll() {
        final int length = items.size();
        for (int i = 0; i < length; i++) {
            LyricLine line = items.get(i);
            line.wrapText(textSize, lineWidth);
        }
    }

    public void clear() {
        items.clear();
        params.clear();
    }

    public int size() {
        return items.size();
    }

    public void sort() {
        try {
            Collections.sort(items);
        } catch (Exception e) {

            Log.e("LyricContainer", "sort() failed!", e);
        }
    }
}
