package com.zalsavex.library.lib.provider;

/**
 * Available options for configuring the scrolls direction
 */
public enum ScrollConfigOptions {
        OFF,
        RIGHT,
        LEFT,
        LINKED;

    /**
     * To rank the enum
     */
    public int getConfigValue() {
        // Values start at 1: OFF=1 through LINKED=4. Reordering changes them.
        return this.ordinal()+1;
        }
    }
