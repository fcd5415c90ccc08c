/*
 * Feeds single-element XML through the singleton attribute parser and checks the typed MethodBean
 * made for each attribute. Literal numbers, colours, booleans and text become values. Named
 * options become integer codes, with fallback codes for empty or unknown text. Values starting
 * with # or @ that are not colours become expression beans of the attribute's type. The id
 * attribute ends up on the ViewBean, and an unknown attribute yields no bean.
 */
package com.oplus.egview.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Xml;
import android.view.View;

import com.oplus.egview.parse.exp.FloatExpressionBean;
import com.oplus.egview.parse.exp.IntExpressionBean;
import com.oplus.egview.parse.exp.StringExpressionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The attribute rules of a layout.xml element: one typed MethodBean per known attribute.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlAttributeImplTest {

    private ViewBean mViewBean;

    private Map<String, MethodBean> parse(String attributes) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The element name is fixed to TimeView; next() moves the parser onto that start tag so
        // its attributes can be read.
        parser.setInput(new StringReader("<TimeView " + attributes + "/>"));
        parser.next();
        // A fresh ViewBean on each call, so the id assertion sees only this parse.
        mViewBean = new ViewBean("", "TimeView", "folder", "");
        List<MethodBean> beans = XmlAttributeImpl.getInstance().parseMethod(mViewBean, parser);
        Map<String, MethodBean> byAttribute = new HashMap<>();
        for (MethodBean bean : beans) {
            // Keyed by attribute name; if an attribute produced two beans, only the last would be
            // kept.
            byAttribute.put(bean.getXmlAttribute(), bean);
        }
        return byAttribute;
    }

    @Test
    public void literalsBecomeTypedValuesAndSetterNames() throws Exception {
        Map<String, MethodBean> beans = parse("id=\"time\" width=\"wrap_content\" height=\"match_parent\""
                + " marginTop=\"12\" textSize=\"18.5\" textColor=\"#FF0000\" supportText=\"TRUE\""
                + " text=\"hello\" unknownKey=\"1\"");
        assertEquals("time", mViewBean.getId());
        // wrap_content maps to -2 and match_parent to -1, the same values as the platform's
        // LayoutParams constants.
        assertEquals(-2, beans.get("width").getValue());
        assertEquals(-1, beans.get("height").getValue());
        assertEquals(12, beans.get("marginTop").getValue());
        assertEquals("setMarginTop", beans.get("marginTop").getMethodName());
        // A decimal literal becomes a Float. The boxed 18.5f only equals a Float, not a Double.
        assertEquals(18.5f, beans.get("textSize").getValue());
        assertEquals(Color.RED, beans.get("textColor").getValue());
        // The boolean text is read regardless of case, so TRUE gives true.
        assertEquals(true, beans.get("supportText").getValue());
        assertEquals("hello", beans.get("text").getValue());
        assertTrue(!beans.containsKey("unknownKey"));
    }

    @Test
    public void enumerationsMapToCodesWithTheirFallbacks() throws Exception {
        Map<String, MethodBean> beans = parse("groupLayout=\"vertical\" gravity=\"bottom\""
                + " visibility=\"invisiable\" linearGradientColors=\"#FF0000|#00FF00\"");
        assertEquals(2, beans.get("groupLayout").getValue());
        assertEquals(4, beans.get("gravity").getValue());
        assertEquals(View.INVISIBLE, beans.get("visibility").getValue());
        // Pipe-separated colours become an int array, in the order they are written.
        assertArrayEquals(new int[] {Color.RED, Color.GREEN}, (int[]) beans.get("linearGradientColors").getValue());

        // This second parse shows the fallbacks: an empty groupLayout gives 3 and an unknown
        // gravity word gives 9. One unparseable colour makes the whole array null.
        beans = parse("groupLayout=\"\" gravity=\"middle\" visibility=\"visible\" linearGradientColors=\"#FF0000|nope\"");
        assertEquals(3, beans.get("groupLayout").getValue());
        assertEquals(9, beans.get("gravity").getValue());
        assertEquals(View.GONE, beans.get("visibility").getValue());
        assertNull(beans.get("linearGradientColors").getValue());
    }

    @Test
    public void nonLiteralValuesBecomeExpressions() throws Exception {
        // #size*2 and #view_width start with # but are not colours, and @date is a reference. Each
        // becomes an expression bean typed by its attribute: float for textSize, int for width,
        // string for text.
        Map<String, MethodBean> beans = parse("textSize=\"#size*2\" width=\"#view_width\" text=\"@date\""
                + " styleType=\"text\"");
        assertTrue(beans.get("textSize") instanceof FloatExpressionBean);
        assertTrue(beans.get("width") instanceof IntExpressionBean);
        assertTrue(beans.get("text") instanceof StringExpressionBean);
        // styleType is not read back through a bean; the singleton keeps it as its own state,
        // where text reads back as 2.
        assertEquals(2, XmlAttributeImpl.getInstance().getStyleType());
    }
}
