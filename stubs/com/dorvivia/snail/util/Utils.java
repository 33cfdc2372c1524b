/*
 * Stand-in for the maker's string helper behind the code's hidden strings. It decodes nothing: it
 * hands back the text it is given.
 */
package com.dorvivia.snail.util;

public final class Utils {
    public static String decodeString(String text, String key) {
        return text;
    }
}
