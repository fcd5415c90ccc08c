/*
 * Draws a bitmap through a grid mesh and distorts it with an integer water-ripple simulation.
 * parseElement reads xmesh, ymesh, torsion and an optional color, clamps torsion, and builds the
 * grid with initMesh: rest points, live mesh points and two height buffers. Touch moves and
 * releases, and the randomly timed dropHandler, call dropStone, which writes a 3x3 patch into
 * waveCurrent and starts waveHandler. waveHandler moves the mesh points from waveCurrent, computes
 * the next generation, swaps the buffers and reposts itself every 30 ms until every cell is zero,
 * then schedules a new random drop. draw renders the bitmap with drawBitmapMesh and can tint cells
 * where the wave is active.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewParent;

import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Animatable;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.math.FloatMath;
import ralneRia.util2.ColorParser;
import ralneRia.util.TextBuilder;
import ralneRia.logging.ErrorLog;

/**
 * 水波纹效果控件.
 * 
 */
public class WaterImageElementView extends ImageElementView implements Animatable{
    /**
     * Number of mesh columns. The value is cast to int wherever it is used.
     */
    private ExpressionValue xMesh;
    private ExpressionValue yMesh;
    private ExpressionValue torsion;
    /**
     * Interleaved x,y pairs, row by row, for (xmesh+1)*(ymesh+1) vertices. Example: 27x48 gives
     * 1372 vertices, or 2744 floats, which matches the array drawBitmapMesh reads.
     */
    private float[] meshPoints ;
    /**
     * Same layout as meshPoints. It holds the undistorted grid that displacement starts from.
     */
    private float[] restPoints ;// 默认静止时候的点
    private float density = mEngineUtil.context.getResources().getDisplayMetrics().density;// 屏幕密度
    private float cellWidth;
    private float cellHeight;
    private float centerX;
    private float centerY;
    /**
     * Indexed as [column][row]. waveNext holds the generation before this one until it is
     * overwritten, as the update formula requires.
     */
    private int[][] waveCurrent; // 用来表示水波的网络(用来做动态效果)
    private int[][] waveNext;
    private Paint tintPaint =new  Paint();
    private Paint meshPaint = new Paint();
    /**
     * Example: density 2 gives 4800. A cell height of 480 then yields a scale of 4800/4320, about
     * 1.11, in applyWaveDisplacement.
     */
    private float waveScale = density * 2400.0F;// 最大扭曲幅度scale决定了手指点触屏幕后作用在波纹上面的效果
    private boolean hasColor;
    private int colorRed;
	private int colorGreen;
	private int colorBlue;
    private Random random = new Random(System.currentTimeMillis());

    public WaterImageElementView(ThemeEngine mEngineUtil) {
        super(mEngineUtil);
    }

    @Override
    public boolean isTouched(float touchX, float touchY) {
        // Claims every touch point, so all move and up events reach this element.
        return true;
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (torsion!=null) {
            ViewParent parent = getParent();
            if (parent instanceof EngineView) {
                MotionEvent event = ((EngineView) parent).lastTouchEvent;
                if (event != null) {
                    // Drop strength is (pressure/2 + 1) * torsion * 20 * density. Example:
                    // pressure 1, torsion 2 and density 2 give 1.5 * 80 = 120.
                    dropStone(x, y,
                            (int) ((event.getPressure() / 2 + 1)
                                    * (torsion.getValue() * 20 * density)));
                }
            }
        }
    }

    @Override
    public void onTouchDown(float x, float y) {
    }

    @Override
    public void onTouchCancel(float x, float y) {
    }

    @Override
    public void onTouchMove(float x, float y) {
        if (torsion!=null) {
            ViewParent parent = getParent();
            if (parent instanceof EngineView) {
                MotionEvent event = ((EngineView) parent).lastTouchEvent;
                if (event != null) {
                    dropStone(x, y,
                            (int) ((event.getPressure() / 2 + 1)
                                    * (torsion.getValue() * 20 * density)));
                }
            }
        }
    }
    
