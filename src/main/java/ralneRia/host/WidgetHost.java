/*
 * Host interface the engine calls into. Through it the engine unlocks, starts activities,
 * registers content providers and sensor binders, controls music, obtains and releases bitmaps,
 * and reaches theme, dialog and sound services.
 */
package ralneRia.host;

import android.content.Intent;
import android.graphics.Bitmap;

import ralneRia.element.EngineHost;
import ralneRia.element.Marker;
import ralneRia.widget2.WidgetInfo;

public interface WidgetHost {
  public abstract void unlock();

  public abstract void unlockWithStartActivity(Intent intent);

  /**
   * columns and variables are passed side by side, as are names, types and values, matching the
   * parallel arrays in ContentProviderInfo.
   */
  public abstract void registContentProvider(String uri, String name, String[] columns, String where, String args, String[] variables, String sortOrder, String type, String[] names, String[] types, String[] values);

  public abstract boolean isMusicSupport();

  public abstract void musicPlay();

  public abstract void musicPause();

  public abstract void musicNext();

  public abstract void musicPrev();

  public abstract void registSensorBinder(String name, String[] params);

  /**
   * Loads a bitmap by path and scale; it is released with removeBitmap(path, scale) using the same
   * pair.
   */
  public abstract WidgetBitmap getBitmap(String path, float scale, int flags, EngineHost engineHost);

  public abstract void removeBitmap(String path, float scale);

  /**
   * Allocates a blank bitmap of the given size and config; it is released with
   * removeBitmap(WidgetBitmap).
   */
  public abstract WidgetBitmap getBitmap(int w, int h, Bitmap.Config config);

  public abstract void removeBitmap(WidgetBitmap bitmap);

  /**
   * Called with parseManifestEnd to bracket manifest parsing.
   */
  public abstract void parseManifestStart();

  public abstract void parseManifestEnd();

  public abstract void setWallpaperInfo(Bitmap bitmap);

  public abstract void updateWeatherData();

  public abstract String getThemeUUId();

  public abstract String getUserDefineText();

  public abstract WidgetManager createWidgetManager(WidgetInfo wallpaperInfo);

  public abstract void doExtraCommand(String command);

  public abstract Marker getDialogManager();

  public abstract void startActivity(Intent intent);

  public abstract SoundVibrator getSoundVibrateUtil();

}
