package com.zenvodor.commons.lang;

import java.util.Arrays;

public class Check {

    /**
     * @param val
     * @return true when value is Boolean.TRUE
     */
    public static boolean isTrue(Boolean val) {
        return Primitive.value(val);
    }


    /**
     * @param val
     * @return true when value is not Boolean.TRUE (including null)
     */
    public static boolean isFalse(Boolean val) {
        // A null counts as false here, so isFalse(null) is true.
        return !Primitive.value(val);
    }

    /**
     * @param val
     * @param from
     * @param to
     * @return true if <b>val</b> between <b>from</b> and <b>to</b>
     */
    public static boolean between(Long val, long from, long to) {
        final long v = Primitive.value(val);
        return v >= from && v <= to;
    }

    /**
     * @param val
     * @param inValueArr
     * @return true if the <b>val</b> is in any of the <b>inValueArr</b>
     */
    public static boolean in(Long val, long... inValueArr) {
        boolean found = false;
        // A null val becomes 0, so in(null, 0L) is true; with no values given the result is false.
        final long v = Primitive.value(val);
        for (long inValue : inValueArr) {
            if (v == inValue) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * @param val
     * @param inValueArr
     * @return true if the <b>val</b> is in any of the <b>inValueArr</b>
     */
    public static boolean in(Object val, Object... inValueArr) {
        // Uses equals, so boxed types must match: in(1L, 1) is false. A null val matches a null
        // entry.
        return Arrays.asList(inValueArr).contains(val);
    }
}
