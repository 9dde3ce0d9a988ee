package com.prirolin.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class DecimalLimit implements InputFilter {

    Pattern mPattern;


    public DecimalLimit(int DigitsBeforeZero, int DigitsAfterZero) {
        // Accepts up to 6 digits, a point and at most 1 digit; or 1 to 3 digits with no point; or
        // empty text.
        mPattern = Pattern.compile("[0-9]{0,"+6+"}\\.[0-9]{0,"+1+"}||[0-9]{1,3}");

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Checks dest, the text before this edit.
        if (!mPattern.matcher(dest).matches()) {
            return "";
        }
        return null;
    }


}
