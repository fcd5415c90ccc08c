/*
 * Keeps the registry of Variable objects by name, creating them on first use through an optional
 * VariableFactory, and routes reads, writes and listener calls to them. A small fixed set of
 * system names can be redirected through an alias map before lookup. addDependency keeps a map of
 * each expression variable's flattened dependencies so Variable can detect reference cycles, and a
 * VariableStore backs persisted values until destroy closes it. Most registry access locks the
 * variables map, and the three public setters re-post themselves to the main thread when called
 * from elsewhere.
 */
package ralneRia.provider;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.Tracker;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;
import ralneRia.util2.ThreadUtils;

public class VariableManager {
    /**
     * Maps an alias to a real variable name; it is consulted only for names that isSystemVariable
     * accepts.
     */
    private final HashMap<String, String> aliases;
    /**
     * Maps each variable to the set of variables its expression ultimately depends on; created on
     * the first addDependency call that has dependencies.
     */
    private HashMap<String, HashSet<String>> dependencies;
    protected final ScriptContext host;
    public static int instanceCount;
    private final VariableFactory factory;
    private final HashMap<String, Variable> variables;
    private VariableStore store;

    public VariableManager(ScriptContext host, VariableFactory factory) {
        // The default store is tied to the host; setStore can replace it.
        VariableStoreImpl store = new VariableStoreImpl(host);
        this.variables = new HashMap();
        this.aliases = new HashMap();
        this.host = host;
        this.factory = factory;
        this.store = store;
    }

    public void addAlias(String alias, String name) {
        synchronized (this.aliases) {
            this.aliases.put(alias, name);
        }

    }

    public void registerVariable(Variable variable) {
        synchronized (this.variables) {
            Variable current = this.variables.get(variable.name);
            // The first registration of a name wins; a later variable with the same name is
            // ignored.
            if (current == null) {
                this.variables.put(variable.name, variable);
            }

        }
    }

    public void addListener(String key, VariableChangeListener listener) {
        if (this.isSystemVariable(key)) {
            // Example: if touch_x has an alias to another name, the listener attaches to that
            // other variable.
            String alias = this.aliases.get(key);
            if (!TextUtils.isEmpty(alias)) {
                key = alias;
            }
        }

        synchronized (this.variables) {
            // Creates the variable if needed, so listeners can subscribe before the variable is
            // declared.
            Variable var = this.getOrCreate(key);
            if (!var.listeners.contains(listener)) {
                var.listeners.add(listener);
            }

        }
    }

    public Variable createVariable(String name) {
        return this.factory == null ? new Variable(this, name) : this.factory.create(this, name);
    }

    public float getFloatValue(String key) {
        float value = 0.0F;
        // Reading a float also creates the variable if it is missing; null or unparsable text
        // yields 0, and the parse error is logged.
        String valueStr = this.getStringValue(key);
        if (valueStr != null) {
            try {
                value = Float.parseFloat(valueStr);
            } catch (Exception e) {
                Tracker tracker = this.getTracker();
                ErrorLog.logError(e, TextBuilder.start("getFloatValue failed! name=", key, ", value=", valueStr,
                        ", err="), "Engine", "VariableManager");
            }
        }

        return value;
    }

    public String getAlias(String alias) {
        return this.aliases.get(alias);
    }

    public Variable getOrCreate(String name) {
        synchronized (this.variables) {
            Variable var = this.variables.get(name);
            // Creation and registration happen under the same lock, so concurrent callers get the
            // same instance.
            if (var == null) {
                var = this.createVariable(name);
                this.registerVariable(var);
            }

            return var;
        }
    }

    public Variable getOrCreateWithValue(String name, String value) {
        synchronized (this.variables) {
            Variable var = this.variables.get(name);
            if (var == null) {
                var = this.createVariable(name);
                // The value is applied only to a freshly created variable; an existing one keeps
                // its value. With notify set, a variable that already persists, such as one named
                // point_count, writes the value to the store.
                var.setValueInternal(value, true);
                this.registerVariable(var);
            }

            return var;
        }
    }

    public float getScale() {
        return this.host.getScale();
    }

    public Tracker getTracker() {
        return this.host.getTracker();
    }

    public String getStringValue(String key) {
        if (this.isSystemVariable(key)) {
            String alias = this.aliases.get(key);
            if (!TextUtils.isEmpty(alias)) {
                key = alias;
            }
        }

        // Returns null for a variable that was never assigned.
        return this.getOrCreate(key).value;
    }

    public String getPersistedValue(String key, String defaultValue) {
        // After destroy the store is null and the default is returned.
        return this.store != null ? this.store.get(key, defaultValue) : defaultValue;
    }

    public Variable findVariable(String name) {
        // Looks up without creating and without taking the lock.
        return this.variables.get(name);
    }

    public VariableStore getStore() {
        return this.store;
    }

    public boolean hasVariable(String name) {
        Variable var = this.variables.get(name);
        return var != null;
    }

    public void clearStore() {
        if (this.store != null) {
            this.store.clear();
        }

    }

    public void loadPersisted(String name) {
        Variable var;
        synchronized (this.variables) {
            var = this.variables.get(name);
            if (var == null) {
                // Always a plain Variable here, not one from the factory.
                var = new Variable(this, name);
                this.registerVariable(var);
            }
        }

        var.persist = true;
        String value = null;
        if (this.store != null) {
            value = this.store.get(name, null);
        }

        // Loaded without notify so it is not written back; a missing stored value sets the
        // variable to null, clearing any existing value.
        var.setValueInternal(value, false);
    }

