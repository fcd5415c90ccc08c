// Stand-in for the OEM framework class oplus.content.res.OplusExtraConfiguration, written from its callers.
package oplus.content.res;

public class OplusExtraConfiguration {
    public long mThemeChangedFlags;
}
