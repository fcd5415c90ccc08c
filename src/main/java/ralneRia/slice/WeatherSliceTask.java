/*
 * Runnable that applies one weather slice operation to a fixed slice, chosen by kind: 0 queries
 * weather in the background, 1 clears weather data, and any other value triggers a weather
 * request.
 */
package ralneRia.slice;

import com.oplus.egview.widget.slice.OpWeatherSlice;

/**
 * 天气slice任务。
 */
public final class WeatherSliceTask implements Runnable {
    /*
     * 任务操作模式。
     */
    public final int kind;
    /**
     * 天气slice对象。
     */
    public final OpWeatherSlice slice;

    /**
     * 构造一个天气slice任务。
     * @param slice 任务所要操作的slice。
     * @param kind 任务操作模式。
     */
    public WeatherSliceTask(final OpWeatherSlice slice, final int kind) {
        this.kind = kind;
        this.slice = slice;
    }

    /**
     * 执行任务。
     */
    @Override
    public final void run() {
        // kind is final, so every run of a task repeats the same operation.
        switch (kind) {
            case 0:
                OpWeatherSlice.queryWeatherInBackground(slice);
                break;
            case 1:
                OpWeatherSlice.clearWeatherData(slice);
                break;
            default:
                OpWeatherSlice.triggerWeatherRequest(slice);
                break;
        }
    }
}
