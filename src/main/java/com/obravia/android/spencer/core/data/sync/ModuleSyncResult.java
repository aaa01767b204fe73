/*
 * Holds the outcome of syncing one module: the module, a name and a success flag, all fixed at
 * construction and shown by toString.
 */
package com.obravia.android.spencer.core.data.sync;

import co.galvania.android.core.module.AbstractModule;

public class ModuleSyncResult {

    private AbstractModule module;
    private String name;
    /**
     * The constructor always overwrites this default.
     */
    private boolean success = false;

    public ModuleSyncResult(AbstractModule module, String name, boolean success) {
        this.module = module;
        this.name = name;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getName() {
        return name;
    }

    public AbstractModule getModule() {
        return module;
    }

    @Override
    public String toString() {
        return "ModuleSyncResult{" +
                "module=" + module +
                ", name='" + name + '\'' +
                ", success=" + success +
                '}';
    }
}
