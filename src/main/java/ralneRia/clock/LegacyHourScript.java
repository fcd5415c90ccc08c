/*
 * A VariableManager whose factory turns every variable source into a VariableCommandElement, and
 * which keeps "hour" out of the system variables for scripts below version 10000.
 */
package ralneRia.clock;

import ralneRia.provider.Variable;
import ralneRia.provider.VariableFactory;
import ralneRia.provider.VariableManager;

class LegacyHourScript extends VariableManager {
    LegacyHourScript(ThemeEngine themeEngine) {
        super(themeEngine, new VariableFactory() {
            @Override
            public Variable create(VariableManager scriptContext, String scriptSource) {
                return new VariableCommandElement(themeEngine, scriptSource);
            }
        });
    }

    @Override
    public boolean isSystemVariable(String name) {
        // For example, version 9000 with "hour" returns false; any other name, or a version of
        // 10000 or more, defers to the superclass.
        return !"hour".equals(name) || host.getScriptVersion() >= 10000.0f
                ? super.isSystemVariable(name)
                : false;
    }
}
