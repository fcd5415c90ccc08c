/*
 * Shows a background image and an optional foreground image in two stacked PhotoViews, driven by
 * engine expressions. parseElement reads the attributes and wires the listeners. Path expressions
 * load WidgetBitmaps, the depth expression creates and shows the foreground view, and each pan or
 * zoom of the background is copied to the foreground and reported as a JSON array. A saved matrix
 * is read from inputData and reapplied when the matrix variable or the screen scale changes.
 * onDraw turns loaded drawables into bitmaps lazily, so setting a bitmap field to null makes the
 * next draw apply it again.
 */
package com.belnevio.gesture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevio.engine.entrance.EntranceVariableListener;
import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.PreviewInputElementView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.gesture.MatrixChangeListener;
import ralneRia.logging.ErrorLog;
import ralneRia.provider.VariableChangeListener;
import ralneRia.element.TouchTarget;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;
import ralneRia.util2.XferModeUtils;

public class GestureImageElement extends ElementView implements TouchTarget {
    private String foregroundXfermode;
    /**
     * True only while depth evaluates to exactly 1 and foregroundOutRect is not 1.
     */
    private boolean depthVisible;
    private List<PreviewInputElementView> previewViews;
    /**
     * Stored flag from index 9 of the saved matrix array. A value of 1 hides the foreground and
     * blocks foreground path updates, -1 forces it visible, and edit mode sets it to 0.
     */
    private int foregroundOutRect;
    /**
     * Left, top, right and bottom from the focusMargin attribute; null when the attribute is
     * absent or has fewer than four parts.
     */
    private RectF focusMargin;
    /**
     * True when the foreground expression yields NULL in any letter case.
     */
    private boolean foregroundDisabled;
    private String scaleType;
    private String backgroundXfermode;
    private MatrixChangeListener matrixChangeListener;
    /**
     * Makes the background zoomable and is the only state in which fillMatrixData writes anything.
     */
    private final boolean editMode;
    /**
     * Built from name and .matrix in parseElement; used as the inputData key, the variable name
     * and the key reported to the listener.
     */
    private String matrixKey;
    private StringExpression foregroundExpression;
    private PhotoView foregroundView;
    private  final PhotoView backgroundView;
    private String backgroundPath;
    private String foregroundPath;
    private String backgroundMask;
    private String foregroundMask;
    /**
     * Last matrix taken from saved data or from the background view; it is set to identity when
     * the background image changes.
     */
    private Matrix initMatrix;
    private WidgetBitmap backgroundDrawable;
    private WidgetBitmap foregroundDrawable;
    private WidgetBitmap backgroundMaskDrawable;
    private WidgetBitmap foregroundMaskDrawable;
    private ThemeEngine engine;
    /**
     * A null field means onDraw has to fetch that bitmap again from its drawable.
     */
    private Bitmap backgroundMaskBitmap, backgroundBitmap, foregroundMaskBitmap, foregroundBitmap;
    private String name;


