/*
 * Immutable value of an operating system's name, version and architecture, each set once by the
 * constructor and read through its getter.
 */
package com.bravefen.bo.common.actuate;

/**
 * Operating system of a machine.
 */
public class OS {

    private final String name;
    private final String version;
    private final String arch;

    public OS(final String name, final String version, final String arch) {
        this.name = name;
        this.version = version;
        this.arch = arch;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getArch() {
        return arch;
    }
}
