package com.aldaria.driver.core.util;

/**
 * Utility class for String operations
 */
public final class StringUtil {

    /**
     * The regex "%s+" also consumes trailing s characters, so "%ss" is replaced as one
     * placeholder.
     */
    private static final String PATTERN = "%s+";

    private static final char UNDERLINE = '_';

    private static final char HYPHEN = '-';

    private StringUtil() {
    }

    /**
     * Checks if String is null or empty after being trimmed.
     * @param value String to be checked
     * @return true if the string is null, empty or it is composed just with white spaces.
     */
    public static boolean isEmpty(String value) {
        // trim() strips only characters up to a space, so other Unicode whitespace still counts as
        // content.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Replaces occurrences of '%s' in target by the parameters in source in the same order as they are found in the
     * source array.
     * @param target target string
     * @param sources source objects
     * @return replaced string
     */
    public static String replace(String target, Object... sources) {
        String replacedString = target;
        if (!ArrayUtil.isEmpty(sources) && target != null) {
            for (Object object : sources) {
                String key = String.valueOf(object);
                // Placeholders are filled left to right, so replace("%s of %s", 3, 5) gives "3 of
                // 5". Extra sources are ignored, missing ones leave "%s", and null becomes "null".
                replacedString = replacedString.replaceFirst(PATTERN, java.util.regex.Matcher.quoteReplacement(key));
            }
        }
        return replacedString;
    }

    public static String getLineSkip() {
        return "\n";
    }

    /**
     * Capitalizes the provided string text.
     * @param text source string
     * @return The capitalized string.
     */
    public static String capitalize(final String text) {
        String result;
        if (isEmpty(text)) {
            // Null or blank input returns "", not null.
            result = "";
        } else {
            char[] chars = text.toCharArray();
            // Starting true uppercases the first letter. Whitespace, '_' and '-' start a new word,
            // but other characters do not, so "hELLO_wOrld o'neil" gives "Hello_World O'neil".
            boolean isPreviewsCharacterSpecial = true;
            for (int i = 0; i < chars.length; i++) {
                char currentCharacter = chars[i];
                if (Character.isLetter(currentCharacter)) {
                    chars[i] = isPreviewsCharacterSpecial ? Character.toUpperCase(currentCharacter) :
                            Character.toLowerCase(currentCharacter);
                    isPreviewsCharacterSpecial = false;
                } else if (Character.isWhitespace(currentCharacter) || currentCharacter == UNDERLINE ||
                        currentCharacter == HYPHEN) {
                    isPreviewsCharacterSpecial = true;
                } else {
                    isPreviewsCharacterSpecial = false;
                }
            }
            result = new String(chars);
        }
        return result;
    }

    public static String toUpperCase(String text) {
        // Uses the default locale. Blank input returns "".
        return isEmpty(text) ? "" : String.copyValueOf(text.toCharArray()).toUpperCase();
    }
}
