/*
 * Single shared instance that keeps AodLifeCycleObserver objects in registration order and pushes
 * one event to each of them. The caller supplies an OnShotListener, and its onShot is called once
 * per registered observer.
 */
package com.oplus.aodimpl.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 生命周期的分发
 */
public class AodLifeCycleDispatcher {

    private static final String TAG = "AodHandPaintConfigChangeDispatcher";

    private static final AodLifeCycleDispatcher ourInstance = new AodLifeCycleDispatcher();

    public interface OnShotListener {
        void onShot(AodLifeCycleObserver child);
    }

    /**
     * Registering the same observer twice stores it twice, so it is notified twice;
     * unRegisterObserver then removes only the first copy.
     */
    private List<AodLifeCycleObserver> mObservers = new ArrayList<>();

    private AodLifeCycleDispatcher() {
    }

    public static AodLifeCycleDispatcher getInstance() {
        return ourInstance;
    }

    public void notifyObserver(OnShotListener listener) {
        for (AodLifeCycleObserver observer : mObservers) {
            listener.onShot(observer);
        }
    }

    public void registerObserver(AodLifeCycleObserver observer) {
        mObservers.add(observer);
    }

    public void unRegisterObserver(AodLifeCycleObserver observer) {
        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }
}
