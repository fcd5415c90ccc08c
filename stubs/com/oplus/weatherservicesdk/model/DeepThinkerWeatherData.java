/*
 * Stand-in for the weather service SDK's data model,
 * com.oplus.weatherservicesdk.model.DeepThinkerWeatherData, which no registry serves; written from
 * its callers (the dataprovider weather providers): the current weather, the daily forecasts and
 * the living indexes.
 */
package com.oplus.weatherservicesdk.model;

import java.util.List;

public class DeepThinkerWeatherData {
    private ActualWeatherData actualWeatherData;
    private List<DailyForecastData> daliyForecastDataList;
    private List<LifeIndexData> lifeIndexDataList;

    public ActualWeatherData getActualWeatherData() {
        return actualWeatherData;
    }

    public List<DailyForecastData> getDaliyForecastDataList() {
        return daliyForecastDataList;
    }

    public List<LifeIndexData> getLifeIndexDataList() {
        return lifeIndexDataList;
    }

    @Override
    public String toString() {
        return "DeepThinkerWeatherData{actual=" + actualWeatherData + ", daily=" + daliyForecastDataList
                + ", lifeIndex=" + lifeIndexDataList + "}";
    }

    public static class ActualWeatherData {
        private long date;
        private int weatherId;
        private String currentWeather;
        private String currentHumidity;
        private String currentTemp;
        private String realFeelTemp;
        private String visibility;
        private String pressure;
        private String currentUvIndex;
        private String currentWindPower;
        private String currentWindDegrees;
        private String currentWindSpeed;
        private String pm10;

        public long getDate() {
            return date;
        }

        public int getWeatherId() {
            return weatherId;
        }

        public String getCurrentWeather() {
            return currentWeather;
        }

        public String getCurrentHumidity() {
            return currentHumidity;
        }

        public String getCurrentTemp() {
            return currentTemp;
        }

        public String getRealFeelTemp() {
            return realFeelTemp;
        }

        public String getVisibility() {
            return visibility;
        }

        public String getPressure() {
            return pressure;
        }

        public String getCurrentUvIndex() {
            return currentUvIndex;
        }

        public String getCurrentWindPower() {
            return currentWindPower;
        }

        public String getCurrentWindDegrees() {
            return currentWindDegrees;
        }

        public String getCurrentWindSpeed() {
            return currentWindSpeed;
        }

        public String getPm10() {
            return pm10;
        }

        @Override
        public String toString() {
            return "ActualWeatherData{date=" + date + ", weatherId=" + weatherId + ", temp=" + currentTemp + "}";
        }
    }

    public static class DailyForecastData {
        private long date;
        private String tempMin;
        private String tempMax;
        private int dayWeatherId;
        private int nightWeatherId;
        private String currentWeather;

        public long getDate() {
            return date;
        }

        public String getTempMin() {
            return tempMin;
        }

        public String getTempMax() {
            return tempMax;
        }

        public int getDayWeatherId() {
            return dayWeatherId;
        }

        public int getNightWeatherId() {
            return nightWeatherId;
        }

        public String getCurrentWeather() {
            return currentWeather;
        }
    }

    public static class LifeIndexData {
        private String name;
        private String desc;
        private String level;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getLevel() {
            return level;
        }
    }
}
