/*
 * Subclass of Glide's RequestManager whose overrides call the superclass and cast the result,
 * managers to GlideRequestManager and builders to EntranceRequestBuilder. The as(Class) override
 * is the one place that builds a builder itself. The builder casts therefore depend on the
 * superclass creating its builders through as(Class). setRequestOptions makes sure the superclass
 * receives only EntranceRequestOptions. The calls that change default options, and clearOnStop,
 * hold this manager's monitor while delegating.
 */
package com.belnevio.engine.entrance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.net.URL;

import ralneRia.manager.Lifecycle;
import ralneRia.manager.RequestManagerTreeNode;
import ralneRia.request.RequestListener;
import ralneRia.request.RequestOptions;

/**
 * Adds no state of its own and takes the same four collaborators as the superclass.
 */
public class GlideRequestManager extends RequestManager {

  public GlideRequestManager(
    @NonNull Glide glide, 
    @NonNull Lifecycle lifecycle, 
    @NonNull RequestManagerTreeNode treeNode, 
    @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  public RequestManager addDefaultRequestListener(RequestListener requestListener) {
    // Returns the superclass result cast to this type so callers can keep chaining. Unlike the
    // option setters below, it takes no lock.
    return (GlideRequestManager)super.addDefaultRequestListener(requestListener);
  }

  @NonNull
  @Override
  public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Locks on this manager, the same monitor used by clearOnStop and setDefaultRequestOptions, so
    // these three calls cannot interleave with each other.
    synchronized (this) {
      return (GlideRequestManager)super.applyDefaultRequestOptions(requestOptions);
    }
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder asBitmap() {
    // This cast holds only because the superclass builds through the as(Class) override below. The
    // same applies to asDrawable, asFile, asGif, download and downloadOnly.
    return (EntranceRequestBuilder<Bitmap>)super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder asDrawable() {
    return (EntranceRequestBuilder<Drawable>)super.asDrawable();
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder asFile() {
    return (EntranceRequestBuilder<File>)super.asFile();
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder asGif() {
    return (EntranceRequestBuilder)super.asGif();
  }

  @NonNull
  @Override
  public RequestManager clearOnStop() {
    synchronized (this) {
      return (GlideRequestManager)super.clearOnStop();
    }
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder download(@Nullable Object model) {
    return (EntranceRequestBuilder<File>)super.download(model);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder downloadOnly() {
    return (EntranceRequestBuilder<File>)super.downloadOnly();
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> EntranceRequestBuilder<ResourceType> as(
    @NonNull Class<ResourceType> resourceClass) {
    // Every builder made here is an EntranceRequestBuilder bound to this manager, the Glide
    // instance, the requested resource class and the context.
    return new EntranceRequestBuilder<>(glide, this, resourceClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder load_2(@Nullable Bitmap bitmap) {
    return (EntranceRequestBuilder<Drawable>)super.load_2(bitmap);
  }

  @NonNull
  @Override
  public RequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    synchronized (this) {
      return (GlideRequestManager)super.setDefaultRequestOptions(requestOptions);
    }
  }

  /**
   * Applies the given options, wrapping them in {@link EntranceRequestOptions} first when they
   * are of another type.
   *
   * @param requestOptions The options to apply to the manager.
   */
  @Override
  protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
      // Options already of the entrance type pass through unchanged. Any other options are applied
      // onto a fresh EntranceRequestOptions.
      if (requestOptions instanceof EntranceRequestOptions) {
          super.setRequestOptions(requestOptions);
      } else {
          super.setRequestOptions(new EntranceRequestOptions()
                  .applyOptions(requestOptions));
      }
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable Bitmap bitmap) {
    // Each plain load overload returns what its numbered superclass variant returns: Bitmap goes
    // to load_2, Drawable to load_3, String to load_4, Uri to load_5, File to load_6, Integer to
    // load_7, URL to load_8, byte[] to load_9 and Object to load_10.
    return (EntranceRequestBuilder<Drawable>)super.load_2(bitmap);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder load_3(@Nullable Drawable drawable) {
    return (EntranceRequestBuilder<Drawable>)super.load_3(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable Drawable drawable) {
    return (EntranceRequestBuilder<Drawable>)super.load_3(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder load_4(@Nullable String string) {
    return (EntranceRequestBuilder<Drawable>)super.load_4(string);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable String string) {
    return (EntranceRequestBuilder<Drawable>)super.load_4(string);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder load_5(@Nullable Uri uri) {
    return (EntranceRequestBuilder<Drawable>)super.load_5(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable Uri uri) {
    return (EntranceRequestBuilder<Drawable>)super.load_5(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder load_6(@Nullable File file) {
    return (EntranceRequestBuilder<Drawable>)super.load_6(file);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable File file) {
    return (EntranceRequestBuilder<Drawable>)super.load_6(file);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder load_7(@DrawableRes @RawRes @Nullable Integer resourceId) {
    return (EntranceRequestBuilder<Drawable>)super.load_7(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@DrawableRes @RawRes @Nullable Integer resourceId) {
    // The resource id may name a drawable or a raw resource, as the annotations allow.
    return (EntranceRequestBuilder<Drawable>)super.load_7(resourceId);
  }

  @Deprecated
  @CheckResult
  @Override
  public RequestBuilder load_8(@Nullable URL url) {
    return (EntranceRequestBuilder<Drawable>)super.load_8(url);
  }

  @Deprecated
  @CheckResult
  @Override
  public Object load(@Nullable URL url) {
    return (EntranceRequestBuilder<Drawable>)super.load_8(url);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder load_9(@Nullable byte[] model) {
    return (EntranceRequestBuilder<Drawable>)super.load_9(model);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable byte[] model) {
    return (EntranceRequestBuilder<Drawable>)super.load_9(model);
  }

  @NonNull
  @CheckResult
  @Override
  public RequestBuilder load_10(@Nullable Object model) {
    return (EntranceRequestBuilder<Drawable>)super.load_10(model);
  }

  @NonNull
  @CheckResult
  @Override
  public Object load(@Nullable Object model) {
    // Java picks this overload at compile time only when the argument's static type matches none
    // of the narrower load overloads above.
    return (EntranceRequestBuilder<Drawable>)super.load_10(model);
  }
}
