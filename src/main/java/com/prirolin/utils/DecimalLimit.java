package com.prirolin.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class DecimalLimit implements InputFilter {

    Pattern mPattern;


    public DecimalLimit(int DigitsBeforeZero, int DigitsAfterZero) {
        // Accepts up to DigitsBeforeZero digits, a point and at most DigitsAfterZero digits; or 1 to
        // 3 digits with no point; or empty text.
        mPattern = Pattern.compile("[0-9]{0,"+DigitsBeforeZero+"}\\.[0-9]{0,"+DigitsAfterZero+"}||[0-9]{1,3}");

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Checks the text as it would be after this edit.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        if (!mPattern.matcher(result).matches()) {
            return "";
        }
        return null;
    }


}
