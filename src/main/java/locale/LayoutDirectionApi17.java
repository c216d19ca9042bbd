package locale;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Layout direction of a locale through TextUtils, available from API 17.
 */
class LayoutDirectionApi17 {

    public static int getLayoutDirection(final Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }

}