    private Handler waveHandler = new Handler(mEngineUtil.handler.getLooper()) {

        @Override
        public void handleMessage(Message msg) {            
            // The mesh is displaced from the current generation before the next one is computed.
            applyWaveDisplacement(WaterImageElementView.this);

            int currentStep;
            int mWaterSurfaceWidth =(int) xMesh.getValue();
            int mWaterSurfaceHeight =(int) yMesh.getValue();
            boolean finished = true;
            for (int j = 0; j <= mWaterSurfaceHeight; j++) {
                for (int i = 0; i <= mWaterSurfaceWidth; i++) {
                    // Neighbours are clamped to the grid, so an edge cell counts itself in place
                    // of a missing neighbour.
                    final int tLeft = i - 1 < 0 ? 0 : i - 1;
                    final int tRight = i + 1 > mWaterSurfaceWidth ? mWaterSurfaceWidth
                            : i + 1;
                    final int tUp = j - 1 < 0 ? 0 : j - 1;
                    final int tBottom = j + 1 > mWaterSurfaceHeight ? mWaterSurfaceHeight
                            : j + 1;

                    // 公式, 一个点的值为其四边的值之和的一半减去自身的值
                    waveNext[i][j] = ((waveCurrent[tLeft][j]
                            + waveCurrent[tRight][j] + waveCurrent[i][tUp] + waveCurrent[i][tBottom]) >> 1)
                            - waveNext[i][j];

                    // 将值以1/64递减
                    currentStep = waveNext[i][j];
                    // Example: 640 becomes 630. Any value at or below zero is then set to 0, so
                    // only positive heights keep the loop running.
                    currentStep -= currentStep >> 6;
                    waveNext[i][j] = currentStep;
                    
                    // 当有值不为0的时候，则继续
                    if (waveNext[i][j] <= 0) {
                        waveNext[i][j] = 0;
                    }else{
                        finished = false;
                    }
                }
            }

            // 互换缓存
            int[][] temp = waveCurrent;
            waveCurrent = waveNext;
            waveNext = temp;

            // Once every cell is zero, the wave loop stops and the drop loop is re-armed with a
            // delay of up to 2 s.
            if (finished) {// 波纹平息后等待下一次随机落点
                if(dropHandler!=null){
                    dropHandler.removeMessages(0);
                    dropHandler.sendEmptyMessageDelayed(0,(long) (random.nextFloat() * 2000));
                }
            } else {
                // 保证一定的频率
                this.sendEmptyMessageDelayed(0, 30);
            }
        }
    };
    
    
    
