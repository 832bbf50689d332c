/*
 * An EditText that picks dates through a DatePickerDialog instead of typing. Taps and key presses
 * open a dialog that is built on first use; the chosen date is stored in a Calendar and written
 * back as text in the current SimpleDateFormat pattern. The latest selectable date is eighteen
 * years before construction time. setDate updates both the Calendar and the text.
 */
package com.zenvodor.commons.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditTextDatePicker extends EditText {

    private DatePickerDialog datePickerDialog;
    /**
     * The default pattern gives a two-digit day, an abbreviated month name and a four-digit year,
     * joined by hyphens.
     */
    private String dateFormat = "dd-MMM-yyyy";
    private SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
    private Calendar date = Calendar.getInstance();
    /**
     * Becomes the picker's upper bound once init subtracts 18 years from the current moment.
     */
    private Calendar maxDate = Calendar.getInstance();

    public EditTextDatePicker(Context context) {
        super(context);
        init(context);
    }

    public EditTextDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        maxDate.add(Calendar.YEAR, -18);
        // TYPE_NULL keeps the soft keyboard closed, so the text changes only through the dialog or
        // setDate.
        setInputType(InputType.TYPE_NULL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatePickerDialog(context).show();
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean eventConsumed = true;
                // Back is left unconsumed so it can still dismiss or navigate; every other key is
                // consumed, which blocks hardware typing, and a key-down opens the picker.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    eventConsumed = false;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    getDatePickerDialog(context).show();
                    eventConsumed = true;
                }
                return eventConsumed;
            }
        });
    }

    private DatePickerDialog getDatePickerDialog(Context context) {
        // The dialog is built once and reused, so its starting date is whatever the Calendar held
        // on the first open, and maxDate is applied only then.
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The month is zero-based, as Calendar.set expects, so the listener's value
                    // passes straight through.
                    date.set(year, monthOfYear, dayOfMonth);
                    setText(sdf.format(date.getTime()));
                }
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        return datePickerDialog;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        if (dateFormat != null) {
            // A null pattern keeps the previous formatter; a new pattern affects only text written
            // afterwards.
            this.sdf = new SimpleDateFormat(dateFormat);
        }
    }

    public Date getDate() {
        return date.getTime();
    }

    public void setDate(Calendar date) {
        if (date != null) {
            // The Calendar is stored by reference, so later changes the caller makes to it also
            // change what getDate returns.
            this.date = date;
            setText(sdf.format(date.getTime()));
        }
    }

    public void setDate(Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            setDate(cal);
        }
    }
}
