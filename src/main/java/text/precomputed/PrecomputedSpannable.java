/*
 * Wraps the text layout settings of a platform PrecomputedText.Params in a value class that can be
 * compared and hashed. The constructor copies the paint, direction, break strategy and hyphenation
 * frequency. isSameMetrics compares the settings that change measurement, equals adds text
 * direction, and hashCode hashes a subset of those same values. The platform params object itself
 * is kept only on Android Q and later.
 */
package text.precomputed;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public abstract class PrecomputedSpannable implements Spannable {
    public static final class Params {
        private final TextPaint textPaint;
        private final TextDirectionHeuristic textDirection;
        private final int breakStrategy;
        private final int hyphenationFrequency;

        final PrecomputedText.Params platformParams;

        public Params(PrecomputedText.Params params) {
            textPaint = params.getTextPaint();
            textDirection = params.getTextDirection();
            breakStrategy = params.getBreakStrategy();
            hyphenationFrequency = params.getHyphenationFrequency();
            // Before Q (API 29) the platform object is not kept, so code reading platformParams
            // must handle null.
            platformParams = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? null : params;
        }

        /**
         * Checks the two int settings first, then each paint property, returning false at the
         * first difference. Text direction is left out, so params that differ only in direction
         * match here but not in equals. other must not be null, since its getters are called
         * directly.
         */
        public boolean isSameMetrics(Params other) {
            if (breakStrategy != other.getBreakStrategy()) {
                return false;
            }
            if (hyphenationFrequency != other.getHyphenationFrequency()) {
                return false;
            }
            if (textPaint.getTextSize() != other.getTextPaint().getTextSize()) {
                return false;
            }
            if (textPaint.getTextScaleX() != other.getTextPaint().getTextScaleX()) {
                return false;
            }
            if (textPaint.getTextSkewX() != other.getTextPaint().getTextSkewX()) {
                return false;
            }
            if (textPaint.getLetterSpacing() != other.getTextPaint().getLetterSpacing()) {
                return false;
            }
            // TextUtils.equals treats two null feature strings as equal, which calling equals on a
            // null string would not allow.
            if (!TextUtils.equals(
                    textPaint.getFontFeatureSettings(), other.getTextPaint().getFontFeatureSettings())) {
                return false;
            }
            if (textPaint.getFlags() != other.getTextPaint().getFlags()) {
                return false;
            }
            if (textPaint.isElegantTextHeight() != other.getTextPaint().isElegantTextHeight()) {
                return false;
            }
            // getTextLocales returns a LocaleList, compared with its own equals.
            if (!textPaint.getTextLocales().equals(other.getTextPaint().getTextLocales())) {
                return false;
            }

            // Two null typefaces count as equal; otherwise Typeface.equals decides.
            if (textPaint.getTypeface() == null) {
                return other.getTextPaint().getTypeface() == null;
            } else {
                return textPaint.getTypeface().equals(other.getTextPaint().getTypeface());
            }
        }

        public int getBreakStrategy() {
            return breakStrategy;
        }

        public int getHyphenationFrequency() {
            return hyphenationFrequency;
        }

        public TextDirectionHeuristic getTextDirection() {
            return textDirection;
        }

        public TextPaint getTextPaint() {
            return textPaint;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }

            Params other = (Params) o;
            if (!isSameMetrics(other)) {
                return false;
            }
            // Direction heuristics are compared by reference, so only the same instance matches.
            return this.textDirection == other.getTextDirection();
        }

        @Override
        public int hashCode() {
            // Font feature settings are left out, but every hashed value is also checked by
            // equals, so equal params still hash equal. Float and int values are boxed for the
            // varargs call.
            return ObjectsCompat.hash(
                    textPaint.getTextSize(),
                    textPaint.getTextScaleX(),
                    textPaint.getTextSkewX(),
                    textPaint.getLetterSpacing(),
                    textPaint.getFlags(),
                    textPaint.getTextLocales(),
                    textPaint.getTypeface(),
                    textPaint.isElegantTextHeight(),
                    textDirection,
                    breakStrategy,
                    hyphenationFrequency);
        }

        /**
         * Paint flags and font feature settings, which isSameMetrics does compare, are not
         * printed, so two params that print the same text may still be unequal.
         */
        @Override
        public String toString() {
            // Includes variation settings, which isSameMetrics does not compare.
            return "{"
                    + "textSize=" + textPaint.getTextSize()
                    + ", textScaleX=" + textPaint.getTextScaleX()
                    + ", textSkewX=" + textPaint.getTextSkewX()
                    + ", letterSpacing=" + textPaint.getLetterSpacing()
                    + ", elegantTextHeight=" + textPaint.isElegantTextHeight()
                    + ", textLocale=" + textPaint.getTextLocales()
                    + ", typeface=" + textPaint.getTypeface()
                    + ", variationSettings=" + textPaint.getFontVariationSettings()
                    + ", textDir=" + textDirection
                    + ", breakStrategy=" + breakStrategy
                    + ", hyphenationFrequency=" + hyphenationFrequency
                    + "}";
        }
    }
}