    public boolean isSystemVariable(String name) {
        // Only these six names can be redirected through an alias.
        return !TextUtils.isEmpty(name) &&
                ("touch_x".equals(name) ||
                        "touch_y".equals(name) ||
                        "touch_begin_x".equals(name) ||
                        "touch_begin_y".equals(name) ||
                        "time_format".equals(name) ||
                        "hour".equals(name));
    }

    // Records the transitive dependencies of key; returns false if they would form a cycle.
    public boolean addDependency(String key, HashSet<String> deps) {
        // No dependency set means nothing to check, so the variable is accepted.
        if (deps == null) {
            return true;
        } else if (deps.contains(key)) {
            return false;
        } else {
            if (this.dependencies == null) {
                this.dependencies = new HashMap();
            }

            // Collects the known dependencies whose own sets will be merged into deps after the
            // scan.
            HashSet refreshSet = new HashSet();
            Iterator it = deps.iterator();

            while (true) {
                while (true) {
                    String depKey;
                    do {
                        if (!it.hasNext()) {
                            it = refreshSet.iterator();

                            while (it.hasNext()) {
                                depKey = (String) it.next();
                                // Example: with b = c * 2 already stored as b -> {c}, adding a = b
                                // + 1 replaces b in a's set with {c}, so a is stored as {c}.
                                HashSet depOfDepKey = (HashSet) this.dependencies.get(depKey);
                                deps.remove(depKey);
                                deps.addAll(depOfDepKey);
                            }

                            refreshSet.clear();
                            // Second pass: finds every stored variable that depends on key.
                            it = this.dependencies.entrySet().iterator();

                            while (true) {
                                while (true) {
                                    Map.Entry entry;
                                    do {
                                        if (!it.hasNext()) {
                                            it = refreshSet.iterator();

                                            while (it.hasNext()) {
                                                depKey = (String) it.next();
                                                HashSet depOfDepKey = (HashSet) this.dependencies.get(depKey);
                                                // Each dependent drops key and inherits key's
                                                // flattened dependencies instead.
                                                depOfDepKey.remove(key);
                                                depOfDepKey.addAll(deps);
                                            }

                                            // The caller's set, now modified in place, becomes the
                                            // stored entry for key.
                                            this.dependencies.put(key, deps);
                                            return true;
                                        }

                                        entry = (Map.Entry) it.next();
                                    } while (!((HashSet) entry.getValue()).contains(key));

                                    // A variable that depends on key and is also one of key's
                                    // dependencies closes a cycle; deps may already be flattened
                                    // when this returns false.
                                    if (deps.contains(entry.getKey())) {
                                        return false;
                                    }

                                    refreshSet.add(entry.getKey());
                                }
                            }
                        }

                        depKey = (String) it.next();
                    } while (!this.dependencies.containsKey(depKey));

                    HashSet depOfDepKey = (HashSet) this.dependencies.get(depKey);
                    // Example: with a stored as {c}, adding c = a finds c inside a's set and
                    // reports a cycle.
                    if (depOfDepKey.contains(key)) {
                        return false;
                    }

                    refreshSet.add(depKey);
                }
            }
        }
    }

    public void removeListener(String key, VariableChangeListener listener) {
        if (this.isSystemVariable(key)) {
            String alias = this.aliases.get(key);
            if (!TextUtils.isEmpty(alias)) {
                key = alias;
            }
        }

        synchronized (this.variables) {
            // Removing a listener also creates the variable if it was missing.
            this.getOrCreate(key).listeners.remove(listener);
        }
    }

    public void destroy() {
        if (this.store != null) {
            // The store is closed first, so any later persistence reads fall back to defaults and
            // writes are dropped.
            this.store.onDestroy();
            this.store = null;
        }
        synchronized (this.variables) {
            Collection values = this.variables.values();
            Iterator iterator = values.iterator();

            while (iterator.hasNext()) {
                Variable variable = (Variable) iterator.next();
                if (variable != null) {
                    // Resetting unregisters each variable's global observer and clears its
                    // listeners before the registry is emptied.
                    variable.reset();
                }
            }

            this.variables.clear();
        }
    }

    public void setValue(final String key, final String value) {
        if (ThreadUtils.isMainThread()) {
            this.getOrCreate(key).setValueInternal(value, true);
        } else {
            // Called off the main thread, the write happens later, so an immediate read from the
            // calling thread may still see the old value.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    VariableManager.this.setValue(key, value);
                }
            });
        }
    }

    public void setPersistentValue(final String key, final String value) {
        if (ThreadUtils.isMainThread()) {
            synchronized (this.variables) {
                Variable var = this.getOrCreate(key);
                // Persistence is switched on before the write, so the value reaches the local
                // store unless global persistence is active.
                var.persist = true;
                var.setStringValue(value);
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    VariableManager.this.setPersistentValue(key, value);
                }
            });
        }
    }

    public void setGlobalValue(final String key, final String value) {
        if (ThreadUtils.isMainThread()) {
            synchronized (this.variables) {
                Variable var = this.getOrCreate(key);
                // Global persistence is enabled first, so the notifying write goes to the global
                // setting.
                var.setGlobalPersist(true);
                var.setValueInternal(value, true);
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    VariableManager.this.setGlobalValue(key, value);
                }
            });
        }
    }

    public void storeValue(String key, String value) {
        // Writes are dropped once the store is gone.
        if (this.store != null) {
            this.store.put(key, value);
        }

    }

    public void setStore(VariableStore store) {
        // Setting null turns off persisted reads and writes.
        this.store = store;
    }
}
