package com.zenvodor.commons.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    /**
     * @param text
     * @return true when text is null, empty or only whitespace
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0, len = text.length(); i < len; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits at every separator and keeps empty fields, leading and trailing ones included, so
     * "a\t\tb\t" gives [a, , b, ]. A text without the separator gives a one-element list.
     *
     * @param text
     * @param separator
     * @return the fields in order
     */
    public static List<String> split(String text, char separator) {
        List<String> list = new ArrayList<String>();
        int from = 0;
        int index;
        while ((index = text.indexOf(separator, from)) != -1) {
            list.add(text.substring(from, index));
            from = index + 1;
        }
        list.add(text.substring(from));
        return list;
    }

    /**
     * Replaces the part between each <b>start</b> and the next <b>end</b> after it with
     * <b>replacement</b>; start and end themselves are kept. An end of "$" means the end of the
     * text. For example replaceBetween("/read/42", "/read/", "$", "####") gives "/read/####".
     * A start that is not found, or not followed by end, leaves the text from there unchanged.
     *
     * @param text may be null, which is returned as is
     * @param start
     * @param end
     * @param replacement
     * @return the text with every such part replaced
     */
    public static String replaceBetween(String text, String start, String end, String replacement) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int startIndex;
        while ((startIndex = text.indexOf(start, from)) != -1) {
            int betweenIndex = startIndex + start.length();
            int endIndex = "$".equals(end) ? text.length() : text.indexOf(end, betweenIndex);
            if (endIndex == -1) {
                break;
            }
            sb.append(text, from, betweenIndex).append(replacement);
            from = endIndex;
            if (from == text.length()) {
                break;
            }
        }
        sb.append(text.substring(from));
        return sb.toString();
    }
}
