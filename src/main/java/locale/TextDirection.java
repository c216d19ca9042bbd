package locale;

import android.os.Build;

import java.util.Locale;

/**
 * Use TextDirection to determine directionality of a locale.
 */
public class TextDirection {

    // Implementation
    private static BaseImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            impl = new ApiV17Impl();
        else
            impl = new BaseImpl();
    }

    // Static Fields
    public static final Locale emptyLocale = new Locale("", "");

    /** Static fields for arabic and hebrew script **/
    private static String arabicScript = "Arab";

    private static String hebrewScript = "Hebr";

    // Public

    /**
     * The directionality of the locale. This is useful to know the text director needed in order to
     * display text in the locale.
     * 
     * @param locale The locale
     * @return the direction reported by the current implementation
     */
    public static int getDirection(final Locale locale) {
        return impl.getDirection(locale);
    }

    /** The Api17 specific subclass. */
    private static class ApiV17Impl extends BaseImpl {
        /** The basecontructor. **/
        private ApiV17Impl() {
            super();
        }

        @Override
        public int getDirection(final Locale locale) {
            return LayoutDirectionApi17.getLayoutDirection(locale);
        }
    }

    /**
     * The base class, used below API 17.
     */
    private static class BaseImpl {

        /**
         * The directionality of the first character of the locale's display name.
         * 
         * @param loc The locale.
         * @return 0 for LTR and 1 for RTL.
         */
        private static int directionalityOf(final Locale loc) {
            int result = 0;
            switch (Character.getDirectionality(loc.getDisplayName(loc).charAt(0))) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    result = 1;
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * The directionality of the locale. This is useful to know the text director needed in
         * order to display text in the locale.
         * 
         * @param locale The locale
         * @return 0 for LTR and 1 for RTL.
         */
        public int getDirection(final Locale locale) {
            // If the locale is null or empty, return LTR.
            if (locale == null || locale.equals(emptyLocale))
                return 0;
            // Without a known script, fall back to the display name's first character.
            final String script = IcuCompatIcs.getScript(locale);
            if (script == null) {
                return directionalityOf(locale);
            }
            // Arabic and Hebrew scripts are RTL, everything else LTR.
            if (script.equalsIgnoreCase(arabicScript) || script.equalsIgnoreCase(hebrewScript)) {
                return 1;
            }
            return 0;
        }
    }
}
