/*
 * Static helpers that format, parse and shift dates with java.text SimpleDateFormat and Joda-Time.
 * Callers pass the public pattern strings below into the format and parse methods. Most methods
 * build a new formatter on every call, in Locale.US when it comes from getSimpleDateFormatUS and
 * in the device default locale in FormatDate, getTimeStam and the dd.MM.yyyy parser of
 * getString_ddMMM. A parse failure becomes a fallback result (the input string, null, "" or -1
 * depending on the method), except in getTimeStamISO, where Joda's exception propagates.
 */
package com.ralnevo.airports.tools;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeUtil
{
	/**
	 * The pattern fields are static and not final, so assigning one changes the pattern for every
	 * later caller.
	 */
	public static String DATE_FORMAT_yyyy_MM_dd = "yyyy-MM-dd";
	public static String DATE_FORMAT_dd_MM_yyyy = "dd-MM-yyyy";
	/**
	 * dd/MM/yyyy HH:mm
	 */
	public static String DATE_FORMAT_ddMMyyyyHHmmss = "dd/MM/yyyy HH:mm";

	public static String DATE_FORMAT_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
	/**
	 * F/dd/MM/yyyy
	 */
	public static String DATE_FORMAT_FddMMyyyy = "F/dd/MM/yyyy";
	/**
	 * MM-dd-yyyy HH:mm:ss
	 */
	public static String DATE_FORMAT_MM_dd_yyyy_HH_mm_ss = "MM-dd-yyyy HH:mm:ss";
	/**
	 * dd/MMM/yyyy HH:mm:ss
	 */
	public static String DATE_FORMAT_ddMMMyyyyHHmmss = "dd/MMM/yyyy HH:mm:ss";
	/**
	 * dd-MMM-yyyy
	 */
	public static String DATE_FORMAT_ddMMMyyyy = "dd-MMM-yyyy";
	public static String DATE_FORMAT_EEddMMyyyyHHmm = "EE dd MM yyyy HH:mm";
	public static String DATE_FORMAT_MMddyyyy = "MM/dd/yyyy";
	public static String DATE_FORMAT_ddMMyyyy = "dd.MM.yyyy";
/**
 * 'T' is matched literally, S is the millisecond field and Z writes the zone offset as +HHmm.
 */
public static String DATE_FORMAT_YYYYMMDD_T_HHMMSS_SZ  = "yyyy-MM-dd'T'HH:mm:ss.SZ";//2014-04-25T02:00:00.0z
	public static String DATE_FORMAT_yyyyMMdd = "yyyyMMdd";
	/**
	 * MMM yyyy
	 */
	public static String DATE_FORMAT_mmmmYYY = "MMM yyyy";
	/**
	 * MMMM yyyy
	 */
	public static String DATE_FORMAT_mmmmmYYY = "MMMM yyyy";
	/**
	 * 20131209082858492
	 */
	public static String DATE_FORMAT_yyyyMMddHHmmssSS = "yyyyMMddHHmmssSS";

	/**
	 * Adds the default zone's offset, taken at the input's own instant so daylight saving for that
	 * date applies, to the epoch millis. Example: with a UTC+7 default zone the offset is
	 * 25,200,000 ms, so an input of 03:00Z comes back as 10:00Z. The GregorianCalendar only
	 * round-trips the millis.
	 */
	public static Date getDateFromZoneZero(Date d)
	{
		GregorianCalendar mydate = new GregorianCalendar();
		mydate.setTime(d);
		return new DateTime(mydate.getTimeInMillis() + new GregorianCalendar().getTimeZone().getOffset(mydate.getTimeInMillis())).toDate();
	}

	/**
	 * Same shift as the Date overload; the result is a new DateTime in the default zone.
	 */
	public static DateTime getDateFromZoneZero(DateTime d)
	{
		GregorianCalendar mydate = new GregorianCalendar();
		mydate.setTime(d.toDate());
		return new DateTime(mydate.getTimeInMillis() + new GregorianCalendar().getTimeZone().getOffset(mydate.getTimeInMillis()));
	}

	/**
	 * Counts whole years from dob to now, truncated. One day before the 24th birthday this gives
	 * 23, and a future dob gives a negative value.
	 */
	public static Integer getAge(Date dob)
	{
		DateTime dt1 = new DateTime();
		DateTime dt2 = new DateTime(dob);
		return Years.yearsBetween(dt2, dt1).getYears();
	}

	/**
	 * SS pads milliseconds below 10 to two digits and prints larger values in full, so the result
	 * is 16 or 17 characters long.
	 */
	public static String getTimeNow()
	{
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_yyyyMMddHHmmssSS, Locale.US);
		return sdf.format(new Date());
	}
	public static String getTimeNow(String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		return sdf.format(new Date());
	}

	/**
	 * Both formatters use the default locale and are lenient, so out-of-range fields roll over:
	 * day 32 of month 01 parses as day 1 of month 02. When parsing fails, the stack trace is
	 * printed and fromDate is returned unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String FormatDate(String fromFormat, String toFormat, String fromDate)
	{
		SimpleDateFormat inputFormat = new SimpleDateFormat(fromFormat);
		SimpleDateFormat outputFormat = new SimpleDateFormat(toFormat);
		try
		{
			Date date = inputFormat.parse(fromDate);
			return outputFormat.format(date);

		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return fromDate;
	}

	/**
	 * Expects dd.MM.yyyy input. Without the flag a day such as 05.03 comes out as 05-Mar in US
	 * English; with it the km locale writes the full month name. Unparseable input is returned as
	 * given.
	 */
	public static String getString_ddMMM(String date_dmy, boolean isKhmer)
	{
		Locale mylocale = Locale.US;
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy", mylocale);
		if (isKhmer)
		{
			mylocale = new Locale("km", "KM");
			outputFormat = new SimpleDateFormat("dd-MMMM-yyyy", mylocale);
		}
		try
		{
			Date date = sdf2.parse(date_dmy);
			return outputFormat.format(date);

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return date_dmy;

	}

	/**
	 * A null date yields "" instead of an exception.
	 */
	public static String getStringFromDate(Date d, String format)
	{
		if (d != null)
		{
			return getSimpleDateFormatUS(format).format(d);
		}
		else
			return "";
	}

	/**
	 * Has no null check, so d must not be null.
	 */
	public static String getDateToString(Date d, String df)
	{
		SimpleDateFormat sdf = getSimpleDateFormatUS(df);
		return sdf.format(d);
	}

	/**
	 * Returns null when the start of the string cannot be parsed. DateFormat.parse stops after the
	 * pattern is matched, so trailing text is ignored.
	 */
	public static Date getStringToDate(String df, String date)
	{
		try
		{
			SimpleDateFormat sdf = getSimpleDateFormatUS(df);
			return sdf.parse(date);
		} catch (ParseException e)
		{
			return null;
		}
	}

	private static SimpleDateFormat getSimpleDateFormatUS(String format)
	{
		return new SimpleDateFormat(format, Locale.US);
	}

	/**
	 * A failed parse yields null, which getStringFromDate turns into "", so bad input gives an
	 * empty string.
	 */
	public static String getStringToString(String fromFormat, String toFormat, String from)
	{
		Date d = getStringToDate(fromFormat, from);
		return getStringFromDate(d, toFormat);
	}

	/**
	 * Returns epoch milliseconds, parsed in the default locale and zone, or -1 after printing the
	 * stack trace.
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getTimeStam(String date, String DATE_FORMAT)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		Date d;
		try
		{
			d = formatter.parse(date);
			return d.getTime();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Parses the full ISO date-time form with Joda. Input it cannot parse throws
	 * IllegalArgumentException rather than returning a sentinel.
	 */
	public static long getTimeStamISO(String s)
	{
		DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
		DateTime dt = formatter.parseDateTime(s);
		return dt.getMillis();
	}

}
