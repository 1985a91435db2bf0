/*
 * Stateless static checks that take Object, so raw map values can be tested before they are cast.
 */
package unnamed;

/** Argument checks for the WeChat channels. */
public final class Validator {
    /** A string that is not blank. */
    public static boolean isValidString(Object value) {
        // trim() means whitespace alone fails, while " a " passes.
        return value instanceof String && !((String) value).trim().isEmpty();
    }

    /** A string of at most max characters, or null when not required; a required one is not blank. */
    public static boolean isBoundedString(int max, Object value, boolean required) {
        if (value == null) {
            return !required;
        }
        // Example with max 512 and required false: null passes, a 600-character string fails, and
        // a blank string passes because blankness is checked only when required.
        return value instanceof String
            && ((String) value).length() <= max
            && (!required || isValidString(value));
    }
}
