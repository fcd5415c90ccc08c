/*
 * Glide module subclass whose override of a leaves the context, Glide instance and registry
 * untouched.
 */
package com.belnevio.engine.entrance;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public class WebpGlideModule extends ralneRia.m2.a {
    @Override
    public void a(Context context, Glide glide, Registry registry) {
    }
}
