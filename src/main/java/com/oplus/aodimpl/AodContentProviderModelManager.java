package com.oplus.aodimpl;

import com.belnevio.lockscreen.oplus.ActualWeatherModel;
import com.belnevio.lockscreen.oplus.DailyForecastModel;
import com.belnevio.lockscreen.oplus.LivingIndexModel;
import com.renrenix.engine.model.GlobalSettingsModel;
import com.renrenix.engine.model.ProviderRegistry;
import com.renrenix.engine.model.SecureSettingsModel;
import com.renrenix.engine.model.SystemSettingsModel;
import com.renrenix.engine.model.WeatherModel;

import ralneRia.clock.ScriptContext;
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
import ralneRia.display.DisplayConfig;
import ralneRia.engine.AppInfoModel;
import ralneRia.engine.AppUsageModel;

/**
 * The content-provider binders of an AOD layout (VariableBinders in layout.xml): the engine's
 * provider registry, created by AodEngineDelegate on the first binder, refreshed on the host's
 * resume message and destroyed with the layout. It binds each content URI to the data model that
 * answers it, as the lock screen's PictorialEngineManager does.
 */
public class AodContentProviderModelManager extends ProviderRegistry {

    public AodContentProviderModelManager(ScriptContext engine) {
        super(engine);
        addProvider("content://weather/weather", WeatherModel.getInstance());
        addProvider("content://app_usage_stats", new AppUsageModel());
        if (DisplayConfig.isEnabled(engine.getApplicationContext())) {
            addProvider("content://com.android.calendar.CalendarFeastProvider/feast", CalendarFeastModel.getInstance());
        }
        addProvider(ActualWeatherUri.URI, new ActualWeatherModel(true));
        addProvider(CalendarUri.URI, new DualModel(0));
        addProvider(CommunicationUri.URI, new LocationModel(1));
        addProvider(DailyForecastUri.URI, new DailyForecastModel(true));
        addProvider(DeviceUri.URI, new DeviceModel());
        addProvider(HealthUri.URI, new DualModel(1));
        addProvider(LivingIndexUri.URI, new LivingIndexModel(true));
        addProvider(LocationUri.URI, new LocationModel(0));
        addProvider("content://secure_settings_data", SecureSettingsModel.getInstance());
        addProvider("content://global_settings_data", GlobalSettingsModel.getInstance());
        addProvider("content://system_settings_data", SystemSettingsModel.getInstance());
        addProvider("content://app_info", AppInfoModel.getInstance());
    }
}
