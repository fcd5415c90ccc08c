/*
 * Parses a global variable tag: it reads the name attribute and lets the matching variable from
 * the engine's variableManager parse the rest of the tag.
 */
package ralneRia.clock;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.util.TextBuilder;

class GlobalStringParser implements Mapper {
    final ThemeEngine owner;

    GlobalStringParser(ThemeEngine owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser xmlPullParser = (XmlPullParser) input;
        String attributeValue = xmlPullParser.getAttributeValue(null, "name");
        // A system variable name is never used directly. Each one gets a single alias, built by
        // TextBuilder from the name, "_global_" and a counter shared by all VariableManager
        // instances; the counter is then incremented so that later aliases differ.
        if (owner.variableManager.isSystemVariable(attributeValue)) {
            String previousName = owner.variableManager.getAlias(attributeValue);
            if (TextUtils.isEmpty(previousName)) {
                previousName = TextBuilder.start(attributeValue, "_global_").append(ralneRia.provider.VariableManager.instanceCount).toString();
                owner.variableManager.addAlias(attributeValue, previousName);
                ralneRia.provider.VariableManager.instanceCount++;
            }
            attributeValue = previousName;
        }
        // An empty or missing name leads to no parsing.
        if (!TextUtils.isEmpty(attributeValue)) {
            owner.variableManager.getOrCreate(attributeValue).parseXml(xmlPullParser);
        }
        return null;
    }
}
