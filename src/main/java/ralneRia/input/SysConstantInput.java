/*
 * Input for the sysconstant present type that adds nothing to InputItem except its present string.
 */
package ralneRia.input;

import ralneRia.clock.ThemeEngine;

public class SysConstantInput extends InputItem {
    public SysConstantInput(ThemeEngine host) {
        super(host, "sysconstant");
    }
}
