/*
 * Carries one module key; the no-argument constructor leaves the key null until setKey is called.
 */
package com.aldaria.driver.core.domain;

/**
 * A server-side application module, named by its key (a ModuleKey value). Requests that are
 * scoped to a module carry it.
 */
public class Module {

    private String key;

    public Module() {
    }

    public Module(String key) {
        this.key = key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
