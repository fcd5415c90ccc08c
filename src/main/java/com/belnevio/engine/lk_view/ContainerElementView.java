/*
 * Wraps a single child view, built by the subclass through createContentView, and sizes itself to
 * that child. parseElement records whether the theme gave a width or a height before the subclass
 * parses its own content. onMeasure turns those flags into measure specs for the child and copies
 * any size that was not given back into width and height. When clipping is on, the parent group's
 * current size caps the child.
 */
package com.belnevio.engine.lk_view;

import android.content.Context;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;

public abstract class ContainerElementView<V extends View> extends ElementView {
    protected final V contentView;

    /**
     * Both flags are set in parseElement, from "h" or "height" and from "w" or "width", and are
     * read in every measure pass.
     */
    private boolean explicitHeight = false;
    private boolean explicitWidth = false;
    // guards against re-entrant measuring
    private boolean measuring = false;

    public ContainerElementView(ThemeEngine engineUtil) {
        super(engineUtil);

        // This runs during base-class construction, so fields declared in the subclass are not yet
        // initialized when createContentView is called.
        contentView = createContentView(engineUtil.context);
        addView(contentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measuring) {
            return;
        }
        measuring = true;
        mMeasured = false;
        // With clipping, the parent group's size caps the child: an explicit width of 500 in a
        // 300-wide parent becomes EXACTLY 300, and no explicit width gives AT_MOST 300.
        if (hasClip()) {
            if (explicitWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)Math.min(width.getValue(), mParentGroup.getWidth()), MeasureSpec.EXACTLY);
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)mParentGroup.getWidth(), MeasureSpec.AT_MOST);
            }
            if (explicitHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)Math.min(height.getValue(), mParentGroup.getHeight()), MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)mParentGroup.getHeight(), MeasureSpec.AT_MOST);
            }
        } else {
            // Without clipping, only explicit sizes replace the incoming specs; any other
            // dimension keeps whatever spec the parent passed.
            if (explicitWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)width.getValue(), MeasureSpec.EXACTLY);
            }

            if (explicitHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)height.getValue(), MeasureSpec.EXACTLY);
            }
        }

        contentView.measure(widthMeasureSpec, heightMeasureSpec);

        // A dimension the theme did not fix follows the content, so width and height report the
        // child's measured size to the rest of the engine.
        if (!explicitWidth) {
            if ((int)width.getValue() != contentView.getMeasuredWidth()) {
                width.setValue(contentView.getMeasuredWidth());
            }
        }

        if (!explicitHeight) {
            if ((int)height.getValue() != contentView.getMeasuredHeight()) {
                height.setValue(contentView.getMeasuredHeight());
            }
        }
        setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        mMeasured = true;
        measuring = false;
    }

    protected abstract V createContentView(Context context);

    @Override
    protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable{
        explicitWidth = parser.getAttributeValue(null, "w") != null || parser.getAttributeValue(null, "width") != null;
        explicitHeight = parser.getAttributeValue(null, "h") != null || parser.getAttributeValue(null, "height") != null;
        // parseContent runs only when the base attributes parse successfully; otherwise the
        // element reports failure.
        if (parseBaseElement(parser)) {
            return parseContent(parser, endTag);
        }
        return false;
    }

    protected abstract boolean parseContent(XmlPullParser parser, String endTag) throws Throwable;
}
