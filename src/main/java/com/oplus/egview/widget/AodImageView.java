/*
 * Shows one image on the always-on display, choosing its source from a name: a file in the view
 * bean's folder or custom folder, then an Android resource, then an assets file. Decoded files and
 * assets are rescaled by screen density against a 640 dpi design, or against 480 dpi when restore
 * size is set, and that factor is kept in mScale. setImageName decodes into mBitmap, clears the
 * cached mImageSize and requests layout. onMeasure then sizes the view from the image unless both
 * specs are exact, and onDraw stretches the bitmap into the padded content area, decoding by name
 * again whenever mBitmap is null.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.oplus.aodimpl.utils.CommonUtils;
import com.oplus.egview.attribute.AttributeView;
import com.oplus.egview.listener.OnImageInterface;
import com.oplus.egview.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;
import ralneRia.text.ConcatBuilder;
import ralneRia.animation.FileChecker;

/**
 * 用于AOD显示图片的自定义View类
 */
public class AodImageView extends AttributeView implements OnImageInterface, ICustomizeView {
    /**
     * 向左水平旋转(相对canvas坐标系而言)
     */
    protected static final int ROTATION_0 = 0;

    /**
     * 向上水平旋转(相对canvas坐标系而言)
     */
    protected static final int ROTATION_90 = 90;

    /**
     * GIF图片的后缀
     */
    protected static final String GIF_SUFFIX = ".gif";

    /**
     * PNG图片的后缀
     */
    protected static final String PNG_SUFFIX = ".png";

    /**
     * JPG图片的后缀
     */
    protected static final String JPG_SUFFIX = ".jpg";
    /**
     * JPEG图片的后缀
     */
    protected static final String JPEG_SUFFIX = ".jpeg";

    /**
     * 本类用于日志输出使用的类标签
     */
    protected static final String TAG = "AodImageView";

    /**
     * 表示无数值，数值为-1
     */
    protected static final int CONSTANT_M_1 = -1;

    /**
     * AOD支持的所有图片格式的Suffix
     */
    private static final String[] SUPPORT_PIC_TYPES = {
            PNG_SUFFIX, JPG_SUFFIX, JPEG_SUFFIX, GIF_SUFFIX
    };
    /**
     * 设计密度 640dpi
     */
    private static final int DESIGN_DENSITY = 640;
    /**
     * 还原尺寸时使用的设计密度 480dpi
     */
    private static final int DESIGN_DENSITY_MIN = 480;
    /**
     * 用于保存图像尺寸
     */
    protected Point mImageSize = new Point();

    /**
     * 用于保存临时像素点
     */
    protected Point mTmpPoint = new Point();

    /**
     * 用于保存图像的Rect，以便于重复使用
     */
    protected Rect mRectSrc = new Rect();

    /**
     * 用于保存图像的Dest，以便于重复使用
     */
    protected Rect mRectDst = new Rect();

    /**
     * 用于画布上的图像的画笔类
     */
    protected Paint mPaintImage;

    /**
     * 边缘模糊值
     */
    protected float mBlurSize;

    /**
     * 圆角的半径值
     */
    protected float mRoundRadius;

    /**
     * 当前图片的位图对象
     */
    protected Bitmap mBitmap = null;

    /**
     * 图片名称
     */
    protected String mImageFileName;

    /**
     * 以屏幕真实物理尺寸显示，是在原先基础上自动做了适配处理,
     * 默认false
     */
    protected boolean mIsRestoreSize = false;

