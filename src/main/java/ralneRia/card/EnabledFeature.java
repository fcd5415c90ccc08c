/*
 * A BaseFeature whose isEnabled always reports true.
 */
package ralneRia.card;

import ralneRia.feature.BaseFeature;

public class EnabledFeature extends BaseFeature {

    @Override
    public boolean isEnabled() {
        return true;
    }
}
