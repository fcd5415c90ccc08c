/*
 * A ripple drawable for text. It uses the theme's press-background color for the ripple, a
 * transparent content layer, a pill-shaped mask, and padding from dimension resources.
 */
package ralneRia.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.support.appcompat.R;

import ralneRia.color.ColorStates;
import ralneRia.theme.ThemeAttrResolver;

@RequiresApi(api = Build.VERSION_CODES.M)
public class TextRippleDrawable extends RippleDrawable {


    public TextRippleDrawable(@NonNull Context context) {
        // The ripple colors come from a ColorStates list built from the press-background color and
        // transparent. The RoundRectDrawable mask clips the ripple to a pill.
        super(ColorStates.createColorStateList(ThemeAttrResolver.getAttrColor(context, R.attr.couiColorPressBackground), TRANSPARENT),
                new ColorDrawable(TRANSPARENT), new RoundRectDrawable());
        Resources res = context.getResources();
        final int horizontalPadding = res.getDimensionPixelOffset(R.dimen.text_ripple_bg_padding_horizontal);
        final int verticalPadding = res.getDimensionPixelOffset(R.dimen.text_ripple_bg_padding_vertical);
        // The same padding is used on the left and right, and the same on the top and bottom.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

    }

    @ColorInt
    private final static int TRANSPARENT = Color.parseColor("#00000000");
}
