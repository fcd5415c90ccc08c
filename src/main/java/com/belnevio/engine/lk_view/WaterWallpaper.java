/*
 * A water-ripple element used as a wallpaper, which fits its bitmap to the element's size and
 * picks a default image when no source is given. parseElement runs the ripple parse, then sets
 * width and height expressions that default to the screen size. It resolves the image name, trying
 * default_lock_wallpaper.jpg and then background.jpg when none is given, and passes the result to
 * onStringExpressionChange. loadImage converts the scaleType string to an ImageView.ScaleType,
 * lets BitmapUtils.centerCrop size the bitmap to the width and height values, and wraps any new
 * bitmap in WallpaperBitmap.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.util.PathHelper;
import ralneRia.util2.BitmapUtils;
import ralneRia.file.FileEntry;

/**
 * 带水波效果的壁纸控件.
 */
public class WaterWallpaper extends WaterImageElementView {

    
    /**
     * Lets a plain Bitmap, such as a resized copy, be stored in imageSource wherever a
     * WidgetBitmap is expected. Each method delegates to the wrapped bitmap.
     */
    private static class WallpaperBitmap implements WidgetBitmap{
        private final Bitmap bitmap;
        WallpaperBitmap(Bitmap bitmap){
            this.bitmap = bitmap;
        }
        
        @Override
        public void recycle() {
            bitmap.recycle();
        }
        
        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }
        
        @Override
        public int getHeight() {
            return bitmap.getHeight();
        }
        
        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }
    }
    
    public WaterWallpaper(ThemeEngine mEngineUtil) {
        super(mEngineUtil);
    }

    @Override
    protected boolean loadImage() {
        boolean value = false;
        try {
            WidgetBitmap _bitmap = mEngineUtil.loadBitmap(bitmapPath, this, -1);
            if(_bitmap != null && _bitmap.getBitmap() != null){
                // The target size comes from the width and height expressions set in parseElement.
                int targetWidth = (int) getWidthValue();
                int targetHeight = (int) getHeightValue();
                ImageView.ScaleType scaleType;
                    if ("fill".equals(this.scaleType) || "fitXY".equals(this.scaleType)) {
                        scaleType = ImageView.ScaleType.FIT_XY;
                    } else if ("center".equals(this.scaleType)) {
                        scaleType = ImageView.ScaleType.CENTER;
                    } else if ("fitCenter".equals(this.scaleType)) {
                        scaleType = ImageView.ScaleType.FIT_CENTER;
                    } else {//默认就是cropCenter
                        // Any other string, including a missing scaleType, maps to CENTER_CROP.
                        scaleType = ImageView.ScaleType.CENTER_CROP;
                    }
                Bitmap bitmap = BitmapUtils.centerCrop(scaleType, _bitmap.getBitmap(), targetWidth, targetHeight);
                // A wrapper is made only when centerCrop returned a different bitmap. When it
                // returns null or the same instance, the loader's own WidgetBitmap is kept.
                if(bitmap!=null && bitmap != _bitmap.getBitmap()){
                    imageSource =  new WallpaperBitmap(bitmap);
                }else{
                    imageSource =  _bitmap;
                }
            }else{
                // A null result, or a wrapper with no bitmap, is still stored as is.
                imageSource = _bitmap;
            }
            invalidate();
            value = true;
        } catch (Exception e) {
        }
        return value;
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String ns) throws Throwable {
        boolean res = super.parseElement(parser, ns);
        // Size lookup order is "w", then "width", then a view-size expression. The screen width or
        // height is given as the expression's default.
        String widthStr = parser.getAttributeValue(null, "w");
        if (widthStr == null) {
            widthStr = parser.getAttributeValue(null, "width");
        }
        if (widthStr == null) {
            widthStr = "#view_width";
        }
        
        float v = mEngineUtil.screenWidth;
        width = new ExpressionValue(mEngineUtil, "width", widthStr,
                v, this, true);
        
        String heightStr = parser.getAttributeValue(null, "h");
        if (heightStr == null) {
            heightStr = parser.getAttributeValue(null, "height");
        }
        if (heightStr == null) {
            heightStr = "#view_height";
        }
        v = mEngineUtil.screenHeight;
        height = new ExpressionValue(mEngineUtil, "height",
                heightStr, v, this, true);
        
        if (res) {
          // 设置展示图
          String bitmapFile;
          bitmapFile = parser.getAttributeValue(null, "src");
          if(bitmapFile != null && !bitmapFile.isEmpty() && bitmapFile.charAt(0) == '@'){
              bitmapFile = mEngineUtil.variableManager.getStringValue(src.substring(1));// @ 开头的值需要通过资源解析
          }
          
          // When neither default file exists, bitmapFile stays empty or null and is still passed
          // on below.
          if(TextUtils.isEmpty(bitmapFile)){
              // 未指定图片时依次尝试默认壁纸和背景图
              boolean found = false;
              FileEntry _file;
              _file = new FileEntry(PathHelper.join(new StringBuilder(), mEngineUtil.resourceDir, "default_lock_wallpaper.jpg"));
              if(_file.exists()){
                  found = true;
                  bitmapFile = "default_lock_wallpaper.jpg";
              }
              if(!found){
                  _file = new FileEntry(PathHelper.join(new StringBuilder(), mEngineUtil.resourceDir, "background.jpg"));
                  if(_file.exists()){
                      found = true;
                    bitmapFile = "background.jpg";
                  }
              }
          }
          onStringExpressionChange(bitmapFile);
        }

        return res;
    }

}
