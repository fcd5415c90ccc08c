/*
 * SharedPreferences held as strings in a ConcurrentHashMap and saved to a single text file. Each
 * entry is written as key, "<:>", value, "<gg>". The constructor starts a HandlerThread and loads
 * the file on the caller's thread. Editor calls change the map at once, while commit and apply
 * queue message 2, which rewrites the whole file on that thread. Typed getters and putters convert
 * through strings. release stops the thread and nulls the handler, after which commits do nothing
 * and writeToFile returns false.
 */
package ralneRia.clock;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ValueSharedPreferences implements SharedPreferences {
    /**
     * A single shared editor: edit() always returns it, so there is no per-edit batch, and changes
     * are visible to readers before any commit.
     */
    private EditorImpl editor;
    private String fileName;
    private HandlerThread handlerThread;
    private ConcurrentHashMap<String, String> values;
    private String dirPath;
    private MessageHandler handler;

    public class EditorImpl implements SharedPreferences.Editor {
        public EditorImpl() {
        }

        @Override // android.content.SharedPreferences.Editor
        public void apply() {
            // Both apply and commit only queue the write, so neither waits for the file.
            commit();
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor clear() {
            SharedPreferences.Editor editor;
            // The map is emptied at once. After a commit, the empty map serializes to "", and
            // writeToFile writes that empty data, so the file is emptied too.
            synchronized (ValueSharedPreferences.this) {
                ValueSharedPreferences.this.values.clear();
                editor = ValueSharedPreferences.this.editor;
            }
            return editor;
        }

        @Override // android.content.SharedPreferences.Editor
        public boolean commit() {
            synchronized (ValueSharedPreferences.this) {
                if (ValueSharedPreferences.this.handler != null) {
                    // Removing a pending write before sending merges rapid commits into one. The
                    // write serializes the map when it runs, so it saves the latest state.
                    ValueSharedPreferences.this.handler.removeMessages(2);
                    ValueSharedPreferences.this.handler.sendEmptyMessage(2);
                }
            }
            // Returns true even when no write was queued or the write later fails.
            return true;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            SharedPreferences.Editor putString;
            synchronized (ValueSharedPreferences.this) {
                // Stored as the value's text; for example, true becomes "true" and 1.5f becomes
                // "1.5". The typed getters parse it back.
                putString = putString(key, value + "");
            }
            return putString;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putFloat(String key, float value) {
            SharedPreferences.Editor putString;
            synchronized (ValueSharedPreferences.this) {
                putString = putString(key, value + "");
            }
            return putString;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putInt(String key, int value) {
            SharedPreferences.Editor putString;
            synchronized (ValueSharedPreferences.this) {
                putString = putString(key, value + "");
            }
            return putString;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putLong(String key, long value) {
            SharedPreferences.Editor putString;
            synchronized (ValueSharedPreferences.this) {
                putString = putString(key, value + "");
            }
            return putString;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putString(String key, String value) {
            SharedPreferences.Editor editor;
            synchronized (ValueSharedPreferences.this) {
                ValueSharedPreferences.this.values.put(key, value);
                editor = ValueSharedPreferences.this.editor;
            }
            return editor;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            synchronized (ValueSharedPreferences.this) {
                // String sets are not supported; the call always throws.
                throw new RuntimeException("unsuppored");
            }
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor remove(String key) {
            SharedPreferences.Editor editor;
            synchronized (ValueSharedPreferences.this) {
                ValueSharedPreferences.this.values.remove(key);
                editor = ValueSharedPreferences.this.editor;
            }
            return editor;
        }
    }

    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        // 1 reloads the values from the file, 2 writes them to it
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                ValueSharedPreferences.this.loadFromFile();
            } else if (what == 2) {
                ValueSharedPreferences.writeToFile(ValueSharedPreferences.this);
            }
        }
    }

    public ValueSharedPreferences(String dirPath, String fileName) {
        this.fileName = fileName;
        this.dirPath = dirPath;
        this.editor = new EditorImpl();
        this.values = new ConcurrentHashMap<>();
        HandlerThread handlerThread = new HandlerThread("value_sp");
        this.handlerThread = handlerThread;
        handlerThread.start();
        this.handler = new MessageHandler(this.handlerThread.getLooper());
        // The first load runs synchronously here, so values are readable as soon as the
        // constructor returns. Message 1 only reloads later.
        loadFromFile();
    }

    /**
     * Overwrites the whole file with the current serialization, which is "" when the map is empty.
     * It returns false after release() or when any step of the write throws.
     */
    static boolean writeToFile(ValueSharedPreferences sp) {
        boolean success = false;
        String data;
        // Under the lock, so a release() meanwhile cannot have the file emptied.
        synchronized (sp) {
            data = sp.handler != null ? sp.toString() : null;
        }
        if (data != null) {
            File file = new File(sp.dirPath + "/" + sp.fileName);
            FileOutputStream out = null;
            try {
                FileCreator.createFile(file);
                out = new FileOutputStream(file);
                // A FileOutputStream opened this way truncates the file, so the old contents are
                // replaced entirely.
                out.write(data.getBytes("utf-8"));
                success = true;
            } catch (Exception e) {
                // a failed write is reported through the return value
            } finally {
                try {
                    // If opening failed, out is still null, and the resulting exception is
                    // swallowed here.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return success;
    }

    /**
     * Merges the file's entries into the map and never removes keys that the file lacks. Nothing
     * is loaded when the directory is missing. A missing file is created empty first.
     */
    private void loadFromFile() {
        File file;
        File dir = new File(this.dirPath);
        if (dir.exists() && dir.isDirectory()) {
            file = new File(this.dirPath + "/" + this.fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Throwable e) {
                    Log.e("ValueSharedPreferences", "load createNewFile e == " + e);
                }
            }
            if (file.isDirectory() || !file.exists()) {
                file = null;
            }
        } else {
            file = null;
        }
        if (file == null) {
            return;
        }
        // The whole file is read into memory in 4096-byte chunks and decoded as UTF-8.
        byte[] buf = new byte[4096];
        ByteArrayOutputStream bs = new ByteArrayOutputStream(4096);
        FileInputStream in = null;
        String dataStr = null;
        try {
            in = new FileInputStream(file);
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    dataStr = new String(bs.toByteArray(), "utf-8");
                    break;
                }
                bs.write(buf, 0, len);
            }
        } catch (Throwable e) {
            Log.e("ValueSharedPreferences", "load e == " + e);
        } finally {
            try {
                in.close();
            } catch (Throwable e) {
            }
        }
        // dataStr stays null when the read threw, and then the map is left unchanged.
        if (dataStr == null) {
            return;
        }
        // For example, "a<:>1<gg>b<:>true<gg>" yields a=1 and b=true, because split drops the
        // trailing empty string. "k<:><gg>" is skipped because the value is empty and "k<:>"
        // splits to one part. A value containing "<:>" keeps only its first piece.
        for (String kvstr : dataStr.split("<gg>")) {
            String[] items = kvstr.split("<:>");
            if (items.length >= 2) {
                this.values.put(items[0], items[1]);
            }
        }
    }

    @Override // android.content.SharedPreferences
    public synchronized boolean contains(String key) {
        return this.values.containsKey(key);
    }

    @Override // android.content.SharedPreferences
    public synchronized SharedPreferences.Editor edit() {
        return this.editor;
    }

    /**
     * Clears the map but not the file. With the handler null, any later write returns false before
     * touching the file.
     */
    public synchronized void release() {
        HandlerThread handlerThread = this.handlerThread;
        if (handlerThread != null) {
            handlerThread.quit();
        }
        MessageHandler messageHandler = this.handler;
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        ConcurrentHashMap<String, String> concurrentHashMap = this.values;
        if (concurrentHashMap != null) {
            concurrentHashMap.clear();
        }
    }

    @Override // android.content.SharedPreferences
    public Map<String, ?> getAll() {
        // Returns the live map itself, unsynchronized, so callers see later changes and can modify
        // the stored values.
        return this.values;
    }

    @Override // android.content.SharedPreferences
    public synchronized boolean getBoolean(String key, boolean defValue) {
        // Any stored text other than "true", ignoring case, reads as false.
        return Boolean.parseBoolean(getString(key, defValue + ""));
    }

    @Override // android.content.SharedPreferences
    public synchronized float getFloat(String key, float defValue) {
        return Float.parseFloat(getString(key, defValue + ""));
    }

    @Override // android.content.SharedPreferences
    public synchronized int getInt(String key, int defValue) {
        // A stored text that is not an integer, such as "1.5", makes this throw
        // NumberFormatException.
        return Integer.parseInt(getString(key, defValue + ""));
    }

    @Override // android.content.SharedPreferences
    public synchronized long getLong(String key, long defValue) {
        return Long.parseLong(getString(key, defValue + ""));
    }

    @Override // android.content.SharedPreferences
    public synchronized String getString(String key, String defValue) {
        String result = this.values.get(key);
        return result != null ? result : defValue;
    }

    @Override // android.content.SharedPreferences
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        // String sets are not supported; the call always throws.
        throw new RuntimeException("unsuppored");
    }

    @Override // android.content.SharedPreferences
    public synchronized void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Change listeners are not supported, so changes cannot be observed through callbacks.
        throw new RuntimeException("unsuppored");
    }

    @Override
    public String toString() {
        // For example, a map {a=1} serializes to "a<:>1<gg>", and an empty map to "". Entry order
        // follows the ConcurrentHashMap's iteration order, not the insertion order.
        StringBuffer sb = new StringBuffer();
        sb.append("");
        for (Map.Entry<String, String> string : this.values.entrySet()) {
            String key = string.getKey();
            String value = string.getValue();
            sb.append(key + "<:>");
            sb.append(value + "<gg>");
        }
        return sb.toString();
    }

    @Override // android.content.SharedPreferences
    public synchronized void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new RuntimeException("unsuppored");
    }
}
