/*
 * Converts between Date and text in two fixed day-first patterns, and derives a whole-year age
 * from a birth date. Null input gives "", null or 0 rather than an exception. Each call builds its
 * own SimpleDateFormat or Calendar in the default locale and time zone, so calls share no state.
 */
package com.zenvodor.commons.time;

import android.util.Log;

import com.zenvodor.commons.util.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String ddMMyyyy(Date date){
        if(date==null) return "";
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    /**
     * Returns null both for null input and for text that fails to parse. The formatter is lenient
     * by default, so "32/01/2020" is accepted as 1 Feb 2020.
     */
    public static Date ddMMyyyy(String date){
        Date parsedDate = null;
        if(date!=null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                parsedDate = dateFormat.parse(date);
            }catch (ParseException e) {
                Log.d(Const.TAG, "unable to parse date");
            }
        }
        return parsedDate;
    }

    public static String ddMMMhhmm(Date date){
        if(date==null) return "";
        return new SimpleDateFormat("dd-MMM hh:mm a").format(date);
    }


    public static int calculateAge(Date dob) {
        if(dob == null) return 0;

        Calendar dateOfBirth = Calendar.getInstance();
        dateOfBirth.setTime(dob);

        Calendar now = Calendar.getInstance();
        // Starts from the year difference and subtracts one if this year's birthday is still
        // ahead: for someone born 15 Jun 2000, on 10 Jun 2024 the difference of 24 becomes 23.
        int age = now.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        if(now.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)) {
            age--;
        }
        else if (now.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH)) {
            if(now.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
        }
        return age;
    }

}
