/*
 * Listens for changes to a variable's global setting and copies the setting's current value into
 * that Variable, passing its existing value to getValue.
 */
package ralneRia.provider;


class GlobalSettingObserver implements ralneRia.clock.GlobalSettingObserver.ChangeListener {
    final Variable outer;

    GlobalSettingObserver(Variable varTmp) {
        this.outer = varTmp;
    }

    @Override
    public void onChanged() {

        if (this.outer.globalSetting != null) {
            // Passing false keeps setValueInternal from writing the value back into the same
            // global setting, though listeners are still notified.
            this.outer.setValueInternal(this.outer.globalSetting.getValue(this.outer.value), false);
        } else {
            this.outer.manager.getTracker().logInfo("Var", "mGlobalSetting Observer onChanged mGlobalSetting is null");
        }

    }
}
