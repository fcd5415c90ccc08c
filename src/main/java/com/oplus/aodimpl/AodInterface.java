/*
 * A static bridge that lets callers holding only a plain View, Context or InputStream reach the
 * display engine. Each view method checks the runtime type with instanceof and forwards to the
 * matching widget; on a mismatch it does nothing or returns null, 0 or false. Context methods
 * forward to the per-context scene manager, the common helper or the lifecycle dispatcher. Two
 * flows do real work here: deleting the hand-paint folders named in a parsed layout XML, and
 * writing a crop layout's result to disk before recording its file name in the layout bean. Caller
 * callbacks are reached through reflection or a Handler message, so callers need not implement
 * engine interfaces.
 */
package com.oplus.aodimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;

import com.oplus.aodimpl.scene.AodSceneManager;
import com.oplus.aodimpl.utils.AodConstants;
import com.oplus.aodimpl.utils.AodFileUtils;
import com.oplus.aodimpl.utils.AodImageUtils;
import com.oplus.aodimpl.utils.AodLifeCycleDispatcher;
import com.oplus.aodimpl.utils.HandPaintSaveUtil;
import com.oplus.aodimpl.utils.OpUtils;
import com.oplus.aodimpl.utils.OverlayPortraitHelper;
import com.oplus.aodimpl.view.HandPaintLayout;
import com.oplus.egview.attribute.DispatchBusinessManager;
import com.oplus.egview.layout.AodCropLayout;
import com.oplus.egview.parse.GifResourceBean;
import com.oplus.egview.parse.MethodBean;
import com.oplus.egview.parse.ViewBean;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.ReflectionUtils;
import com.oplus.egview.widget.AodCropOperationView;
import com.oplus.egview.widget.AodImageView;
import com.oplus.egview.widget.AodSceneView;
import com.oplus.egview.widget.AodTextView;
import com.oplus.egview.widget.BaseView;
import com.oplus.egview.widget.BaseViewGroup;
import com.oplus.egview.widget.BatteryView;
import com.oplus.egview.widget.DateView;
import com.oplus.egview.widget.ICustomizeView;
import com.oplus.egview.widget.ImageClockView;
import com.oplus.egview.widget.LunarView;
import com.oplus.egview.widget.NotificationView;
import com.oplus.egview.widget.multimage.MultiImageView;
import com.oplus.egview.widget.view.PortraitLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * All members are static and the class keeps no fields of its own, so no call order is required at
 * this level.
 */
public class AodInterface {

  /**
   * Only BaseView and BaseViewGroup carry a bean here; any other view is skipped silently, so a
   * wrong view or field name raises no error at this point.
   */
  public static void updateViewBean(View view, String fieldName, Object fieldNewValue) {
    if (view instanceof BaseView) {
      ((BaseView) view).updateViewBean(fieldName, fieldNewValue);
    } else if (view instanceof BaseViewGroup) {
      ((BaseViewGroup) view).updateViewBean(fieldName, fieldNewValue);
    }
  }

  public static void loadGif(View view, Uri uri) {
    if (view instanceof AodCropLayout) {
      // The bean is built with a null first argument and only the URI.
      GifResourceBean gifResourceBean = new GifResourceBean(null, uri);
      AodCropLayout aodCropLayout = (AodCropLayout) view;
      aodCropLayout.setGif(gifResourceBean);
      // The layout is flagged as changed only after the GIF is set; views that are not an
      // AodCropLayout are left untouched.
      aodCropLayout.setImageChanged(true);
    }
  }

  public static void updateWidthScreen(View view) {
    if (view instanceof AodRootLayout) {
      ((AodRootLayout) view).updateWidthScreen();
    }
  }

  public static void updateWidthScreen(View view, int orientation) {
    if (view instanceof AodRootLayout) {
      ((AodRootLayout) view).updateWidthScreen(orientation);
    }
  }

