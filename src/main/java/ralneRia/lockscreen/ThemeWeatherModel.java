/*
 * Lazily created singleton weather model using double-checked locking on a volatile field.
 * onDestroy clears that field, so the next getInstance call creates a fresh model. getWeatherIndex
 * adjusts the base index for scripts of lower versions.
 */
package ralneRia.lockscreen;

import com.renrenix.engine.model.ContentProviderInfo;
import ralneRia.clock.ScriptContext;
import ralneRia.compat.Logger2;

public class ThemeWeatherModel extends com.renrenix.engine.model.WeatherModel {

    private static volatile ThemeWeatherModel instance;

    public ThemeWeatherModel() {
        this.deepThinkerModel = true;
    }

    public static ThemeWeatherModel getInstance() {
        if (instance == null) {
            synchronized (ThemeWeatherModel.class) {
                if (instance == null) {
                    instance = new ThemeWeatherModel();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void onDestroy() {
        Logger2.getInstance().debug("OplusWeatherModel", "onDestroy");
        super.onDestroy();
        instance = null;
    }

    /**
     * A base index of "1" becomes "0" when the request's script context reports a version below
     * 10000: version 9000 gives "0", while 10000 keeps "1". A null context or any other index
     * passes through unchanged.
     */
    @Override
    protected String getWeatherIndex(ContentProviderInfo request) {
        String index = super.getWeatherIndex(request);
        ScriptContext engine = request.engine;
        if (engine == null || engine.getScriptVersion() >= 10000.0f || !"1".equals(index)) {
            return index;
        }
        return "0";
    }
}
