/*
 * Chooses the lock-screen wallpaper image for this element and sizes the element to the screen.
 * parseElement runs the parent parse, pins the element to the top-left corner at (0,0), and asks
 * getTrueWallpaper for a file name relative to the engine's resource directory. If that file
 * exists, setWallpaperInfo reads the image bounds, sets the width and height, loads the image
 * through onStringExpressionChange and passes the bitmap to the host. loadImage fetches bitmapPath
 * through the engine and redraws.
 */
package com.belnevio.engine.lk_view;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;
import ralneRia.file.FileEntry;
import ralneRia.file.FileFilter2;
import ralneRia.image.ImageDecoder2;

public class Wallpaper extends ImageElementView {
	public Wallpaper(ThemeEngine mEngineUtil) {
		super(mEngineUtil);
	}

	/**
	 * Picks the file name in three ways. If a source id is set and src is not empty, the id is
	 * inserted before the extension. Otherwise a non-empty src is used as is. Otherwise the
	 * default wallpaper whose aspect ratio is closest to the screen's is chosen.
	 */
	private String getTrueWallpaper() {
		String wallpaperFile = null;
		if (srcIdAttr != null && !TextUtils.isEmpty(src)) {
			int dotIndex = src.lastIndexOf('.');
			if (dotIndex < 0) dotIndex = src.length();
			// Example: src "bg.jpg" with an id value of 2.7 gives "bg_2.jpg", because the cast
			// truncates. A src with no dot, such as "bg", gives "bg_2".
			wallpaperFile = src.substring(0, dotIndex) + "_"
					+ (int) srcIdAttr.getValue() + src.substring(dotIndex);
		} else {
			if (!TextUtils.isEmpty(src)) {
				wallpaperFile = src;
			}else{
			    // 按屏幕高宽比, 从 default_lock_wallpaper_*_*.jpg 中选择最接近的一张
                FileEntry file = new FileEntry(mEngineUtil.resourceDir);
                // The plain default_lock_wallpaper.jpg is excluded, so only sized variants take
                // part in the comparison. A null result or an empty array leaves resultFile at the
                // plain default.
                FileEntry[] files = file.listFiles(new FileFilter2() {

                    @Override
                    public boolean accept(FileEntry pathname) {
                        String name = pathname.getName();
                        return name.startsWith("default_lock_wallpaper") && !name.equals("default_lock_wallpaper.jpg");
                    }});
                String resultFile = "default_lock_wallpaper.jpg";
                if(files != null && files.length != 0){
                    // The baseline distance is measured against 1920/1080. Example: a 2400x1080
                    // screen has a ratio of 2.222, so min starts at 0.444. A candidate is
                    // therefore chosen only if it is at least as close to the screen ratio as
                    // 16:9.
                    float temp = mEngineUtil.screenHeight / (float) mEngineUtil.screenWidth;
                    //1920 / 1080
                    float min = temp > 1920.0f / 1080.0f ? temp - (1920.0f / 1080.0f) : (1920.0f / 1080.0f) - temp;
                    for (FileEntry f : files) {
                        try{
                            float nameHeight, nameWidth;
                            // Example: "default_lock_wallpaper_2340_1080.jpg" gives 2340/1080 =
                            // 2.167, a distance of 0.056 from 2.222. A name that does not parse,
                            // such as a non-jpg or one missing a part, throws and is skipped.
                            String[] vals = f.getName().replace("default_lock_wallpaper_", "").replace(".jpg", "").split("_");
                            nameHeight = Float.parseFloat(vals[0]);
                            nameWidth = Float.parseFloat(vals[1]);
                            temp = nameHeight/nameWidth;
                            temp = temp > (mEngineUtil.screenHeight / (float) mEngineUtil.screenWidth) ? temp - (mEngineUtil.screenHeight / (float) mEngineUtil.screenWidth) : (mEngineUtil.screenHeight / (float) mEngineUtil.screenWidth) - temp;
                            // Because the test is <=, a later file in the listing wins a tie.
                            if(temp <= min ){
                                min = temp;
                                try{
                                    resultFile = f.getName();
                                }catch(Exception e){}
                            }                                    
                        }catch(Exception e){
                        
                        }                        
                    }
                } 
                wallpaperFile = resultFile;
            }
		}
		return wallpaperFile;
	}

