/*
 * Wraps an existing ThemeEngine and hands each overridden call on to it, so code holding this
 * wrapper reads and changes the wrapped engine's state instead of its own inherited state. Getters
 * such as getStartTime, getDuration and isReady return the wrapped engine's values. Setters,
 * registrations, bitmap calls and the lifecycle calls pass straight through with the same
 * arguments. No override calls its superclass version, so a value set through the wrapper is read
 * back from the wrapped engine. ThemeEngine methods not overridden here still run on this
 * instance's own state.
 */
package com.belnevio.engine.lk_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belnevio.engine.lk_liquid.FluidsView;

import java.util.ArrayList;
import java.util.List;

import ralneRia.element.CategoryListener;
import ralneRia.element.Animatable;
import ralneRia.layout.TouchBase;
import ralneRia.host.IndexListener;
import ralneRia.host.PreferenceStore;
import ralneRia.host.WidgetBitmap;
import ralneRia.host.WidgetListener;
import ralneRia.clock.ThemeEngine;
import ralneRia.animation.Ticker;
import ralneRia.provider.VariableChangeListener;

/**
 * Forwards every call to the wrapped engine.
 */
class DelegatingEngine extends ThemeEngine {
    /**
     * Receives each forwarded call; being final, it stays the same engine for the wrapper's whole
     * life.
     */
    private final ThemeEngine delegate;

    /**
     * The superclass is built from the wrapped engine and that engine's host, so a null engine
     * throws NullPointerException at getHost before delegate is assigned.
     */
    DelegatingEngine(ThemeEngine engine) {
        super(engine, engine.getHost());
        this.delegate = engine;
    }

    @Override 
    public IndexListener getIndexListener() {
        return this.delegate.getIndexListener();
    }

    @Override
    public WidgetListener getWidgetListener() {
        return this.delegate.getWidgetListener();
    }

    @Override
    public long getStartTime() {
        return this.delegate.getStartTime();
    }

    @Override
    public long getDuration() {
        return this.delegate.getDuration();
    }

    @Override
    public List<FluidsView> getFluidsViews() {
        return this.delegate.getFluidsViews();
    }

    @Override
    public String getThemeName() {
        return this.delegate.getThemeName();
    }

    @Override
    public ArrayList<PreferenceStore> getPreferenceStores() {
        return this.delegate.getPreferenceStores();
    }

    @Override
    public boolean isReady() {
        return this.delegate.isReady();
    }

    @Override
    public void setDuration(long duration) {
        this.delegate.setDuration(duration);
    }

    @Override 
    public void addTouchHandler(TouchBase touchBase) {
        this.delegate.addTouchHandler(touchBase);
    }

    @Override
    public void sendCommand(String action, String value) {
        this.delegate.sendCommand(action, value);
    }

    @Override 
    public void addAnimatable(Animatable animatable) {
        this.delegate.addAnimatable(animatable);
    }

    @Override
    public void addCategoryListener(CategoryListener categoryListener) {
        this.delegate.addCategoryListener(categoryListener);
    }

    @Override
    public void addTicker(Ticker ticker) {
        this.delegate.addTicker(ticker);
    }

    @Override
    public void removeWidgetBitmap(WidgetBitmap widgetBitmap) {
        this.delegate.removeWidgetBitmap(widgetBitmap);
    }

    /**
     * Lifecycle calls go only to the wrapped engine; this instance's inherited lifecycle handling
     * is not invoked.
     */
    @Override
    public void onPause() {
        this.delegate.onPause();
    }

    @Override
    public void onResume() {
        this.delegate.onResume();
    }

    @Override
    public void onStart() {
        this.delegate.onStart();
    }

    @Override
    public void onStop() {
        this.delegate.onStop();
    }

    @Override
    public Bitmap getBitmap(String path) {
        return this.delegate.getBitmap(path);
    }

    @Override 
    public WidgetBitmap createScaledWidgetBitmap(String name, View view, float scale, int flags) {
        return this.delegate.createScaledWidgetBitmap(name, view, scale, flags);
    }

    @Override 
    public WidgetBitmap createWidgetBitmap(String name, View view, int flags) {
        return this.delegate.createWidgetBitmap(name, view, flags);
    }

    /**
     * Variable writes go to the wrapped engine, and addVariableChangeListener below registers on
     * that same engine rather than on this wrapper.
     */
    @Override
    public void setFloatVariable(String name, float value) {
        this.delegate.setFloatVariable(name, value);
    }

    @Override 
    public void setStringVariable(String name, String value) {
        this.delegate.setStringVariable(name, value);
    }

    @Override
    public void refresh() {
        this.delegate.refresh();
    }

    @Override
    public boolean isResume() {
        return this.delegate.isResume();
    }

    @Override
    public void addVariableChangeListener(String name, VariableChangeListener variableChangeListener) {
        this.delegate.addVariableChangeListener(name, variableChangeListener);
    }

    /**
     * After release the wrapper still holds the same engine, so any later call is forwarded to the
     * released engine.
     */
    @Override
    public void release() {
        this.delegate.release();
    }

    @Override
    public void setBooleanVariable(String name, boolean value) {
        this.delegate.setBooleanVariable(name, value);
    }

    @Override 
    public void setSize(int w, int h) {
        this.delegate.setSize(w, h);
    }

    @Override
    public void setStartTime(long startTime) {
        this.delegate.setStartTime(startTime);
    }

    @Override 
    public void setContext(Context context) {
        this.delegate.setContext(context);
    }
}
