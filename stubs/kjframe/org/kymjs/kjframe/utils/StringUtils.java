// Stands in for KJFrame's org.kymjs.kjframe.utils.StringUtils: emptiness and format checks.
package org.kymjs.kjframe.utils;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /** A password is 6 to 16 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");

    /** True if any of the texts is null or empty. */
    public static boolean isEmpty(CharSequence... texts) {
        for (CharSequence text : texts) {
            if (text == null || text.length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPhone(CharSequence text) {
        return PHONE.matcher(text).matches();
    }

    public static boolean isEmail(CharSequence text) {
        return EMAIL.matcher(text).matches();
    }

    public static boolean isPassword(CharSequence text) {
        return PASSWORD.matcher(text).matches();
    }
}
