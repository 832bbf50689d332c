/*
 * Compile-time debug switches; interface fields are implicitly public static final, and all are
 * false.
 */
package com.zenvodor.commons.util;

public interface Debug {

    boolean MODE = false;
    boolean SHOW_APPRATER_ON_START = false;
    boolean DISABLE_AD = false;

}
