/*
 * Watches variables on behalf of an ExpressionValue and reacts only once the owner is initialised
 * and the manager's scale differs from the owner's initial scale. An owner without an expression
 * has its stored value rescaled in place; any other owner recomputes through its own change
 * handler.
 */
package ralneRia.expression;

import ralneRia.provider.VariableChangeListener;

class VariableWatcher implements VariableChangeListener {
    final ExpressionValue owner;

    VariableWatcher(ExpressionValue owner) {
        this.owner = owner;
    }

    @Override
    public void onVariableChange(String key, String value) {
        if (ExpressionValue.isInitialized(this.owner) && ExpressionValue.getInitScale(this.owner) != this.owner.manager.getScale()) {
            if (this.owner.expression == null) {
                // A non-positive initial scale is set to 1 so the division below cannot divide by
                // zero.
                if (ExpressionValue.getInitScale(this.owner) <= 0.0f) {
                    ExpressionValue.setInitScale(this.owner, 1.0f);
                }
                // For example, value 30 with initial scale 1.5 unscales to 20, and a current scale
                // of 2 then gives 40.
                float unscaled = this.owner.value / ExpressionValue.getInitScale(this.owner);
                this.owner.value = this.owner.manager.getScale() * unscaled;
                this.owner.applyValue(this.owner.value);
                return;
            }
            this.owner.onVariableChange(null, null);
        }
    }
}
