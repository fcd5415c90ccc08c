/*
 * A theme engine nested in a parent engine, with persistent variables shared both ways. The
 * constructor copies the parent's settings and wraps the parent's original variable store twice.
 * The parent gets a ParentVariableStore and this child a ChildVariableStore. Both write to that
 * same original store, and each copies writes of persistent variables into the other engine's
 * Variable objects. onDestroy2 puts the original store back on the parent if this child still owns
 * the wrapper. getXmlFileName lets a caller name the layout file to load.
 */
package ralneRia.card;

import android.content.Context;
import android.text.TextUtils;

import ralneRia.host.WidgetHost;
import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.provider.Variable;
import ralneRia.provider.VariableStore;
import ralneRia.text.ConcatBuilder;

public class ChildEngine extends ThemeEngine {

    private final ThemeEngine parentEngine;
    private final String overrideName;

    public ChildEngine(ThemeEngine parentEngine, Context context, WidgetHost host, String overrideName) {
        // The view arguments carry zero sizes and nulls. Only the tracker and its flag come from
        // the parent.
        super(context, host, parentEngine.getTracker(), new ViewArgs(0, 0, null, null, parentEngine.getTracker().getFlag()));
        // Copied after the super call, so it replaces whatever settings the base constructor set.
        settings.set(parentEngine.settings.get());
        this.parentEngine = parentEngine;
        this.overrideName = overrideName;
        // Read before the parent's store is replaced. Both wrappers delegate to this original
        // store, and onDestroy2 restores it.
        final VariableStore parentVariableStore = parentEngine.variableManager.getStore();

        // 父子引擎各自换上包装后的存储，使共享变量互相同步
        final ParentVariableStore newParentVariableStore = new ParentVariableStore(parentVariableStore, this);

        // From here on, every write through the parent's manager also reaches this child's
        // persistent variables.
        parentEngine.variableManager.setStore(newParentVariableStore);

        final ChildVariableStore childVariableStore = new ChildVariableStore(parentVariableStore, this, parentEngine);

        variableManager.setStore(childVariableStore);
    }

    @Override
    protected String getXmlFileName(String packageName) {
        // A null or empty override falls back to the base class's file naming.
        if (TextUtils.isEmpty(overrideName)) {
            return super.getXmlFileName(packageName);
        }
        return overrideName;
    }

    @Override
    public void onDestroy2() {
        VariableStore variableStore = parentEngine.variableManager.getStore();
        if (variableStore instanceof ParentVariableStore) {
            ParentVariableStore parentVariableStore = (ParentVariableStore) variableStore;
            // The store is restored only if the parent still holds the wrapper owned by this
            // child. A wrapper installed later by another child is left in place.
            if (parentVariableStore.owner == this) {
                // Clearing the owner stops the wrapper from writing into this child, even if
                // something still holds a reference to it.
                parentVariableStore.owner = null;
                parentEngine.variableManager.setStore(parentVariableStore.childStore);
                log("ChildEngineUtil", "onDestroy recovery parent store!");
            }
        }
        // The base teardown runs last, after the parent's store has been restored.
        super.onDestroy2();
    }

    /**
     * Installed on the parent engine. It forwards every call to the original store and mirrors
     * writes into the owning child's persistent variables.
     */
    private static class ParentVariableStore implements VariableStore {

        /**
         * A null owner turns mirroring off. It is cleared on destroy, on restore, or when the
         * owner is found destroyed.
         */
        ChildEngine owner;
        final VariableStore childStore;

        public ParentVariableStore(VariableStore childStore, ChildEngine owner) {
            this.childStore = childStore;
            this.owner = owner;
        }

        @Override
        public void clear() {
            if (childStore != null) {
                childStore.clear();
            }
        }

        @Override
        public void put(String key, String value) {
            // The original store is always written first, whatever the owner's state.
            if (childStore != null) {
                childStore.put(key, value);
            }
            if (owner == null) {
                return;
            }
            // A destroyed owner is dropped on the next put, so later puts skip the check.
            if (owner.destroyed) {
                owner = null;
                return;
            }
            Variable variable = owner.variableManager.findVariable(key);
            // Only variables the child itself declares as persist are updated. Other keys stay in
            // the shared store only.
            if (variable != null && variable.persist) {
                owner.log("ChildEngineUtil" + "-" + "ParentVariableStore", ConcatBuilder.concat("setValue update child variable! name=", key, " value=", value));
                variable.setValueInternal(value, false);
            }
        }

        @Override
        public String get(String name, String defaultValue) {
            if (childStore != null) {
                if (owner != null) {
                    // The owner is used only for logging here. Reads return the original store's
                    // value whether or not an owner is set.
                    owner.log("ChildEngineUtil" + "-" + "ParentVariableStore", "getValue name=" + name + " ");
                }
                return childStore.get(name, defaultValue);
            }
            return defaultValue;
        }

        @Override
        public void onDestroy() {
            if (childStore != null) {
                childStore.onDestroy();
            }
            owner = null;
        }
    }

    /**
     * Installed on the child engine. Writes go to the original store and into the parent's
     * persistent Variable. Reads prefer that Variable's live value.
     */
    private static class ChildVariableStore implements VariableStore {
        private VariableStore parentStore;
        private final ChildEngine owner;
        private final ThemeEngine engine;

        public ChildVariableStore(
                VariableStore parentVariableStore,
                ChildEngine childEngine,
                ThemeEngine parentEngine) {
            parentStore = parentVariableStore;
            owner = childEngine;
            engine = parentEngine;
        }

        @Override
        public void clear() {

        }

        @Override
        public void put(String key, String value) {

            owner.log("ChildEngineUtil" + "-" + "ChildVariableStore", ConcatBuilder.concat("setValue name=", key, " value=", value));

            // Once the parent is destroyed, child writes are dropped entirely, including the write
            // to the store.
            if (engine.destroyed) {
                return;
            }

            if (parentStore != null) {
                parentStore.put(key, value);
            }

            Variable parentVariable = engine.variableManager.findVariable(key);

            if (parentVariable != null && parentVariable.persist) {
                owner.log("ChildEngineUtil" + "-" + "ChildVariableStore", ConcatBuilder.concat("setValue update parent variable! name=", key, " value=", value));
                parentVariable.setValueInternal(value, false);
            }
        }

        @Override
        public String get(String name, String defaultValue) {
            // After the parent is destroyed, every read returns the default.
            if (engine.destroyed) {
                return defaultValue;
            }

            Variable parentVariable = engine.variableManager.findVariable(name);
            // Persistent names are read from the parent's Variable rather than the store, so the
            // child sees the parent's current value.
            if (parentVariable != null && parentVariable.persist) {
                return parentVariable.getValue();
            }

            if (parentStore == null) {
                return defaultValue;
            }

            return parentStore.get(name, defaultValue);

        }

        @Override
        public void onDestroy() {
            // Drops the shared store and detaches this wrapper from the child's manager by setting
            // its store to null.
            parentStore = null;
            owner.variableManager.setStore(null);
        }
    }
}
