/*
 * Abstract class with two private static methods whose bodies are empty; the annotation suppresses
 * unused-member warnings for them.
 */
package com.ralbetec.ads.advertiser;

@SuppressWarnings("unused")
public abstract class BaseHelper {
    /**
     * Do nothing.
     */
    private static void doNothingA() {

    }
    
    /**
     * Do nothing again.
     */
    private static void doNothingB() {
    	
    }
}
