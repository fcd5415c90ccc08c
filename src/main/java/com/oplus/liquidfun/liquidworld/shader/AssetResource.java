package com.oplus.liquidfun.liquidworld.shader;

import android.content.Context;
import android.graphics.Bitmap;

import com.oplus.liquidfun.liquidworld.utils.FileHelper;

/**
 * The image resource located in assets
 */
public class AssetResource implements Texture.Resource {
    /**
     * Path relative to the assets root. It also serves as the resource name.
     */
    private final String mAssetName;

    // region constructor -----------------------------------------------------------------------
    /**
     * @param assetName The name of the asset that contains the image
     */
    public AssetResource(String assetName) {
        mAssetName = assetName;
    }
    // endregion constructor --------------------------------------------------------------------

    @Override
    public String getName(Context ctx) {
        return mAssetName;
    }

    @Override
    public Bitmap loadBitmap(Context ctx, boolean scaled) {
        // The scaled flag is not used. Asset files carry no density, so nothing is scaled for the
        // screen.
        return FileHelper.loadBitmap(ctx.getResources().getAssets(), mAssetName);
    }

    @Override
    public boolean isRecyclable() {
        return true;
    }
}
