/*
 * An options subclass of ralneRia.o2.g that overrides the chainable methods to call the superclass
 * and cast the result back to EntranceRequestOptions, so the type survives a chain of calls. It
 * adds no fields. Each cast expects the superclass to return this object or a copy of the same
 * class.
 */
package com.belnevio.engine.entrance;

import android.content.res.Resources;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;

public final class EntranceRequestOptions extends ralneRia.o2.g {

    @NonNull
    @Override
    public ralneRia.o2.a M() {
        // The superclass return value is ignored and this object itself is returned.
        super.M();
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a N() {
        return (EntranceRequestOptions) super.N();
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a O() {
        return (EntranceRequestOptions) super.O();
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a P() {
        return (EntranceRequestOptions) super.P();
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a R(int overrideWidth, int overrideHeight) {
        return (EntranceRequestOptions) super.R(overrideWidth, overrideHeight);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a S(@NonNull Priority priority) {
        return (EntranceRequestOptions) super.S(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a V(@NonNull ralneRia.w1.e option, @NonNull Object obj) {
        return (EntranceRequestOptions) super.V(option, obj);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a W(@NonNull ralneRia.w1.c key) {
        return (EntranceRequestOptions) super.W(key);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a X(boolean isCacheable) {
        return (EntranceRequestOptions) super.X(isCacheable);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a Y(@Nullable Resources.Theme theme) {
        return (EntranceRequestOptions) super.Y(theme);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a a(@NonNull ralneRia.o2.a options) {
        // Here a goes to super.a, the same call that applyOptions makes below.
        return (EntranceRequestOptions) super.a(options);
    }

    @NonNull
    @CheckResult
    public EntranceRequestOptions applyOptions(@NonNull ralneRia.o2.a<?> options) {
        // Not an override: it delegates like a but declares EntranceRequestOptions as its return
        // type, so callers need no cast.
        return (EntranceRequestOptions) super.a(options);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a a0(@NonNull ralneRia.w1.h transformation) {
        return (EntranceRequestOptions) super.a0(transformation);
    }

    @NonNull
    @Override
    public ralneRia.o2.a b() {
        // Like M, b carries no CheckResult mark.
        return (EntranceRequestOptions) super.b();
    }

    @Override
    @CheckResult
    public ralneRia.o2.a c_4() {
        return (EntranceRequestOptions) super.c_4();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Returns the same result as c_4 by calling super.c_4 directly.
        return (EntranceRequestOptions) super.c_4();
    }

    @SafeVarargs
    @NonNull
    @Override
    @CheckResult
    public final ralneRia.o2.a c0(@NonNull ralneRia.w1.h... transformations) {
        return (EntranceRequestOptions) super.c0(transformations);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a d(@NonNull Class resourceClass) {
        return (EntranceRequestOptions) super.d(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a d0(boolean isTransformationRequired) {
        return (EntranceRequestOptions) super.d0(isTransformationRequired);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a e(@NonNull ralneRia.y1.k diskCacheStrategy) {
        return (EntranceRequestOptions) super.e(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a f(@NonNull ralneRia.f2.l strategy) {
        return (EntranceRequestOptions) super.f(strategy);
    }
}
