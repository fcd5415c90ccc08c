/*
 * A Mapper that casts its argument to XmlPullParser and passes it with the view to
 * parseFactorAnimation; it always returns null.
 */
package com.belnevio.engine.lk_view;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class MeshImageFactorParser implements Mapper {
    final MeshImageView meshImageView;

    MeshImageFactorParser(MeshImageView meshImageView) {
        this.meshImageView = meshImageView;
    }

    @Override
    public Object apply(Object obj) {
        MeshImageView.parseFactorAnimation(this.meshImageView, (XmlPullParser) obj);
        return null;
    }
}