    /**
     * Only the background view is created here. The foreground view is added later when needed,
     * and because it is added second it draws above the background.
     */
    public GestureImageElement(ThemeEngine themeEngine, MatrixChangeListener listener, List<PreviewInputElementView> elementViews, boolean editMode) {
        super(themeEngine);
        this.foregroundOutRect = 0;
        this.focusMargin = null;
        this.foregroundDisabled = false;
        this.engine = themeEngine;
        this.editMode = editMode;
        this.previewViews = elementViews;
        this.matrixChangeListener = listener;
        this.backgroundView = new PhotoView(this.mContext);
        this.addView(this.backgroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The foreground never zooms on its own; it follows the background through checkMatrixBounds.
     * It uses focusMargin and scaleType, so it must run after parseElement has read them.
     */
    private void addForegroundView() {
        this.foregroundView = new PhotoView(this.mContext);
        this.addView(this.foregroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.foregroundView.setZoomable(false);
        this.foregroundView.setFocusContentMarginPercent(this.focusMargin);

        this.foregroundView.setScaleType(this.getScaleTypeByString());
    }

    /**
     * Setting foregroundBitmap to null makes the next onDraw apply the new image. The mask is
     * loaded again from the foregroundMask attribute on each call.
     */
    private void decodeForegroundBitmap(String path) {
        this.engine.logDebug("GestureImage", TextBuilder.start("decodeForegroundBitmap path = ").append(this.engine.resourceDir).append(path).toString());
        try {
            this.foregroundDrawable = this.engine.loadWidgetBitmap(path, this, this.getForceLoad());
            this.foregroundBitmap = null;
            this.foregroundMaskDrawable = this.engine.loadWidgetBitmap(this.foregroundMask, this, this.getForceLoad());
        } catch (Exception ex) {
            ErrorLog.logError(ex, TextBuilder.start("decodeForegroundBitmap error "), "Engine", "GestureImage");
        }
    }
    /**
     * Produces eleven values: the nine matrix entries, a foreground state (1 zoomable, -1 not
     * zoomable, 0 when there is no foreground view) and the engine scale at write time.
     * updateInitMatrix reads indexes 9 and 10 back.
     */
    private JSONArray toMatrixArray(Matrix matrix) {
        float[] matrixValues = new float[11];
        matrix.getValues(matrixValues);
        JSONArray array = new JSONArray();
        try {
            array.put(matrixValues[0]);
            array.put(matrixValues[1]);
            array.put(matrixValues[2]);
            array.put(matrixValues[3]);
            array.put(matrixValues[4]);
            array.put(matrixValues[5]);
            array.put(matrixValues[6]);
            array.put(matrixValues[7]);
            array.put(matrixValues[8]);
            if (this.foregroundView != null) {
                array.put(this.foregroundView.isZoomable() ? 1.0 : -1.0);
            }
            else {
                array.put(0);
            }
            array.put(this.engine.scale);
        }
        catch (Exception e) {
            this.engine.logError("GestureImage", this.name + " getSuppMatrixData e:" + e.getMessage());
        }
        return array;
    }

    /**
     * Needs at least ten entries under matrixKey in inputData. Translation entries 2 and 5 are
     * scaled by current scale divided by saved scale. For example, saved scale 2, current scale 3
     * and tx 100 give 150. A missing, non-numeric or zero saved scale keeps the factor at 1.
     */
    private void updateInitMatrix() {
        Pair<Matrix, Integer> matrixPair = null;
        if (this.engine != null&& this.engine.inputData != null) {
            try {
                Object value = this.engine.inputData.opt(this.matrixKey);
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray)value;
                    if (array.length() >= 10) {
                        double outRectValue = array.optDouble(9);
                        int foregroundOutRect = 0;
                        if (!Double.isNaN(outRectValue)) {
                            // A non-numeric flag leaves 0.
                            foregroundOutRect = (int)outRectValue;
                        }
                        double savedScaleValue = array.optDouble(10);
                        float scaleOffset = 1.0f;
                        if (!Double.isNaN(savedScaleValue) && savedScaleValue != 0) {
                            scaleOffset = this.engine.scale / (float)savedScaleValue;
                        }
                        float[] matrixValues = {(float)array.optDouble(0), (float)array.optDouble(1), (float)array.optDouble(2) * scaleOffset, (float)array.optDouble(3), (float)array.optDouble(4), (float)array.optDouble(5) * scaleOffset, (float)array.optDouble(6), (float)array.optDouble(7), (float)array.optDouble(8)};
                        Matrix matrix = new Matrix();
                        matrix.setValues(matrixValues);
                        this.engine.logDebug("GestureImage", this.name + " getInitMatrix :" + matrix + " foregroundOutRect=" + foregroundOutRect + " savedScale=" + savedScaleValue + " curScale=" + this.engine.scale + " scaleOffset=" + scaleOffset);
                        matrixPair = new Pair<>(matrix, foregroundOutRect);
                    }
                }
            }
            catch (Exception e) {
                this.engine.logError("GestureImage", this.name + " getInitMatrix error:" + e.getMessage());
            }
        }
        if (matrixPair == null) {
            this.engine.logDebug("GestureImage", this.name + " getInitMatrix return null");
        }
        if (matrixPair != null) {
            this.initMatrix = matrixPair.first;
            // In edit mode the stored flag becomes 0, so neither the hide rule nor the
            // force-visible rule applies while editing.
            if (!"1".equals(this.engine.variableManager.getStringValue("sys_edit_mode"))) {
                this.foregroundOutRect = matrixPair.second;
            }
            else {
                this.foregroundOutRect = 0;
            }
        }
        else {
            // If there is no usable saved data, both the matrix and the flag are cleared.
            this.initMatrix = null;
            this.foregroundOutRect = 0;
        }
    }
    /**
     * 0 is View.VISIBLE and 4 is View.INVISIBLE. Example: depth shown, not disabled, flag 0 and a
     * foreground that is not zoomable gives VISIBLE; flag 1 gives INVISIBLE.
     */
    private void updateForegroundVisibility() {
        if (this.foregroundView == null) {
            return;
        }
        int visibility;
        if (!this.depthVisible || this.foregroundDisabled) {
            visibility = 4;
        }
        else if (this.foregroundOutRect == -1.0F || (this.foregroundOutRect != 1.0F && !this.foregroundView.isZoomable())) {
            visibility = 0;
        }
        else {
            visibility = 4;
        }

        this.foregroundView.setVisibility(visibility);
    }


    /**
     * Order matters. scaleType and focusMargin are read before the background view uses them, and
     * matrixKey is built before any listener refers to it. updateInitMatrix runs before the
     * foreground and depth listeners are created, so foregroundOutRect is already set for them.
     */
    @Override
    protected boolean parseElement(XmlPullParser parser, String tagName) throws Throwable {
        this.parseBaseElement(parser);
        this.backgroundView.setZoomable(this.editMode);
        this.name = parser.getAttributeValue(null, "name");
        this.backgroundXfermode = parser.getAttributeValue("", "backgroundXfermode");
        this.foregroundXfermode = parser.getAttributeValue("", "foregroundXfermode");
        this.backgroundMask = parser.getAttributeValue("", "backgroundMask");
        this.foregroundMask = parser.getAttributeValue("", "foregroundMask");
        this.scaleType = parser.getAttributeValue("", "scaleType");
        final String focusMarginStr = parser.getAttributeValue("", "focusMargin");
        this.focusMargin = null;
        // Needs a comma and at least four parts; extra parts are ignored, and each part is parsed
        // with 0 given as the fallback.
        if (!TextUtils.isEmpty(focusMarginStr) && focusMarginStr.contains(",")) {
            final String[] split = focusMarginStr.split(",");
            if (split.length > 3) {
                this.focusMargin = new RectF(com.garberex.appcompat.cardlist.SharedHelpers.parseFloat(split[0].trim(), 0.0f), com.garberex.appcompat.cardlist.SharedHelpers.parseFloat(split[1].trim(), 0.0f), com.garberex.appcompat.cardlist.SharedHelpers.parseFloat(split[2].trim(), 0.0f), com.garberex.appcompat.cardlist.SharedHelpers.parseFloat(split[3].trim(), 0.0f));
            }
        }
        this.backgroundView.setFocusContentMarginPercent(this.focusMargin);
        this.backgroundView.setScaleType(this.getScaleTypeByString());
        this.matrixKey = PathHelper.join(new StringBuilder(), this.name, ".matrix");
        // The background expression object is not kept; only its listener forwards changes to
        // onBackgroundExpressionChange.
        new StringExpression(this.engine, parser.getAttributeValue("", "background"), new StringExpression.Listener() {
            @Override
            public void onStringExpressionChange(final String s) {
                onBackgroundExpressionChange(GestureImageElement.this, s);
            }
        });
        this.updateInitMatrix();
        this.foregroundExpression = new StringExpression(this.engine, parser.getAttributeValue("", "foreground"), new StringExpression.Listener() {
            @Override
            public void onStringExpressionChange(final String s) {
                onForegroundExpressionChange(GestureImageElement.this, s);
            }
        });
        new ExpressionValue(this.engine, "depth", parser.getAttributeValue("", "depth"), 0.0f, new ExpressionValue.ExpressionListener() {
            @Override
            public void onExpressionChange(final String s, final float n) {
                GestureImageElement.this.engine.logDebug("GestureImage", GestureImageElement.this.name + " depth onExpressionChange " + n);
                // Depth must be exactly 1; a flag of 1 keeps the foreground off even then.
                GestureImageElement.this.depthVisible = (n == 1.0f && GestureImageElement.this.foregroundOutRect != 1.0f);
                if (GestureImageElement.this.depthVisible && !GestureImageElement.this.foregroundDisabled) {
                    // The foreground view and its image are created only the first time depth
                    // turns it on, using the foreground expression's current value.
                    if (GestureImageElement.this.foregroundView == null) {
                        GestureImageElement.this.addForegroundView();
                        GestureImageElement.this.foregroundPath = GestureImageElement.this.foregroundExpression.getValue();
                        GestureImageElement.this.decodeForegroundBitmap(GestureImageElement.this.foregroundPath);
                    }
                    GestureImageElement.this.updateForegroundVisibility();
                }
                else if (GestureImageElement.this.foregroundView != null) {
                    // The view is kept so it can return without decoding again.
                    GestureImageElement.this.foregroundView.setVisibility(View.GONE);
                }
            }
        }, false);
        this.engine.variableManager.addListener(this.matrixKey, new EntranceVariableListener(this));
        // On each background pan or zoom, initMatrix is updated, the foreground is moved to the
        // same matrix and its visibility is checked again. The eleven-value array is then sent
        // under matrixKey.
        this.backgroundView.setOnMatrixChangeListener(new PhotoView.OnMatrixChangeListener() {
            @Override
            public void onMatrixChange(final Matrix initMatrix) {
                GestureImageElement.this.initMatrix = initMatrix;
                if (GestureImageElement.this.foregroundView != null) {
                    GestureImageElement.this.foregroundView.checkMatrixBounds(initMatrix);
                    GestureImageElement.this.updateForegroundVisibility();
                }
                if (GestureImageElement.this.matrixChangeListener != null) {
                    final JSONArray matrixArray = GestureImageElement.this.toMatrixArray(initMatrix);
                    // The array is empty only if writing failed before the first value was added;
                    // in that case nothing is reported.
                    if (matrixArray.length() > 0) {
                        GestureImageElement.this.matrixChangeListener.onMatrixChanged(GestureImageElement.this.matrixKey, matrixArray.toString());
                    }
                }
            }
        });
        // The edit state listener is attached only when preview views were given.
        if (this.previewViews != null) {
            this.backgroundView.setOnTouchEditStateChangeListener(new PhotoView.OnTouchEditStateChangeListener() {
            });
        }
        // A scale change drops every cached bitmap so that onDraw applies them again, and it
        // recomputes initMatrix with the new scale offset.
        this.engine.variableManager.addListener("sys_screen_scale", new VariableChangeListener() {
            @Override
            public void onVariableChange(final String name, final String value) {
                GestureImageElement.this.backgroundMaskBitmap = null;
                GestureImageElement.this.backgroundBitmap = null;
                GestureImageElement.this.foregroundMaskBitmap = null;
                GestureImageElement.this.foregroundBitmap = null;
                GestureImageElement.this.updateInitMatrix();
            }
        });
        return true;
    }

    /**
     * The drawing is done by the child views; this method only does lazy setup. Each step runs
     * when its drawable exists and its bitmap field is null, and a missing xfermode attribute
     * falls back to DST_IN.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            this.engine.logDebug("GestureImage", "onDraw");
            if (!this.needDraw()) {
                return;
            }
            if (this.backgroundMaskDrawable != null && this.backgroundMaskBitmap == null) {
                this.backgroundMaskBitmap = this.backgroundMaskDrawable.getBitmap();
                this.backgroundView.setMaskBitmap(this.backgroundMaskBitmap, XferModeUtils.parse((this.backgroundXfermode != null) ? this.backgroundXfermode : "DST_IN"));
            }
            if (this.backgroundDrawable != null && this.backgroundBitmap == null) {
                this.backgroundBitmap = this.backgroundDrawable.getBitmap();
                this.backgroundView.setImageBitmap(this.backgroundBitmap);
                // The saved or last matrix is applied again after a new background image is set.
                if (this.initMatrix != null) {
                    this.backgroundView.checkMatrixBounds(this.initMatrix);
                }
            }
            if (this.foregroundView != null && this.foregroundMaskDrawable != null && this.foregroundMaskBitmap == null) {
                this.foregroundMaskBitmap = this.foregroundMaskDrawable.getBitmap();
                this.foregroundView.setMaskBitmap(this.foregroundMaskBitmap, XferModeUtils.parse((this.foregroundXfermode != null) ? this.foregroundXfermode : "DST_IN"));
            }
            if (this.foregroundView != null && this.foregroundDrawable != null && this.foregroundBitmap == null) {
                this.foregroundBitmap = this.foregroundDrawable.getBitmap();
                this.foregroundView.setCustomImageBitmap(this.foregroundBitmap);
                if (this.initMatrix != null) {
                    this.foregroundView.checkMatrixBounds(this.initMatrix);
                }
                // Visibility is checked again only when a bitmap actually came back.
                if (this.foregroundBitmap != null) {
                    this.updateForegroundVisibility();
                }
            }
        }
        catch (Exception ex) {
            ErrorLog.logError(ex, TextBuilder.start("onDraw error "), "Engine", "GestureImage");
        }
    }

    /**
     * Each side with no size expression takes the bitmap's size. Example: no width expression,
     * height expression 200, bitmap 300 by 400 gives 300 by 200. With both expressions set, or the
     * sizes already equal, only an invalidate happens.
     */
    private void setBitmapSize(WidgetBitmap widgetBitmap) {
        boolean sizeFixed = !TextUtils.isEmpty(this.width.expression) && !TextUtils.isEmpty(this.height.expression);
        boolean sameSize = this.width.getValue() == widgetBitmap.getWidth() && this.height.getValue() == widgetBitmap.getHeight();
        if (!sizeFixed && !sameSize) {
            int newWidth = (int) (TextUtils.isEmpty(this.width.expression) ? widgetBitmap.getWidth() : this.width.getValue());
            int newHeight = (int) (TextUtils.isEmpty(this.height.expression) ? widgetBitmap.getHeight() : this.height.getValue());
            this.setSize(newWidth, newHeight);
        }
        this.invalidate();
    }
    /**
     * Needs at least nine numbers and ignores any extra entries. It applies them to both views
     * without scale correction and without changing initMatrix; a parse error is only logged.
     */
    private void setChangeMatrix(String matrixData) {
        try {
            JSONArray jsonArray = new JSONArray(matrixData);
            if (jsonArray.length() >= 9) {
                float[] matrix = new float[9];
                matrix[0] = (float)jsonArray.optDouble(0);
                matrix[1] = (float)jsonArray.optDouble(1);
                matrix[2] = (float)jsonArray.optDouble(2);
                matrix[3] = (float)jsonArray.optDouble(3);
                matrix[4] = (float)jsonArray.optDouble(4);
                matrix[5] = (float)jsonArray.optDouble(5);
                matrix[6] = (float)jsonArray.optDouble(6);
                matrix[7] = (float)jsonArray.optDouble(7);
                matrix[8] = (float)jsonArray.optDouble(8);
                Matrix displayMatrix = new Matrix();
                displayMatrix.setValues(matrix);
                this.backgroundView.checkMatrixBounds(displayMatrix);
                if (this.foregroundView != null) {
                    this.foregroundView.checkMatrixBounds(displayMatrix);
                    this.updateForegroundVisibility();
                }
            }
        } catch (Exception e) {
            this.engine.logError("GestureImage", this.name + " setChangeMatrix error:" + e.getMessage());
        }
    }
    /**
     * Does something only in edit mode with a non-empty name. It passes a fresh Matrix to
     * backgroundView.setDisplayMatrix and then stores that matrix's eleven-value array in
     * inputData under matrixKey.
     */
    public void fillMatrixData(JSONObject inputData) {
        if (!TextUtils.isEmpty(this.name) && backgroundView != null && editMode) {
            try {
                Matrix displayMatrix = new Matrix();
                backgroundView.setDisplayMatrix(displayMatrix);
                JSONArray matrixArray = toMatrixArray(displayMatrix);
                if (matrixArray.length() > 0) {
                    inputData.put(matrixKey, matrixArray);
                    engine.logDebug("GestureImage", "fillMatrixData " + name + ".matrix:" + matrixArray);
                }
            }
            catch (Exception e) {
                engine.logError("GestureImage", name + " fillMatrixData e:" + e.getMessage());
            }
        }
        else {
            engine.logDebug("GestureImage", name + " fillMatrixData inputData or name is null, editMode is " + editMode);
        }
    }
    /**
     * This element never claims a touch point, and the TouchTarget callbacks below do nothing.
     */
    @Override
    public boolean isTouched(float x, float y) {
        return false;
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public void onTouchDown(float x, float y) {
    }

    @Override
    public void onTouchMove(float x, float y) {
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public void onTouchCancel(float x, float y) {
    }

    @Override
    public void onDoubleDown() {
    }

    @Override
    public void onClick() {
    }

    /**
     * Resets the zoom and lets the engine update an old input_data path. It then loads the new
     * image and mask, sets backgroundBitmap to null so onDraw applies it, and sizes the element to
     * the bitmap.
     */
    public static void onBackgroundExpressionChange(GestureImageElement element, String path) {
        element.engine.logDebug("GestureImage",
                PathHelper.join(new StringBuilder(), element.name, " background onExpressionChange ", path));
        // An existing matrix becomes identity so the old pan is not applied to the new image; a
        // null matrix stays null.
        if (element.initMatrix != null) {
            element.initMatrix = new Matrix();
        }
        element.backgroundView.resetMatrix();
        // Runs only when the path moves away from an input_data/ path. The last argument drops
        // that prefix, so input_data/a.png gives a.png.
        if (element.engine != null && element.backgroundPath != null && !element.backgroundPath.equals(path) && element.backgroundPath.startsWith("input_data/")) {
            element.engine.updateInputPath(element.backgroundDrawable, element.backgroundPath, element.backgroundPath.replaceFirst("input_data/", ""));
        }
        element.backgroundPath = path;
        element.engine.logDebug("GestureImage", TextBuilder.start("decodeBackgroundBitmap path = ").append(element.engine.resourceDir).append(path).toString());
        try {
            element.backgroundDrawable = element.engine.loadWidgetBitmap(path, element, element.getForceLoad());
            element.backgroundBitmap = null;
            element.backgroundMaskDrawable = element.engine.loadWidgetBitmap(element.backgroundMask, element, element.getForceLoad());
            element.setBitmapSize(element.backgroundDrawable);
        } catch (Exception ex) {
            ErrorLog.logError(ex, TextBuilder.start("decodeBackgroundBitmap error "), "Engine", "GestureImage");
        }
        element.invalidate();
    }

    /**
     * Apart from the input path step, this does nothing while the flag is 1. A NULL path drops the
     * foreground images; any other path is stored and decoded. The view is created here only if
     * depth is already showing.
     */
    public static void onForegroundExpressionChange(GestureImageElement element, String path) {
        element.engine.logDebug("GestureImage",
                PathHelper.join(new StringBuilder(), element.name, " foreground onExpressionChange ", path));
        if (element.engine != null && element.foregroundPath != null && !element.foregroundPath.equals(path) && element.foregroundPath.startsWith("input_data/")) {
            element.engine.updateInputPath(element.foregroundDrawable, element.foregroundPath, element.foregroundPath.replaceFirst("input_data/", ""));
        }
        element.foregroundDisabled = "NULL".equalsIgnoreCase(path);
        if (element.foregroundOutRect != 1.0F) {
            if (element.foregroundView != null) {
                if (!element.foregroundDisabled) {
                    element.foregroundView.resetMatrix();
                    element.foregroundPath = path;
                    element.decodeForegroundBitmap(element.foregroundPath);
                } else {
                    element.foregroundDrawable = null;
                    element.foregroundBitmap = null;
                }
            } else if (element.foregroundDisabled) {
                element.foregroundDrawable = null;
                element.foregroundBitmap = null;
            } else {
                element.foregroundPath = path;
                element.decodeForegroundBitmap(element.foregroundPath);
            }
            if (element.foregroundView != null) {
                element.updateForegroundVisibility();
                element.invalidate();
            } else if (element.depthVisible) {
                element.addForegroundView();
                element.updateForegroundVisibility();
                element.invalidate();
            }
        }
    }

    /**
     * Ignores every variable except this element's own matrix key.
     */
    public static void onMatrixVariableChange(GestureImageElement element, String variableName, String result) {
        if (element.matrixKey.equals(variableName)) {
            element.setChangeMatrix(result);
        }
    }

    /**
     * fill and fitXY both map to FIT_XY; an empty string or an unknown one falls back to
     * CENTER_CROP.
     */
    private ImageView.ScaleType getScaleTypeByString() {
        if (TextUtils.isEmpty(this.scaleType)) {
            return ImageView.ScaleType.CENTER_CROP;
        } else {
            switch(this.scaleType) {
                case "fill":
                case "fitXY":
                    return ImageView.ScaleType.FIT_XY;
                case "center":
                    return ImageView.ScaleType.CENTER;
                case "fitCenter":
                    return ImageView.ScaleType.FIT_CENTER;
            }
            return ImageView.ScaleType.CENTER_CROP;
        }
    }

    /**
     * With state true, calls fadeOutForBind with this element's name on each non-null preview
     * view; with false, calls fadeInForBind. Does nothing when there are no preview views or no
     * name.
     */
    static void setPreviewEditState(GestureImageElement element, boolean state) {
        if(element.previewViews != null && element.name != null) {
            for(int i = 0; i < element.previewViews.size(); ++i) {
                PreviewInputElementView preViewElement = element.previewViews.get(i);
                if(preViewElement != null) {
                    if(state) {
                        preViewElement.fadeOutForBind(element.name);
                    } else {
                        preViewElement.fadeInForBind(element.name);
                    }
                }
            }
        }

    }
}