    /**
     * Only interior vertices, rows and columns 1 to end-1, are moved, so the border of the mesh
     * stays fixed at rest. k is the float offset of vertex (row i, column j).
     */
    static void applyWaveDisplacement(WaterImageElementView view) {
        float x, y;
        int endi =(int) view.xMesh.getValue();
        int endj =(int) view.yMesh.getValue();
        for (int i = 1, k; i < endj; i++) {
            for (int j = 1; j < endi; j++) {
                k = ((endi + 1) * i + j) << 1;
                if (view.waveCurrent[j][i] != 0) {

                    // A positive height gives a scale above 1 and a zero height leaves the vertex
                    // at rest. Both the rest coordinate and the center are passed to
                    // FloatMath.scaleFrom.
                    float scale = view.waveScale
                            / (view.waveScale - view.waveCurrent[j][i]);

                    // 以中心点为基准按比例偏移网格点
                    x = FloatMath.scaleFrom(view.restPoints[k], view.centerX, scale, view.centerX);
                    y = FloatMath.scaleFrom(view.restPoints[k + 1], view.centerY, scale, view.centerY);

                    view.meshPoints[k] = x;
                    view.meshPoints[k + 1] = y;
                } else {
                    view.meshPoints[k] = view.restPoints[k];
                    view.meshPoints[k + 1] = view.restPoints[k + 1];
                }
            }
        }
        
        view.invalidate();
    }
    private Handler dropHandler = new Handler(mEngineUtil.handler.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A random point inside the element's current width and height, with a strength below
            // density*160. Example: density 3 gives strengths under 480. The handler then reposts
            // itself within 6 s.
            float x = width.getValue() * random.nextFloat();
            float y = height.getValue() * random.nextFloat();
            int maxStep = (int) (random.nextFloat() * (density * 160));
            dropStone(x, y, maxStep);
            
            this.sendEmptyMessageDelayed(0,
                    (long) (random.nextFloat() * 6000));
        }
    };
    
    private void dropStone(float x, float y, int currentStep) {
        // Converts the point to a cell index by dividing by the cell size. Example: x = 100 with
        // 40 px cells gives column 2.
        int tmpX =(int)( x / cellWidth);
        int tmpY =(int)( y / cellHeight);
        if (tmpX < 0 || tmpY < 0) {
            return;
        } else {
            // Cells are written in this order. At an edge, the first out-of-range index throws,
            // the error is logged, and the writes made before it remain. Example: at column 0, the
            // first four writes land before the column -1 write fails.
            try{
                waveCurrent[tmpX][tmpY] = currentStep;
                waveCurrent[tmpX + 1][tmpY] = currentStep;
                waveCurrent[tmpX][tmpY + 1] = currentStep;
                waveCurrent[tmpX + 1][tmpY + 1] = currentStep;
                waveCurrent[tmpX - 1][tmpY - 1] = currentStep;
                waveCurrent[tmpX][tmpY - 1] = currentStep;
                waveCurrent[tmpX + 1][tmpY - 1] = currentStep;
                waveCurrent[tmpX - 1][tmpY] = currentStep;
                waveCurrent[tmpX - 1][tmpY + 1] = currentStep;
            }catch(Throwable e){
                mEngineUtil.logError("WaterImage", TextBuilder.begin("dropStone failed, e: ").append(e.getMessage()).toString());
            }
            if(waveHandler !=null){
                // Removing first keeps a single step chain running, and the first step happens
                // immediately.
                waveHandler.removeMessages(0);
                waveHandler.sendEmptyMessage(0);
            }
        }

    }
    
    private void clampTorsion(){
        // Example: -3 becomes 1 and 15 becomes 10.
        if (torsion.getValue() <=0) {
            torsion.setValue(1);
        }else if(torsion.getValue() > 10){
            torsion.setValue(10);
        }    
    }

    @Override
    public void draw(Canvas canvas) {
        int mWaterSurfaceWidth = (int)xMesh.getValue();
        int mWaterSurfaceHeight = (int)yMesh.getValue();
        if (imageSource!=null && imageSource.getBitmap() != null) {
            // The mesh dimensions passed here must match the (xmesh+1)*(ymesh+1) vertex layout
            // built by initMesh.
            canvas.drawBitmapMesh(imageSource.getBitmap(),
                    mWaterSurfaceWidth, mWaterSurfaceHeight, meshPoints, 0,
                    null, 0, meshPaint);
            
            if(hasColor){
                for (int i = 1; i < mWaterSurfaceHeight; i++) {
                    for (int j = 1; j < mWaterSurfaceWidth; j++) {
                        if (waveCurrent[j][i] > 0) {
                            // Tint alpha is (height >> 6) scaled by the mesh paint's alpha.
                            // Example: a height of 640 with alpha 255 gives 10. Only interior
                            // cells are tinted.
                            tintPaint.setColor(Color.argb((waveCurrent[j][i] >> 6) * meshPaint.getAlpha() / 0xff,colorRed,colorGreen,colorBlue));
    
                            canvas.drawRect(j * cellWidth, i* cellHeight,j * cellWidth + cellWidth,i * cellHeight + cellHeight,tintPaint);
                        }
                    }  
                }
            }
        }
    }

    @Override
    public void onDestroy() {
      // Handlers are released here only in static mode. In other modes onDetachedFromWindow
      // releases them. After release, the null checks in dropStone and waveHandler stop either
      // loop from restarting.
      if(mEngineUtil.isStaticMode()){
          try{
              if(waveHandler!=null){
                  waveHandler.removeMessages(0);
                  waveHandler = null;
              }
              if (dropHandler != null) {
                  dropHandler.removeMessages(0);
                  dropHandler = null;
              }
          }catch(Exception e){
              ErrorLog.logError(e, TextBuilder.begin("onDestroy error! "), "Engine", "WaterImage");
          }
      }
    }    
    
    @Override
    protected void onDetachedFromWindow() {
        if(mEngineUtil.isStaticMode()){
            super.onDetachedFromWindow();
            return;
        }
        
        try {
            if (waveHandler != null) {
                waveHandler.removeMessages(0);
                waveHandler = null;
            }

            if (dropHandler != null) {
                dropHandler.removeMessages(0);
                dropHandler = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onExpressionChange(String key, float value) {
        if (key == null) {
            return;
        }
        // A torsion change is only clamped. Any key change, once all three values exist, rebuilds
        // the mesh, which also clears every ripple. The null checks cover callbacks made while
        // parseElement is still creating the values.
        if (("torsion").equals(key) && torsion != null) {
            clampTorsion();
        } else {
            super.onExpressionChange(key, value);
        }

        if (xMesh != null && yMesh != null && torsion != null) {
            initMesh();
            invalidate();
        }
    }

    @Override
    protected void onExpressionChangeHeight(float value) {
        super.onExpressionChangeHeight(value);
        // initMesh sizes the cells from the screen dimensions, not from this value, so the rebuild
        // mainly resets the points and clears the ripples.
        initMesh();
        invalidate();
    }

    @Override
    protected void onExpressionChangeWidth(float value) {
        super.onExpressionChangeWidth(value);
        initMesh();
        invalidate();
    }

    @Override
    public void onPause() {
        if (dropHandler != null) {
            dropHandler.removeMessages(0);
        }
        if(waveHandler!=null){
            waveHandler.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        if(dropHandler!=null){
            // Only the drop loop is restarted. The wave loop resumes on the next drop.
            dropHandler.sendEmptyMessageDelayed(0,(long) (random.nextFloat() * 2000));
        }
    }

    /**
     * Alpha applies to the mesh paint and scales the tint. Returning true tells the View that it handles alpha
     * itself.
     */
    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning false in edit mode leaves alpha to the View.
        if (mEngineUtil.isEditMode()) {//编辑状态下，去掉透明度对象
            return false;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 0xff) {
            alpha = 0xff;
        }

        meshPaint.setAlpha(alpha);
        return true;
    }
    
    @Override
    public boolean isDisable() {
        return false;
    }
    

    @Override
    public void onStop() {
        // Only the drop loop is cancelled. A ripple already in progress keeps stepping, and when
        // it settles, waveHandler schedules a new drop because dropHandler is still set.
        if (dropHandler != null) {
            dropHandler.removeMessages(0);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleDown() {
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String ns)
            throws Throwable {
        String color = parser.getAttributeValue(null, "color");
        String xmeshStr = parser.getAttributeValue(null, "xmesh");
        String ymeshStr = parser.getAttributeValue(null, "ymesh");
        String torsionStr = parser.getAttributeValue(null, "torsion");

        // Without attributes the defaults are a 27x48 grid and torsion 2. This element is passed
        // as the listener for all three values.
        xMesh = new ExpressionValue(mEngineUtil, "xmesh", xmeshStr, 27, this, false);
        yMesh = new ExpressionValue(mEngineUtil, "ymesh", ymeshStr, 48, this, false);
        torsion = new ExpressionValue(mEngineUtil, "torsion", torsionStr, 2, this, false);
        
        try{
            if(!TextUtils.isEmpty(color)){
                // hasColor is set before parsing, so a color that fails to parse leaves tinting
                // on, with the components at their default of zero.
                hasColor = true;
                int ci = ColorParser.parseColor(color);
                colorRed = Color.red(ci);
                colorGreen = Color.green(ci);
                colorBlue = Color.blue(ci);
                
            }
        }catch(Exception e){
            
        }
        // torsion 限制在 (0, 10] 之间
        clampTorsion();
        
        // The mesh and buffers exist before super.parseElement runs, so width or height callbacks
        // it triggers can rebuild the grid.
        initMesh();

        mEngineUtil.registerElement(this);

        return super.parseElement(parser, ns);
    }
    
    /*
     * 初始化状态条件
     */
    protected void initMesh() {
        // Casting truncates, so an xmesh of 27.9 gives 27 columns.
        int mWaterSurfaceWidth = (int)xMesh.getValue();
        int mWaterSurfaceHeight = (int)yMesh.getValue();
        
        meshPoints = new float[(mWaterSurfaceWidth + 1)* (mWaterSurfaceHeight+1) * 2];
        restPoints = new float[(mWaterSurfaceWidth + 1)* (mWaterSurfaceHeight+1) * 2];
        // New arrays start at zero, so every rebuild begins with still water.
        waveCurrent = new int[mWaterSurfaceWidth + 1][mWaterSurfaceHeight + 1];
        waveNext = new int[mWaterSurfaceWidth + 1][mWaterSurfaceHeight + 1];
        
        final float wWidth = mEngineUtil.screenWidth;
        final float wHeight = mEngineUtil.screenHeight;
        
        centerX = wWidth / 2;
        centerY = wHeight / 2;
        // Example: 1080/27 = 40 and 1920/48 = 40, giving square 40 px cells.
        cellWidth = wWidth/ mWaterSurfaceWidth ;
        cellHeight = wHeight/ mWaterSurfaceHeight ;
        
        float dy;
        int index = 0;
        for (int y = 0; y <= mWaterSurfaceHeight; y++) {
            dy = cellHeight * y;
            for (int x = 0; x <= mWaterSurfaceWidth; x++) {
                meshPoints[index] = cellWidth * x;
                restPoints[index] = meshPoints[index];
                index += 1;
                meshPoints[index] = dy;
                restPoints[index] = meshPoints[index];
                index += 1;
            }
        }
    }

}
