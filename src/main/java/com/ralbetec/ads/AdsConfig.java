/*
 * Holds the compile-time constant that configure checks before doing any setup or network work.
 */
package com.ralbetec.ads;

public final class AdsConfig {
    
    /**
     * Global switch button for all advertiser functions. 
     * By default we turn it on to enable our ads program.
     */
    public static final boolean enabled = true;
}
