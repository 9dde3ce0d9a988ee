package com.prirolin.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Returning null accepts the edit as typed, and returning "" rejects it.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    Pattern mPattern;
    private int beforeZero;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // beforeZero holds one less than the requested digit count. Both the pattern and the
        // dot-position checks work from that value.
        this.beforeZero = digitsBeforeZero - 1;
        mPattern = Pattern.compile("[0-9]{0," +
                beforeZero + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
    }

    public DecimalDigitsInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // A dot is dropped when the text it does not replace already holds a separator.
        String kept = dest.subSequence(0, dstart) + "" + dest.subSequence(dend, dest.length());
        if (source.toString().equals(".") && (kept.contains(".") || kept.contains(",")))
            return "";

        // A dot typed at the very start is replaced with "0.".
        if (source.toString().equals(".") && dstart == 0)
            return "0.";
        if (source.toString().equals("."))
            return null;

        int dotPos = -1;
        int len = dest.length();

        // Either '.' or ',' counts as the separator, and only the first one found is used.
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPos = i;
                break;
            }
        }

        if (dotPos >= 0) {
            if (dotPos >= beforeZero + 2) {
                return "";
            } else if (dend <= dotPos + 2) {
                return null;
            } else if (dotPos > beforeZero) {
                return "";
            } else if (dend <= dotPos) {
                return null;
            }
        }

        // Matched against dest, which is the text before this edit, not the text that would result
        // from it. The no-argument filter has no pattern, so it skips this check.
        if (mPattern != null && !mPattern.matcher(dest).matches()) {
            return "";
        }

        return null;
    }

    /**
     * Accepts a decimal point but no sign. Limits are counted on the current text, less the range
     * the input replaces, plus the new input, wherever the cursor is.
     */
    public static InputFilter decimalFilter(final EditText editText, final int beforeDecimal, final int afterDecimal) {

        return new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String textInFullForm = dest.subSequence(0, dstart) + ""
                        + dest.subSequence(dend, dest.length()) + source.toString();

                if (textInFullForm.equals("."))
                    return "0.";

                //before decimal count
                if (textInFullForm.toString().indexOf(".") == -1) {
                    if (textInFullForm.length() > beforeDecimal)
                        return "";

                } else {
                    //after decimal count
                    String data = textInFullForm.substring(textInFullForm.indexOf(".") + 1);
                    if (data.length() > afterDecimal)
                        return "";
                }

                // Once the length limits pass, the listener's own filter still drops characters
                // that are not digits or the point.
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
    }
}
