package org.it.itian.okani.utl;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * utility class used to form the date according
 * to the requirement
 *
 */
public class DateFormatUtil
{
	/**
	 * define date only constant
	 */
	public static final int DATE_ONLY = 0;
	/**
	 * define time only constant
	 */
	public static final int TIME_ONLY = 1;
	/**
	 * define date and time constant
	 */
	public static final int DATE_TIME = 2;
	/**
	 * define year and month
	 */
	public static final int YEAR_MONTH = 3;

    /**
     * Date, Time and Zone
     */
    public static final int DATE_TIME_ZONE = 4;


	/**
	 * Converts Date Object into a String according to the specified format
	 * 
	 * @param dtFieldDate date object
	 * @param intDateFormatConstant format indicator
	 * @return processed date
	 */
	public static String getDateFormatString(Date dtFieldDate, int intDateFormatConstant)
	{
		// An unknown format constant leaves this null, so format throws NullPointerException.
		SimpleDateFormat objDateFormat = null;
		switch (intDateFormatConstant)
		{
			case DATE_ONLY:
				objDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				break;
			case TIME_ONLY:
				objDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
				break;
			case DATE_TIME:
				objDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
				break;
			case YEAR_MONTH:
				// For example, a date in March 2016 gives "2016Mar", using English month names
				// because of Locale.ENGLISH.
				objDateFormat = new SimpleDateFormat("yyyyMMM", Locale.ENGLISH);
				break;
            case DATE_TIME_ZONE:
                // Z writes the zone offset as +0200, with no colon.
                objDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
                break;

		}
		return objDateFormat.format(dtFieldDate);
	}
	
	/**
	 * Converts Date String into a Date Object according to the specified format
	 * 
	 * @param strDate date string
	 * @param intDateFormatConstant format indicator
	 * @return processed date
	 */
	public static Date parseDate(String strDate, int intDateFormatConstant)
	{
		SimpleDateFormat objDateFormat = null;
		switch (intDateFormatConstant)
		{
			case DATE_ONLY:
				objDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				break;
			case TIME_ONLY:
				objDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
				break;
			case DATE_TIME:
				objDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
				break;
			case YEAR_MONTH:
				objDateFormat = new SimpleDateFormat("yyyyMMM", Locale.ENGLISH);
				break;
            case DATE_TIME_ZONE:
                objDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
                break;
		}
		try
		{
			return objDateFormat.parse(strDate);
		}
		catch (ParseException e)
		{
			// Bad input is rethrown unchecked, so callers need no catch; an unknown constant
			// throws NullPointerException here, as in the method above.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get the relative date string
	 * @param endTime time stamp in milliseconds
	 * @return relative date and time text
	 */
	public static String getRelativeDateString(Context context, long endTime)
	{
		String timeStr;
		// The minimum resolution is one minute and the cutoff is one week (604800000 ms); for
		// times older than that an absolute date is shown without the year.
		timeStr = DateUtils.getRelativeDateTimeString(
				context,
				endTime, 60 * 1000,
				(60 * 60 * 1000) * 24 * 7,
				DateUtils.FORMAT_NO_YEAR).toString();

		// For recent times, the part after the first comma, which is the clock time, is dropped,
		// so "5 mins ago, 10:30" becomes "5 mins ago", and "1 min ago, 10:30" "1 min ago"; only
		// English output contains these words.
		if(timeStr.contains("min")  || timeStr.contains("hour"))
		{
			if(timeStr.contains(","))
			{
				int index = timeStr.indexOf(",");
				timeStr = timeStr.substring(0, index);
			}
		}

		return timeStr;
	}
}
