package com.prirolin.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date Picker Dialog, Use for pick appropriate date using DatePicker
 */
public class MyDatePickerDialog extends DatePickerDialog {
    /**
     * Modes: DATE_PICKER applies no limits, NEW_DATE_PICKER rejects future dates, and
     * EXPIRY_DATE_PICKER rejects past dates.
     */
    public static final int DATE_PICKER = 0;
    public static final int NEW_DATE_PICKER = 1;
    public static final int EXPIRY_DATE_PICKER = 2;

    /**
     * Taken when the dialog is built. Rejected picks snap back to this date, while the limit
     * itself is the current time at each change.
     */
    final Calendar cal = Calendar.getInstance();
    private int mode;

    /**
     * Constructor Method for MyDatePickerDialog
     * @param context
     * @param callBack
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     * @param mode
     */
    public MyDatePickerDialog(Context context, OnDateSetListener callBack,  int year,  int monthOfYear, int dayOfMonth,  int mode) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        this.mode = mode;
    }

    /**
     * Set Minimum and Maximum Date in DatePicker
     * @param view
     * @param newYear
     * @param newMonth
     * @param newDay
     */
    @Override
    public void onDateChanged(DatePicker view, int newYear, int newMonth, int newDay) {
        // Any other mode value accepts every date.
        if (mode==NEW_DATE_PICKER) {
            newDatePicker(view, newYear, newMonth, newDay);

        } else if (mode==EXPIRY_DATE_PICKER) {
            expiryDatePicker(view, newYear, newMonth, newDay);
        }

    }

    /**
     * Show Default DateTime Picker, For Create New Card, Eliminate Future Date
     * @param view
     * @param newYear
     * @param newMonth
     * @param newDay
     */
    private void newDatePicker(DatePicker view, int newYear, int newMonth, int newDay) {
        final Calendar c = Calendar.getInstance();

        // Checked from year down to day, so a later month or day counts only within the current
        // year and month. The DatePicker month and Calendar.MONTH are both zero-based, so they
        // compare directly.
        if (newYear > c.get(Calendar.YEAR))
            view.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        if (newMonth > c.get(Calendar.MONTH) && newYear == c.get(Calendar.YEAR))
            view.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        if (newDay > c.get(Calendar.DAY_OF_MONTH) && newYear == c.get(Calendar.YEAR) && newMonth == c.get(Calendar.MONTH))
            view.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Show Default DateTime Picker, For Check Expiry Date, Eliminate Past Date
     * @param view
     * @param newYear
     * @param newMonth
     * @param newDay
     */
    private void expiryDatePicker(DatePicker view, int newYear, int newMonth, int newDay) {
        // The same cascade as newDatePicker, reversed: earlier years, months or days than now are
        // reset.
        final Calendar c = Calendar.getInstance();

        if (newYear < c.get(Calendar.YEAR))
            view.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        if (newMonth < c.get(Calendar.MONTH) && newYear == c.get(Calendar.YEAR))
            view.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        if (newDay < c.get(Calendar.DAY_OF_MONTH) && newYear == c.get(Calendar.YEAR) && newMonth == c.get(Calendar.MONTH))
            view.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

}
