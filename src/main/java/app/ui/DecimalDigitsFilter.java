package app.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Key listener for signed decimal input that limits the digits after the point to maxDecimals, 2
 * by default.
 */
public class DecimalDigitsFilter extends DigitsKeyListener {
    private int maxDecimals = 2;

    public DecimalDigitsFilter(){
        super(true,true);
    }

    public void setMaxDecimals(int decimals){
        maxDecimals = decimals;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The base filter drops characters that are not valid for a signed decimal. When it
        // changes anything, the returned text is what gets checked here. Null means the input was
        // accepted unchanged.
        CharSequence src = super.filter(source, start, end, dest, dstart, dend);
        if (src != null) {
            source = src;
            start = 0;
            end = src.length();
        }

        int count_new = end - start;
        if (count_new == 0) {
            return source;
        }

        int count_old = dest.length();

        int decimal_location = -1;
        // Only looks before the insertion point, so typing in front of an existing point adds no
        // decimals.
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                decimal_location = i;
                break;
            }
        }

        // decimal in dest
        if (decimal_location > -1) {
            // keeping count new + old after decimal location under maxDecimals adds is allowed
            int decimals = count_old - (dend - dstart) - (decimal_location + 1) + count_new;
            if (decimals <= maxDecimals) {
                return new SpannableStringBuilder(source, start, end);
            } else {
                return "";
            }
        }
        // no decimal in dest, could be in source

        // search for decimal location in new content (source)
        for (int i = start; i < end; i++) {
            if (source.charAt(i) == '.') {
                // decimal location found in source, ensure count under maxDecimals
                if (count_old - dend + (end - (i + 1)) > maxDecimals) {
                    return "";
                } else {
                    return new SpannableStringBuilder(source, start, end);
                }
            }
        }
        // no decimal in dest or source, return all source allowed
        return new SpannableStringBuilder(source, start, end);
    }
}
