/*
 * Restricted base type whose subclasses report through isEnabled whether a feature is on.
 */
package ralneRia.feature;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class FeatureGate {
    public abstract boolean isEnabled();
}