  public static View findViewById(View view, String key) {
    if (view instanceof AodRootLayout) {
      // A null result can mean either a non-root view or no match under the root, and callers
      // cannot tell the two apart.
      return ((AodRootLayout) view).findViewById(key);
    }
    return null;
  }

  public static void destroyView(View view) {
    if (view instanceof AodRootLayout) {
      ((AodRootLayout) view).destroyView();
    }
  }

  public static void aodPersonalDelete(Context context, InputStream inputStream, File file) {
    // If parsing yields no bean, the method returns without deleting anything.
    ViewBean viewBean = LayoutXmlParseImpl.getInstance().parseXml(inputStream, file.getAbsolutePath(), "", context);
    if (viewBean == null) {
      return;
    }
    performDeleteHandPaint(context, viewBean);
  }

  // A hand-paint layout with an index owns a folder to delete; other views are searched recursively.
  private static void performDeleteHandPaint(Context context, ViewBean viewBean) {
    List<ViewBean> viewList;
    // Set as soon as an index attribute is found, even when the folder check then skips the
    // deletion. This stops the recursion into the children.
    boolean deleted = false;
    if (TextUtils.equals(viewBean.getViewType(), "HandPaintLayout")) {
      List<MethodBean> methodBeanList = viewBean.getMethodBeanList();
      // A hand-paint layout with no method list returns at once, so its children are not searched
      // either.
      if (methodBeanList == null) {
        return;
      }
      int i = 0;
      while (true) {
        if (i >= methodBeanList.size()) {
          break;
        }
        MethodBean methodBean = methodBeanList.get(i);
        // Only the first bean whose XML attribute is "index" is acted on; any later index entries
        // are ignored.
        if (methodBean != null && TextUtils.equals("index", methodBean.getXmlAttribute())) {
          // The trailing "." is removed again when the path is canonicalized inside
          // isInsideFolder.
          File handPaintFolder = new File(HandPaintSaveUtil.getHandPaintFolderPath(context), ".");
          // The index value's string form becomes a child name. For example, index 3 gives
          // <handpaint>/./3, which canonicalizes to <handpaint>/3.
          File indexFolder = new File(handPaintFolder, methodBean.getXmlValue().toString());
          // Values such as ".." that resolve onto or outside the hand-paint folder fail this
          // check, and nothing is deleted for them.
          if (isInsideFolder(handPaintFolder, indexFolder)) {
            AodFileUtils.deleteFolder(indexFolder);
          }
          deleted = true;
          break;
        }
        i++;
      }
    }
    // The assignment inside the condition only runs when no index was found, so children are
    // visited only for beans that did not own a folder.
    if (deleted || (viewList = viewBean.getViewList()) == null) {
      return;
    }
    for (int childIndex = 0; childIndex < viewList.size(); childIndex++) {
      performDeleteHandPaint(context, viewList.get(childIndex));
    }
  }

