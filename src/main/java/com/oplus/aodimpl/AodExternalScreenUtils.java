package com.oplus.aodimpl;

/**
 * Whether the layout being shown is an external-screen AOD layout: LayoutXmlParseImpl clears the
 * flag at the start of every parse and sets it when the layout holds an external-aod tag; the
 * settings proxy and the root layout then read the external-screen settings and skip the scenes.
 */
public final class AodExternalScreenUtils {

    private static volatile boolean sIsExternalScreenAodView = false;

    private AodExternalScreenUtils() {
    }

    public static boolean isExternalScreenAodView() {
        return sIsExternalScreenAodView;
    }

    public static void setIsExternalScreenAodView(boolean isExternalScreenAodView) {
        sIsExternalScreenAodView = isExternalScreenAodView;
    }

    public static void resetAodExternalScreenFeature() {
        sIsExternalScreenAodView = false;
    }
}
