/*
 * Weather model that refreshes all of its registered engines whenever the weather service reports
 * a data change. It subscribes to WeatherServiceManager only if registered is true when the
 * context is set. onDestroy unsubscribes and tears down the shared manager once no observers
 * remain.
 */
package ralneRia.datamodel;

import android.content.Context;

import com.oplus.dataprovider.providers.weather.WeatherDataObserver;
import com.oplus.dataprovider.providers.weather.WeatherServiceManager;
import com.renrenix.engine.model.BaseContentProviderModel;
import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

public class ObservableWeatherModel extends BaseContentProviderModel implements WeatherDataObserver {
    /**
     * Must be true before the context is set. Otherwise onContextSet skips subscribing and
     * onDestroy skips unsubscribing.
     */
    protected boolean registered = false;

    public ObservableWeatherModel() {
        this.deepThinkerModel = true;
    }

    @Override
    protected void onContextSet(Context context) {
        if (this.registered) {
            WeatherServiceManager.get(context).registerObserver(this);
        }
    }

    @Override
    public void onDestroy() {
        if (this.context != null && this.registered) {
            WeatherServiceManager.get(this.context).unregisterObserver(this);
            // The last observer to leave destroys the shared manager, so the next get builds a new
            // one.
            if (!WeatherServiceManager.get(this.context).hasObservers()) {
                WeatherServiceManager.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onWeatherDataChanged() {
        // The tag carries the runtime class name, e.g.
        // "ObservableWeatherModel.ObservableWeatherModel", so subclasses log under their own
        // names.
        StringBuilder tag = TextBuilder.create("ObservableWeatherModel.");
        tag.append(getClass().getSimpleName());
        Logger2.getInstance().debug(tag.toString(), "onWeatherDataChanged");
        updateAll();
    }
}
