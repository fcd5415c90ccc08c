/*
 * Adapts the engine manager for lock-screen pictorial content. The constructor binds content-URI
 * data models, a sound and vibration helper and the shared music listener. The overrides mostly
 * add log lines around lifecycle calls, extra commands and unlock before or after delegating to
 * the superclass. Widgets created here receive this manager's unlock interface and activity
 * launcher, and their bitmap manager is set to scrolling like the main engine's. addDataModels is
 * static and takes the registry and context as arguments instead of using this instance.
 */
package ralneRia.lockscreen;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.belnevio.lockscreen.oplus.ActualWeatherModel;
import com.belnevio.lockscreen.oplus.DailyForecastModel;
import com.belnevio.lockscreen.oplus.LivingIndexModel;
import com.renrenix.engine.enginemanager.EngineContext;
import com.renrenix.engine.model.GlobalSettingsModel;
import com.renrenix.engine.model.ProviderRegistry;
import com.renrenix.engine.model.SecureSettingsModel;
import com.renrenix.engine.model.SystemSettingsModel;
import com.renrenix.engine.model.WeatherModel;

import ralneRia.cache.BitmapManager;
import ralneRia.engine2.ComponentFactory;
import ralneRia.display.DisplayConfig;
import ralneRia.feature.BaseFeature;
import ralneRia.widget2.WidgetInfo;
import ralneRia.datamodel.ActualWeatherUri;
import ralneRia.datamodel.CalendarFeastModel;
import ralneRia.datamodel.CalendarUri;
import ralneRia.datamodel.CommunicationUri;
import ralneRia.datamodel.DailyForecastUri;
import ralneRia.datamodel.DeviceModel;
import ralneRia.datamodel.DeviceUri;
import ralneRia.datamodel.DualModel;
import ralneRia.datamodel.HealthUri;
import ralneRia.datamodel.LivingIndexUri;
import ralneRia.datamodel.LocationModel;
import ralneRia.datamodel.LocationUri;
import ralneRia.datamodel.WidgetView;
import ralneRia.engine.AppInfoModel;
import ralneRia.engine.AppUsageModel;
import ralneRia.host.WidgetManager;

public class PictorialEngineManager extends com.renrenix.engine.enginemanager.EngineManager {
    public PictorialEngineManager(EngineContext engine, ComponentFactory engineImpl) {
        super(engine, engineImpl);
        ContentObserver pictorialMainSwitchObserver = new ContentObserver(new Handler()) { 
            @Override 
            public void onChange(boolean selfChange) {
                PictorialEngineManager.this.mEngine.log("EngineManager", "pictorial main switch change, selfChange: " + selfChange);
            }
        };
        ContentObserver pictorialSwitchObserver = new ContentObserver(new Handler()) { 
            @Override 
            public void onChange(boolean selfChange) {
                PictorialEngineManager.this.mEngine.log("EngineManager", "pictorial swipe left switch change, selfChange: " + selfChange);
            }
        };
        // Models are bound during construction, before LockPetManager.createEngine calls init.
        addDataModels(getContentProviderModelManager(), this.mContext);
        setISoundVibrateUtil(new BaseFeature());
        // The listener comes from getInstance, so one object serves every engine instead of a new
        // one per manager.
        setIMusicListener(MusicListenerImpl.getInstance());
    }

    /**
     * Binds each content URI to the data model that answers it, in the registry of an engine's
     * content-provider binders (this manager's, or an AOD layout's).
     */
    public static void addDataModels(ProviderRegistry registry, Context context) {
        // WeatherModel and the settings and app info models come from getInstance and are shared
        // across registries, while every other model is a new object on each call.
        registry.addProvider("content://weather/weather", WeatherModel.getInstance());
        registry.addProvider("content://app_usage_stats", new AppUsageModel());
        // The feast URI gets a model only when DisplayConfig.isEnabled is true for this context;
        // otherwise it stays unbound.
        if (DisplayConfig.isEnabled(context)) {
            registry.addProvider("content://com.android.calendar.CalendarFeastProvider/feast", CalendarFeastModel.getInstance());
        }
        registry.addProvider(ActualWeatherUri.URI, new ActualWeatherModel(true));
        // The int arguments select variants of one model class: DualModel 0 answers the calendar
        // URI and 1 the health URI, LocationModel 1 the communication URI and 0 the location URI.
        registry.addProvider(CalendarUri.URI, new DualModel(0));
        registry.addProvider(CommunicationUri.URI, new LocationModel(1));
        registry.addProvider(DailyForecastUri.URI, new DailyForecastModel(true));
        registry.addProvider(DeviceUri.URI, new DeviceModel());
        registry.addProvider(HealthUri.URI, new DualModel(1));
        registry.addProvider(LivingIndexUri.URI, new LivingIndexModel(true));
        registry.addProvider(LocationUri.URI, new LocationModel(0));
        registry.addProvider("content://secure_settings_data", SecureSettingsModel.getInstance());
        registry.addProvider("content://global_settings_data", GlobalSettingsModel.getInstance());
        registry.addProvider("content://system_settings_data", SystemSettingsModel.getInstance());
        registry.addProvider("content://app_info", AppInfoModel.getInstance());
    }

    @Override // com.renrenix.engine.enginemanager.EngineManager
    public WidgetManager createWidgetManager(WidgetInfo info) {
        WidgetView widgetView = new WidgetView(this.mContext, info);
        widgetView.setIUnlockInterface(this.mIUnlockInterface);
        widgetView.setActivityLauncher(this.mActivityLauncher);
        widgetView.init();
        ((BitmapManager) widgetView.getEngineBitmapManager()).setScrolling(true);
        return widgetView;
    }

    @Override // com.renrenix.engine.enginemanager.EngineManager
    public void doExtraCommand(String command) {
        this.mEngine.log("EngineManager", "doExtraCommand:" + command);
        super.doExtraCommand(command);
    }

    @Override // com.renrenix.engine.enginemanager.EngineManager
    public void onDestroy() {
        super.onDestroy();
        this.mEngine.log("EngineManager", "destroy() end");
    }

    @Override // com.renrenix.engine.enginemanager.EngineManager
    public void onPause() {
        // Logs before delegating, as onResume does.
        this.mEngine.log("EngineManager", "onPause()");
        super.onPause();
    }

    @Override // com.renrenix.engine.enginemanager.EngineManager
    public void onResume() {
        this.mEngine.log("EngineManager", "onResume()");
        super.onResume();
    }

    @Override // com.renrenix.engine.enginemanager.EngineManager
    public void parseManifestEnd() {
        super.parseManifestEnd();
    }

    @Override // com.renrenix.engine.enginemanager.EngineManager
    public void unlock() {
        // Logs only after super.unlock returns.
        super.unlock();
        this.mEngine.log("EngineManager", "unlock() end");
    }
}
