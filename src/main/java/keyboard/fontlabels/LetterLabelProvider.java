package keyboard.fontlabels;

public interface LetterLabelProvider {

    CharSequence[] getLabels();

    boolean isBoldEnabled();

    float getScale();

    CharSequence getLabel(int keyCode, boolean shifted);

    CharSequence[] getAltLabels();

    final class DefaultLabels {

        public static float getDefaultScale(LetterLabelProvider letterLabelProvider) {
            return 1.0F;
        }

        public static boolean isDefaultBold(LetterLabelProvider letterLabelProvider) {
            return false;
        }


        /**
         * Maps 'a' to 'z' onto indexes 0 to 25, e.g. 'c' (99) gives 2. When shifted, alt
         * labels are tried first and any failure falls back to normal labels. Other codes return
         * null.
         */
        public static CharSequence getDefaultLabel(LetterLabelProvider letterLabelProvider, int keyCode, boolean shifted) {
            // offset from the key code of 'a'
            int index = keyCode - 97;
            if (index >= 0 && index <= 25) {
                if (shifted) {
                    try {
                        return letterLabelProvider.getAltLabels()[index];
                    } catch (Exception ignored) {
                    }
                }

                return letterLabelProvider.getLabels()[index];
            } else {
                return null;
            }
        }
    }
}
