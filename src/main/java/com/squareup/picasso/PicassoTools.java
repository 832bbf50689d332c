package com.squareup.picasso;

/**
 * Lives in Picasso's package because the memory cache field of Picasso is package-private.
 */
public class PicassoTools {

    /**
     * Empties the memory cache of the given Picasso. Requests already running are not affected.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