    /**
     * 图片按屏幕密度缩放的比例
     */
    private float mScale = 1.0f;
    private BitmapFactory.Options mOptions = new BitmapFactory.Options();

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AodImageView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   参数集
     */
    public AodImageView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle, so all three constructors end in the same super call followed by
        // init.
        this(context, attrs, CONSTANT_M_1);
    }

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param attrs    参数集
     * @param defStyle 默认样式
     */
    public AodImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Creates the anti-aliased paint that onDraw uses for every bitmap.
        init();
    }

    /**
     * Returns null for a null or recycled input. Otherwise it scales both sides by densityDpi over
     * the design density and truncates to int. For example, at 480 dpi a 400x200 image becomes
     * 0.75 times its size, 300x150, while with mIsRestoreSize set the factor is 480/480 = 1.0 and
     * the size is unchanged. mScale is left holding the last factor used.
     */
    private Bitmap createAdapter2kBitmap(Bitmap tmpBitmap) {
        if (tmpBitmap == null || tmpBitmap.isRecycled()) {
            return null;
        }
        if (mIsRestoreSize) {
            mScale = getResources().getDisplayMetrics().densityDpi / (float) DESIGN_DENSITY_MIN;
        } else {
            mScale = getResources().getDisplayMetrics().densityDpi / (float) DESIGN_DENSITY;
        }
        return Bitmap.createScaledBitmap(tmpBitmap, (int) (mScale * tmpBitmap.getWidth()), (int) (mScale * tmpBitmap.getHeight()), true);
    }

    /**
     * 获取指定图片
     *
     * @param parentPath 图片加载的本地路径
     * @param fileName   图片名称
     * @return 图片路径
     */
    private String getSupportImageFile(String parentPath, String fileName) {
        // Suffixes are tried in the order png, jpg, jpeg, gif. For each one, the view folder is
        // checked first and then the custom folder. For "clock" the order is folder/clock.png,
        // custom/clock.png, folder/clock.jpg, and so on. If the name already contains the suffix,
        // the path is used unchanged instead of having the suffix appended, so "clock.gif" first
        // tries "clock.gif.png" and only matches as-is on the gif pass.
        String realPath = ConcatBuilder.concat(parentPath, fileName);
        for (String suffix : SUPPORT_PIC_TYPES) {
            String imageFile = ConcatBuilder.concat(realPath, suffix);
            if (!TextUtils.isEmpty(realPath)) {
                if (realPath.contains(suffix)) {
                    imageFile = realPath;
                }
            }
            if (FileChecker.exists(imageFile)) {
                return imageFile;
            }
            // The custom folder is only tried when a view bean exists and names a non-empty custom
            // folder; otherwise the next suffix is tried.
            if (mViewBean == null || TextUtils.isEmpty(mViewBean.getCustomFolder())) {
                continue;
            }
            String customizePath = PathHelper.append(
                    new StringBuilder().append(mViewBean.getCustomFolder()), File.separator, fileName);
            String customizeImageFile = ConcatBuilder.concat(customizePath, suffix);
            if (!TextUtils.isEmpty(customizePath) && customizePath.contains(suffix)) {
                customizeImageFile = customizePath;
            }
            if (FileChecker.exists(customizeImageFile)) {
                return customizeImageFile;
            }
        }
        // systemui 路径下退回使用缩略图
        if (parentPath.contains("com.android.systemui")) {
            // Reached only after every suffix has missed in both folders. A thumbnail.png inside
            // parentPath is accepted as a last resort, but only for paths containing the systemui
            // package name.
            File file = new File(PathHelper.append(TextBuilder.of(parentPath), File.separator, "thumbnail.png"));
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * 实例化相关对象
     */
    private void init() {
        // 初始化mPaint
        mPaintImage = new Paint();
        mPaintImage.setAntiAlias(true);
    }

    /**
     * Applies the same suffix rule as the file search, but to the app's assets. AssetManager.open
     * throws when an entry is missing, so each miss is logged and the next suffix is tried. The
     * first entry that opens ends the search, even if decoding it yields null, and the finally
     * block closes the stream after that return.
     */
    private Bitmap tryDecodeAssetsFile(String fileName) {
        for (String type : SUPPORT_PIC_TYPES) {
            InputStream inputStream = null;
            String imageFileName = ConcatBuilder.concat(fileName, type);
            if (!TextUtils.isEmpty(fileName) && fileName.contains(type)) {
                imageFileName = fileName;
            }
            try {
                inputStream = getResources().getAssets().open(imageFileName);
                if (inputStream != null) {
                    return createAdapter2kBitmap(BitmapFactory.decodeStream(inputStream));
                }
            } catch (IOException e) {
                LogUtil.warning("Engine", TAG, "getBitmap from assets exception, message:" + e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogUtil.warning("Engine", TAG, "getBitmap from assets close exception, message"
                                + e);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void clear() {
        // After clear, onDraw finds mBitmap null and decodes by name on each draw, because it does
        // not store the result.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * 根据图片名获取bitmap
     *
     * @param fileName 图片名
     * @return 图片位图对象
     */
    protected Bitmap getBitmap(String fileName) {
        // 获取图片所在的父目录路径
        String parentPath = getImageFileParentPath();
        // Sources are tried in a fixed order: a file on disk, then a resource id greater than 0,
        // then assets. Bitmaps from files and assets pass through createAdapter2kBitmap, while the
        // resource branch returns decodeResource's bitmap without the mScale rescale.
        File fileResult = getImageFile(parentPath, fileName);
        // 如果文件不存在，则从资源或assets中加载
        LogUtil.normal("Engine", TAG, "getBitmap, file:" + fileResult);
        if (fileResult == null) {
            int resId = getImageResourceId(fileName);
            if (resId <= 0) {
                return tryDecodeAssetsFile(fileName);
            }
            return BitmapFactory.decodeResource(getResources(), resId);
        } else {
            // 按屏幕密度缩放
            return createAdapter2kBitmap(BitmapFactory.decodeFile(fileResult.getAbsolutePath()));
        }
    }

    /**
     * 根据图片名获取bitmap尺寸
     *
     * @param fileName 图片名
     * @return 图片位图对象缩放后的宽高
     */
    protected int[] getBitmapInitSize(String fileName) {
        // Only the bounds are decoded, so no pixel memory is allocated, and outWidth and outHeight
        // are scaled by the same factor as createAdapter2kBitmap: a 400x200 file at 480 dpi gives
        // {300, 150}. It returns {0, 0} whenever no disk file is found, even if a resource or
        // asset of that name exists.
        String parentPath = getImageFileParentPath();
        File fileResult = getImageFile(parentPath, fileName);
        // 如果文件不存在，则返回0尺寸
        LogUtil.normal("Engine", TAG, "getBitmapInitSize, file:" + fileResult);
        if (fileResult != null) {
            if (mIsRestoreSize) {
                mScale = getResources().getDisplayMetrics().densityDpi / (float) DESIGN_DENSITY_MIN;
            } else {
                mScale = getResources().getDisplayMetrics().densityDpi / (float) DESIGN_DENSITY;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileResult.getAbsolutePath(), options);
            int[] size = new int[2];
            size[0] = (int) (options.outWidth * mScale);
            size[1] = (int) (options.outHeight * mScale);
            return size;
        } else {
            return new int[]{0, 0};
        }
    }

    /**
     * 获取自定义图片所在的父目录路径
     *
     * @return 路径
     */
    protected String getCustomImageFileParentPath() {
        // The trailing separator lets a file name be appended directly; without a view bean the
        // result is an empty string.
        if (mViewBean == null) {
            return ("");
        }
        StringBuilder parentPath = new StringBuilder().append(mViewBean.getCustomFolder());
        parentPath.append(File.separator);
        return parentPath.toString();
    }

    @Override
    public Rect getCustomizeRect() {
        // Returns null when customization is unsupported; otherwise the rect is the view's visible
        // area in global screen coordinates.
        if (!getSupportCustomize()) {
            return null;
        }
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        Log.i(TAG, TextBuilder.of("getCustomizeRect:").append(rect.width()).append("--").append(rect.
                height()).toString());
        return rect;
    }

    /**
     * 获取目标区域的Rect对象
     *
     * @return Rect对象
     */
    protected Rect getDst() {
        // The destination is the padded content box, so the bitmap is stretched to fill it
        // whatever its aspect ratio. For example, a 300x150 view with padding 10 on every side
        // gives (10, 10, 290, 140).
        mRectDst.left = getPaddingLeft();
        mRectDst.top = getPaddingTop();
        mRectDst.right = getMeasuredWidth() - getPaddingRight();
        mRectDst.bottom = getMeasuredHeight() - getPaddingBottom();
        return mRectDst;
    }

    /**
     * 获取指定图片
     *
     * @param parentPath 图片加载的本地路径
     * @param fileName   图片名称
     * @return 图片文件
     */
    protected File getImageFile(String parentPath, String fileName) {
        // Converts the search result into a File, giving null when none of the candidates was
        // found.
        String imageFile = getSupportImageFile(parentPath, fileName);
        return TextUtils.isEmpty(imageFile) ? null : new File(imageFile);
    }

    /**
     * 获取图片名称
     *
     * @return 图片名称
     */
    public String getImageFileName() {
        return mImageFileName;
    }

    /**
     * 获取图片所在的父目录路径
     *
     * @return 路径
     */
    protected String getImageFileParentPath() {
        // Same as the custom variant but built from getFolder; an empty string here makes fileName
        // resolve relative to the working path.
        if (mViewBean == null) {
            return ("");
        }
        StringBuilder parentPath = new StringBuilder().append(mViewBean.getFolder());
        parentPath.append(File.separator);
        return parentPath.toString();
    }

    /**
     * 根据图片名称获取图片资源Id
     *
     * @param fileName 图片名称
     * @return 图片资源
     */
    protected int getImageResourceId(String fileName) {
        // -1 stays the result if the lookup throws, and since getBitmap treats any id of 0 or less
        // as missing, it then falls through to assets.
        int resId = CONSTANT_M_1;
        try {
            resId = CommonUtils.getImageResourceId(mContext, fileName);
        } catch (Exception e) {
            Log.i(TAG, TextBuilder.of("setImageResourceId()-->Exception:").
                    append(e.toString()).toString());
        }
        return resId;
    }

    /**
     * 获取图片区域的Rect对象
     *
     * @param bitmap 被显示的bitmap对象
     * @return Rect对象
     */
    protected Rect getSrc(Bitmap bitmap) {
        // The whole bitmap is the source. The same Rect instance is rewritten and returned on
        // every call, so callers must not keep it.
        mRectSrc.left = 0;
        mRectSrc.top = 0;
        mRectSrc.right = bitmap.getWidth();
        mRectSrc.bottom = bitmap.getHeight();
        return mRectSrc;
    }

    @Override
    public boolean hasCustomizeChange() {
        return getSupportCustomize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reads the field once into a local so the null check and the draw use the same reference.
        Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            bitmap = getBitmap(mImageFileName);
        }
        if (bitmap != null) {
            Rect rectScr = getSrc(bitmap);
            canvas.drawBitmap(bitmap, rectScr, getDst(), mPaintImage);
        }
    }

    /**
     * When both specs are EXACTLY, the parent's sizes are taken and the image is never examined.
     * Otherwise each dimension in EXACTLY mode uses the parent size, and the other gets padding
     * plus image size: a 300x150 image with padding 10 on each side measures 320 wide if the width
     * is not exact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取容器传递的宽和高
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // 获取宽高的测量模式
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // Exactly size以容器传递的数值为准
        if (widthSpecMode == View.MeasureSpec.EXACTLY
                && heightSpecMode == View.MeasureSpec.EXACTLY) {
            setMeasuredDimension(parentWidth, parentHeight);
        } else {// 非EXACTLY时以图片的实际尺寸为测量尺寸
            // 预计算图片尺寸
            if (mImageSize.x == 0 || mImageSize.y == 0) {
                // A zero size means not yet computed, so an image that cannot be found is looked
                // up again on every measure. After this assignment mImageSize is the same object
                // as mTmpPoint.
                mImageSize = preCalculateImageSize(mImageFileName);
            }
            // 获取图片计算过的尺寸
            int bitmapWidth = mImageSize.x;
            int bitmapHeight = mImageSize.y;
            // 累加计算的宽度
            int mWidth = getPaddingLeft() + getPaddingRight() + bitmapWidth;
            // 累加计算的高度
            int mHeight = getPaddingTop() + getPaddingBottom() + bitmapHeight;

            // 以容器传递的尺寸和计算的尺寸为准
            int measuredWidth = widthSpecMode == View.MeasureSpec.EXACTLY ? parentWidth : mWidth;
            int measuredHeight = heightSpecMode == View.MeasureSpec.EXACTLY ? parentHeight : mHeight;

            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * 用于预计算图片的尺寸，子类可重写，
     * 默认以图片位图的尺寸为准
     *
     * @param parentName 图片名称
     * @return 图片的宽高
     */
    protected Point preCalculateImageSize(String parentName) {
        // Decodes the full bitmap through getBitmap just to read its dimensions, and returns the
        // shared mTmpPoint rather than a new Point.
        mTmpPoint.set(0, 0);
        Bitmap bmp = getBitmap(parentName);
        if (bmp != null) {
            mTmpPoint.set(bmp.getWidth(), bmp.getHeight());
        }
        return mTmpPoint;
    }

    @Override
    public void setDirection(int orientation, boolean needAnimation, boolean isAnimationStart) {
        // Orientation value 2 rotates the view by 90 degrees; every other value resets the
        // rotation to 0.
        if (orientation == 2) {
            setRotation(ROTATION_90);
        } else {
            setRotation(ROTATION_0);
        }
    }

    @Override
    public void setEdgeBlur(float blurSize) {
        mBlurSize = blurSize;
    }

    /**
     * 设置bitmap
     *
     * @param bitmap 给定bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        // The name is cleared so the view is tied to the given bitmap, but this neither resets
        // mImageSize nor calls requestLayout or invalidate.
        mImageFileName = "";
        mBitmap = bitmap;
    }

    @Override
    public void setImageName(String imageName) {
        mImageFileName = imageName;
        // Loads eagerly and replaces mBitmap without recycling the previous one. The cached size
        // is cleared so that the next measure takes the new image's size.
        mBitmap = getBitmap(mImageFileName);
        mImageSize.set(0, 0);
        // Layout runs onMeasure with the cleared size, so preCalculateImageSize decodes the same
        // name a second time.
        requestLayout();
        invalidate();
    }

    /**
     * @param isRestoreSize 是否以480密度显示
     */
    protected void setIsRestoreSize(boolean isRestoreSize) {
        // Only changes the factor used by later decodes; a bitmap already held in mBitmap keeps
        // its size. At 480 dpi the factor becomes 1.0 instead of 0.75.
        mIsRestoreSize = isRestoreSize;
    }

    @Override
    public void setRoundRadius(float radius) {
        mRoundRadius = radius;
    }

}