  private static boolean isInsideFolder(File folder, File file) {
    try {
      // Canonical paths resolve "." and ".." segments and symbolic links before the prefix test,
      // so textual tricks cannot pass it.
      String basePath = folder.getCanonicalPath();
      String targetPath = file.getCanonicalPath();
      // Appending the separator stops a sibling from matching. With base /x/hand, prefix /x/hand/
      // rejects /x/hand2 and accepts /x/hand/3.
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      // The length test rejects the folder itself, since a target equal to the prefix is not
      // strictly inside. Any IOException below also yields false, so no deletion happens.
      return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * The crop result is always written under the base name image_text_cropped inside folder. A static
   * image becomes .png and a GIF source becomes .gif. The bean gets the name without extension.
   */
  public static void updateLayoutValues(View view, String folder) {
    Bitmap bitmap;
    Bitmap viewBitmap;
    if (view instanceof AodCropLayout) {
      AodCropLayout aodCropLayout = (AodCropLayout) view;
      // With no source image, every cropped file in folder is removed first. Saving still goes ahead
      // below.
      if (aodCropLayout.isEmptySource()) {
        AodImageUtils.INSTANCE.clearAllCroppedFile(folder);
      }
      GifResourceBean gif = aodCropLayout.getGif();
      boolean saved = false;
      // A missing or empty GIF selects the static-image path; otherwise the GIF is copied instead
      // of cropped.
      if (gif == null || gif.isEmptyResource()) {
        Drawable drawable = aodCropLayout.getAodOperationView().getDrawable();
        if (drawable instanceof BitmapDrawable) {
          bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
          bitmap = null;
        }
        AodImageUtils aodImageUtils = AodImageUtils.INSTANCE;
        AodCropOperationView aodOperationView = aodCropLayout.getAodOperationView();
        // The flag is true only when the drawable is a BitmapDrawable whose bitmap is in Display
        // P3. A null bitmap or any other color space clears it.
        boolean isDisplayP3 = true;
        if (bitmap == null || bitmap.getColorSpace() != ColorSpace.get(ColorSpace.Named.DISPLAY_P3)) {
          isDisplayP3 = false;
        }
        // The drawable is used only to pick the color-space flag; the pixels saved come from the
        // operation view itself.
        viewBitmap = AodImageUtils.loadBitmapFromView(aodOperationView, isDisplayP3);
        if (viewBitmap == null) {
          return;
        }
        int[] cropPosition = aodCropLayout.getCropPosition();
        // The crop position is read as left, top, right and bottom for the Rect. With fewer than
        // four values the method returns before any file is cleared.
        if (cropPosition.length < 4) {
          return;
        }
        // Old cropped files are cleared only after rendering and the position check succeed, so an
        // early return leaves existing files in place.
        aodImageUtils.clearCroppedFile(folder, true);
        saved = aodImageUtils.saveBitmapToFile(aodImageUtils.cropImage(viewBitmap, new Rect(cropPosition[0], cropPosition[1], cropPosition[2], cropPosition[3])), folder, "image_text_cropped.png");
      } else {
        saved = AodFileUtils.copyGifToFolder(gif, folder, "image_text_cropped.gif", view.getContext());
      }
      if (saved) {
        // The bean records only the base name; the extension depends on which branch saved the
        // file.
        aodCropLayout.updateViewBean("cropImageFile", "image_text_cropped");
        // After a successful save, cleanup runs again with a flag that is true on the PNG path and
        // false on the GIF path.
        AodImageUtils.INSTANCE.clearCroppedFile(folder, gif == null || gif.isEmptyResource());
      }
    }
  }

  public static boolean saveExternalScreenLayout(View view, String folder) {
    if (view instanceof AodRootLayout) {
      // False covers both a non-root view and a failed save by the root.
      return ((AodRootLayout) view).saveExternalScreenLayout(folder);
    }
    return false;
  }

  public static boolean saveLayout(View view, String folder) {
    if (view instanceof AodRootLayout) {
      return ((AodRootLayout) view).saveLayout(folder);
    }
    return false;
  }

  public static int getClockHeight(View view) {
    if (view instanceof AodRootLayout) {
      return ((AodRootLayout) view).getClockHeight();
    }
    return 0;
  }

  public static int getFirstTop(View view) {
    if (view instanceof AodRootLayout) {
      return ((AodRootLayout) view).getFirstTop();
    }
    return 0;
  }

  public static void parseXmlInitAdditionalValue(InputStream inputStream, Context context) {
    LayoutXmlParseImpl.getInstance().parseXmlInitAdditionalValue(inputStream, context);
  }

  public static String getCanvasAodFolder(Context context) {
    return AodConstants.getCanvasAodFolder(context);
  }

  public static String getDefaultAodFolder(Context context) {
    return AodConstants.getDefaultAodFolder(context);
  }

  public static int getDefaultAodFolderId(Context context) {
    return AodConstants.getDefaultAodFolderId(context);
  }

  public static void registerPlugin(Context context) {
    LogUtil.registerEngineLog(context);
  }

  public static void unRegisterPlugin(Context context) {
    LogUtil.unRegisterEngineLog(context);
  }

  public static void aodSceneDestroyView(Context context) {
    AodSceneManager.Companion.getInstance(context).destroyView();
  }

  /**
   * Both the layout and its operation view get the flag. The operation view may be null here, so
   * it is checked before use.
   */
  public static void setAllowOperation(View view, boolean allow) {
    if (view instanceof AodCropLayout) {
      AodCropLayout aodCropLayout = (AodCropLayout) view;
      aodCropLayout.setAllowOperation(allow);
      AodCropOperationView aodOperationView = aodCropLayout.getAodOperationView();
      if (aodOperationView != null) {
        aodOperationView.setAllowOperation(allow);
      }
    }
  }

  public static boolean isShowingDashBorder(View view) {
    if (view instanceof AodCropLayout) {
      return ((AodCropLayout) view).isShowingDashBorder();
    }
    return false;
  }

  public static void setImageBitmap(View view, Bitmap bitmap) {
    // AodImageView is tested first; a view that matches neither type keeps its current image.
    if (view instanceof AodImageView) {
      ((AodImageView) view).setImageBitmap(bitmap);
    } else if (view instanceof AodCropLayout) {
      ((AodCropLayout) view).setImageBitmap(bitmap);
    }
  }

  public static void setImageChanged(View view, boolean changed) {
    if (view instanceof AodCropLayout) {
      ((AodCropLayout) view).setImageChanged(changed);
    }
  }

  public static void aodCropLayoutClear(View view) {
    if (view instanceof AodCropLayout) {
      ((AodCropLayout) view).clear();
    }
  }

  public static void showFinalPreview(View view) {
    if (view instanceof AodCropLayout) {
      ((AodCropLayout) view).showFinalPreview();
    }
  }

  /**
   * The callback can be any object. Each listener method calls a method of the same name on it by
   * reflection, so the caller need not implement OnCropListener.
   */
  public static void addCropLayoutListener(View view, boolean enable, final Object cropCallback) {
    if (view instanceof AodCropLayout) {
      ((AodCropLayout) view).setCropListener(new AodCropOperationView.OnCropListener() {

        @Override
        public void onAodPreview() {
          ReflectionUtils.methodInvoke(cropCallback, "onAodPreview");
        }

        @Override
        public void selectPicture() {
          ReflectionUtils.methodInvoke(cropCallback, "selectPicture");
        }

        @Override
        public void onOperationPic(boolean operating) {
          // Boolean.TYPE (the primitive boolean) is passed as the parameter type, so a callback
          // method taking a primitive boolean is the one looked up.
          ReflectionUtils.methodInvoke(cropCallback, "onOperationPic", new Class[]{Boolean.TYPE}, Boolean.valueOf(operating));
        }

        @Override
        public void onHideKeyboard() {
          ReflectionUtils.methodInvoke(cropCallback, "onHideKeyboard");
        }

        @Override
        public boolean isOnPreViewShowing() {
          // Any result that is not a Boolean, including null, is treated as false.
          Object result = ReflectionUtils.methodInvoke(cropCallback, "isOnPreViewShowing");
          if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
          }
          return false;
        }
      });
    }
  }

  public static Matrix getCropImageMatrix(View view) {
    if (view instanceof AodCropLayout) {
      return ((AodCropLayout) view).getImageMatrix();
    }
    return null;
  }

  public static int getCropWidth(View view) {
    if (view instanceof AodCropLayout) {
      return ((AodCropLayout) view).getCropWidth();
    }
    return 0;
  }

  public static int getCropHeight(View view) {
    if (view instanceof AodCropLayout) {
      return ((AodCropLayout) view).getCropHeight();
    }
    return 0;
  }

  public static void aodCropLayoutSetImageManualSelected(View view, boolean selected) {
    if (view instanceof AodCropLayout) {
      ((AodCropLayout) view).setImageManualSelected(selected);
    }
  }

  public static void addNotificationShowChangeListener(View view, final Handler handler) {
    if (view instanceof NotificationView) {
      ((NotificationView) view).addNotificationShowChangeListener(new NotificationView.NotificationShowListener() {
        @Override
        public void onNotificationShowChanged(boolean shown) {
          // Each change is posted to the handler's thread as message code 1, with the shown flag
          // boxed as the message object.
          Message.obtain(handler, 1, Boolean.valueOf(shown)).sendToTarget();
        }
      });
    }
  }

  public static Bitmap getMultiImageViewFinishBitmap(View view) {
    if (view instanceof MultiImageView) {
      return ((MultiImageView) view).getFinishBitmap();
    }
    return null;
  }

  public static boolean isForSpecialBurningLogic(View view, String folder) {
    if (view instanceof AodRootLayout) {
      return ((AodRootLayout) view).isForSpecialBurningLogic(folder);
    }
    return false;
  }

  /**
   * Returns the layout's index as an int, not a yes/no answer; any other view yields 0.
   */
  public static int isHandPaintLayoutIndex(View view) {
    if (view instanceof HandPaintLayout) {
      return ((HandPaintLayout) view).getIndex();
    }
    return 0;
  }

  public static void updateLayoutValues(int index) {
    // The business key "supportIndex" is dispatched to HandPaintLayout instances. The listener
    // writes every value it receives into the bean's "index" field, and the only value passed here
    // is index.
    DispatchBusinessManager.execute("supportIndex", HandPaintLayout.class,
        (DispatchBusinessManager.OnInstanceListener<HandPaintLayout>) (handPaintLayout, values) -> {
          for (Object value : values) {
            handPaintLayout.updateViewBean("index", value);
          }
        }, index);
  }

  public static void updateAttributeVisible(Context context) {
    AodSceneManager.Companion.getInstance(context).updateAttributeVisible();
  }

  public static void setIsSceneFragment(Context context, boolean isSceneFragment) {
    AodSceneManager.Companion.getInstance(context).setIsSceneFragment(isSceneFragment);
  }

  public static void attachActivityParentType(Context context) {
    EgCommonHelper.INSTANCE.setParentType(context);
  }

  public static void detachActivityParentType(Context context) {
    // Attach passes the Context to the helper, while detach resets the parent type to 0.
    EgCommonHelper.INSTANCE.setParentType(0);
  }

  @Deprecated
  public static boolean hasSceneViewVisible(Context context) {
    // Kept as an alias, so both names return the same scene-switch visibility.
    return hasSceneSwitchVisible(context);
  }

  public static boolean hasSceneSwitchVisible(Context context) {
    return AodSceneManager.Companion.getInstance(context).hasSceneSwitchVisible();
  }

  public static void showOrHideScenesView(Context context, boolean show, int mode) {
    AodSceneManager.Companion.getInstance(context).showOrHideScenesView(show, mode);
  }

  public static void setHideSceneView(Context context, Boolean hide) {
    AodSceneManager.Companion.getInstance(context).setHideSceneView(hide);
  }

  public static boolean isViewType(View view, String typeName) {
    // The names are recomputed on every call and compared exactly, so casing or package-qualified
    // names never match.
    String baseViewName = BaseView.class.getSimpleName();
    String baseViewGroupName = BaseViewGroup.class.getSimpleName();
    String sceneViewName = AodSceneView.class.getSimpleName();
    String imageClockViewName = ImageClockView.class.getSimpleName();
    String multiImageViewName = MultiImageView.class.getSimpleName();
    String dateViewName = DateView.class.getSimpleName();
    String lunarViewName = LunarView.class.getSimpleName();
    String batteryViewName = BatteryView.class.getSimpleName();
    String notificationViewName = NotificationView.class.getSimpleName();
    String portraitLayoutName = PortraitLayout.class.getSimpleName();
    String handPaintLayoutName = HandPaintLayout.class.getSimpleName();
    if (handPaintLayoutName.equals(typeName)) {
      // The checks use instanceof, so a subclass also matches its parent's name. For example,
      // "BaseView" is true for any BaseView subclass. An unknown name falls through to false.
      return view instanceof HandPaintLayout;
    }
    if (imageClockViewName.equals(typeName)) {
      return view instanceof ImageClockView;
    }
    if (multiImageViewName.equals(typeName)) {
      return view instanceof MultiImageView;
    }
    if (baseViewGroupName.equals(typeName)) {
      return view instanceof BaseViewGroup;
    }
    if (baseViewName.equals(typeName)) {
      return view instanceof BaseView;
    }
    if (sceneViewName.equals(typeName)) {
      return view instanceof AodSceneView;
    }
    if (dateViewName.equals(typeName)) {
      return view instanceof DateView;
    }
    if (lunarViewName.equals(typeName)) {
      return view instanceof LunarView;
    }
    if (batteryViewName.equals(typeName)) {
      return view instanceof BatteryView;
    }
    if (notificationViewName.equals(typeName)) {
      return view instanceof NotificationView;
    }
    if (portraitLayoutName.equals(typeName)) {
      return view instanceof PortraitLayout;
    }
    return false;
  }

  public static Rect getCustomizeRect(View view) {
    if (view instanceof ICustomizeView) {
      // Views that do not implement ICustomizeView yield null rather than an empty Rect.
      return ((ICustomizeView) view).getCustomizeRect();
    }
    return null;
  }

  public static boolean setToLauncherWallpaper(View view) {
    if (view instanceof PortraitLayout) {
      // Both wallpaper setters return false for anything other than a PortraitLayout, the same
      // result as a failed set.
      return ((PortraitLayout) view).setToLauncherWallpaper();
    }
    return false;
  }

  public static boolean setToLockWallpaper(View view) {
    if (view instanceof PortraitLayout) {
      return ((PortraitLayout) view).setToLockWallpaper();
    }
    return false;
  }

  public static void overlayLayout(Context context, String layoutFolder) {
    OverlayPortraitHelper.overlayLayout(context, layoutFolder);
  }

  public static void portraitPreviewSceneAnimator(final Context context, final boolean show, final long duration, final Interpolator interpolator) {
    AodSceneManager.Companion.getInstance(context).portraitPreviewSceneAnimator(show, duration, interpolator);
  }

  public static int getTextUnicodeLength(String text) {
    return AodTextView.getTextUnicodeLength(text);
  }

  public static boolean isPacManVersion(Context context) {
    return OpUtils.isPacManVersion(context);
  }

  public static void setTemplateMessage(Context context) {
    AodSceneManager.Companion.getInstance(context).setTemplateMessage();
  }

  public static void notifyAodLifeCycleOnDestroy(Context context) {
    // Each lifecycle notifier passes the same context to the dispatcher's observers through the
    // matching callback, so observers receive destroy, resume, pause and back-press events with
    // the caller's context.
    AodLifeCycleDispatcher.getInstance().notifyObserver(observer -> observer.onDestroy(context));
  }

  public static void notifyAodLifeCycleOnResume(Context context) {
    AodLifeCycleDispatcher.getInstance().notifyObserver(observer -> observer.onResume(context));
  }

  public static void notifyAodLifeCycleOnPause(Context context) {
    AodLifeCycleDispatcher.getInstance().notifyObserver(observer -> observer.onPause(context));
  }

  public static void notifyAodLifeCycleOnBackPressed(Context context) {
    AodLifeCycleDispatcher.getInstance().notifyObserver(observer -> observer.onBackPressed(context));
  }

}