	private void setWallpaperInfo(String filePath) {
		try {
			// 取得宽高, 填充父节点
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			mOptions.inJustDecodeBounds = true;
			// The options are bounds-only, so outHeight can be read below without keeping a full
			// bitmap.
			ImageDecoder2.decodeBounds(this.mEngineUtil.resourceDir + filePath, mOptions);
			width.setValue(this.mEngineUtil.screenWidth);
			// 如果是预览模式则不裁剪了，直接显示即可
			if (this.mEngineUtil.isPreviewMode() || this.mEngineUtil.isEditMode()) {
				height.setValue(this.mEngineUtil.screenHeight);
				this.onStringExpressionChange(filePath);
				this.mEngineUtil.host.setWallpaperInfo(imageSource.getBitmap());
			} else {
				// An image taller than the screen is center-cropped. Its height becomes the
				// "#view_height" expression, with the screen height as its default, and this
				// element listens for its changes.
				if (mOptions.outHeight > this.mEngineUtil.screenHeight) {
					setScaleType("centerCrop");
					// The previous height expression is released before being replaced.
					height.release();
					height = new  ExpressionValue(mEngineUtil, "height", "#view_height", this.mEngineUtil.screenHeight, null, true);
					height.addListener(this);
				} else {
					height.setValue(this.mEngineUtil.screenHeight);
				}
				// 高度为 853 时按 854 处理
				if(height.getValue() == 853f){
					height.setValue(854f);
				}
				this.onStringExpressionChange(filePath);
				this.mEngineUtil.host.setWallpaperInfo(imageSource.getBitmap());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean loadImage() {
		boolean value = false;
		try {
			// A failed load is swallowed and reported as false. True is returned only after the
			// redraw is requested.
			imageSource = mEngineUtil.loadBitmap(bitmapPath, this, 4);
			invalidate();
			value = true;
		} catch (Exception e) {
		}
		return value;
	}

	@Override
	public void onStringExpressionChange(String value) {
		super.onStringExpressionChange(value);
		mEngineUtil.logDebug("Wallpaper",
				TextBuilder.start("onStringExpressionChange value=", value, " filePath=").append(bitmapPath).toString());
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String ns)
			throws Throwable {

		boolean res = super.parseElement(parser, ns);

		align = "left";// 左对齐
		alignV = "top";// 顶部对齐
		// Existing x and y expressions are released before fixed zero positions replace them.
		if (x != null) x.release();
		x = new ExpressionValue(mEngineUtil, "x", "0", 0f, this, true);
		if (y != null) y.release();
		y = new ExpressionValue(mEngineUtil, "y", "0", 0f, this, true);
		if (mEngineUtil.isEditMode()) {
			resetBackgroundLayout();
		}

		String bitmapFile = "";
		if (res) {// 设置展示图
			bitmapFile = getTrueWallpaper();
			mEngineUtil.logInfo("Wallpaper", "wallpaper file="+bitmapFile);
			FileEntry f =new FileEntry( PathHelper.join(new StringBuilder(), mEngineUtil.resourceDir, bitmapFile)); 
			boolean found = true;
			// A missing file is only logged. res is still returned, but no size or bitmap is set.
			if(!f.exists()){
                found = false;
                mEngineUtil.logInfo("Wallpaper", TextBuilder.begin("wallpaper file not exists, path").append(f.file != null ? f.file.getAbsolutePath() : null).toString());
            }			
			if(found){				
				setWallpaperInfo(bitmapFile);
			}			
		}

		return res;
	}
}
