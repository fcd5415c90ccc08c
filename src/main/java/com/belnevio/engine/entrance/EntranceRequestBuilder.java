/*
 * A request builder subclass that overrides the chainable methods of its superclass. Each override
 * calls the superclass version and casts the result to EntranceRequestBuilder, so callers keep
 * this type through a chain of calls. It adds no fields and no behavior of its own. Each cast
 * expects the superclass to return this builder or a copy of the same runtime class, and otherwise
 * throws ClassCastException.
 */
package com.belnevio.engine.entrance;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.net.URL;

public class EntranceRequestBuilder<TranscodeType> extends RequestBuilder {
    /**
     * Package-private, so only code in this package can create one; all four arguments go straight
     * to the superclass.
     */
    EntranceRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                           @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public ralneRia.o2.a M() {
        // The superclass result is dropped and this instance is returned, so the call works on
        // this builder in place and never hands back a copy.
        super.M();
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a N() {
        // Every override after this one follows the same pattern: delegate to super, then cast the
        // result back to this class.
        return (EntranceRequestBuilder) super.N();
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a O() {
        return (EntranceRequestBuilder) super.O();
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a P() {
        return (EntranceRequestBuilder) super.P();
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a R(int overrideWidth, int overrideHeight) {
        return (EntranceRequestBuilder) super.R(overrideWidth, overrideHeight);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a S(@NonNull Priority priority) {
        return (EntranceRequestBuilder) super.S(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a V(@NonNull ralneRia.w1.e option,
                                       @NonNull Object obj) {
        return (EntranceRequestBuilder) super.V(option, obj);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a W(@NonNull ralneRia.w1.c key) {
        return (EntranceRequestBuilder) super.W(key);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a X(boolean isCacheable) {
        return (EntranceRequestBuilder) super.X(isCacheable);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a Y(
            @Nullable Resources.Theme theme) {
        return (EntranceRequestBuilder) super.Y(theme);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a a(@NonNull ralneRia.o2.a options) {
        // Forwards to the superclass f0_2 rather than to super.a, so it returns the same as f0_2
        // below for the same options.
        return (EntranceRequestBuilder) super.f0_2(options);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a a0(@NonNull ralneRia.w1.h transformation) {
        return (EntranceRequestBuilder) super.a0(transformation);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // clone goes through c_4, so both methods return the same kind of copy.
        return c_4();
    }

    @CheckResult
    @Override
    public EntranceRequestBuilder<TranscodeType> c_4() {
        // The only override declared with the generic type EntranceRequestBuilder<TranscodeType>,
        // so its callers get that type without casting.
        return (EntranceRequestBuilder) super.c_4();
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a d(@NonNull Class resourceClass) {
        return (EntranceRequestBuilder) super.d(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a d0(boolean isTransformationRequired) {
        return (EntranceRequestBuilder) super.d0(isTransformationRequired);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a e(@NonNull ralneRia.y1.k diskCacheStrategy) {
        return (EntranceRequestBuilder) super.e(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder e0(@Nullable ralneRia.o2.f targetListener) {
        // From here on the declared return type is RequestBuilder rather than ralneRia.o2.a, but
        // the object returned is still cast to this subclass.
        return (EntranceRequestBuilder) super.e0(targetListener);
    }

    @NonNull
    @Override
    @CheckResult
    public ralneRia.o2.a f(@NonNull ralneRia.f2.l strategy) {
        return (EntranceRequestBuilder) super.f(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder f0_2(@NonNull ralneRia.o2.a options) {
        return (EntranceRequestBuilder) super.f0_2(options);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder n0(@Nullable ralneRia.o2.f requestListener) {
        return (EntranceRequestBuilder) super.n0(requestListener);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder o0(@Nullable Bitmap bitmap) {
        return (EntranceRequestBuilder) super.o0(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder p0(@Nullable Drawable drawable) {
        return (EntranceRequestBuilder) super.p0(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder q0(@Nullable Uri uri) {
        return (EntranceRequestBuilder) super.q0(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder r0(@Nullable File file) {
        return (EntranceRequestBuilder) super.r0(file);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder s0(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (EntranceRequestBuilder) super.s0(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder t0(@Nullable Object model) {
        return (EntranceRequestBuilder) super.t0(model);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder u0(@Nullable String str) {
        return (EntranceRequestBuilder) super.u0(str);
    }

    @Override
    @Deprecated
    @CheckResult
    public RequestBuilder v0(@Nullable URL url) {
        // Keeps the Deprecated mark and, unlike the methods around it, is not marked NonNull; it
        // still only delegates and casts.
        return (EntranceRequestBuilder) super.v0(url);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder w0(@Nullable byte[] model) {
        return (EntranceRequestBuilder) super.w0(model);
    }
}
