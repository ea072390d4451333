/*
 * Static helpers that dates, text and numbers pass through for display. getTimeDifference splits
 * the absolute gap between two dates into days, hours, minutes, seconds and milliseconds. Its
 * TimeField overload picks one part, and getPostDate builds a German relative label such as "vor 3
 * Tagen" from those parts. The other helpers reformat timestamps, shorten text at a word boundary
 * and parse numbers, with 0 as the fallback.
 */
package de.jaldezo.fooboowall;

import com.splunk.mint.Mint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UtilFunctions {

	//long[0] = days, [1] = hours, [2] = miutes, [3] = seconds, [4] = milliseconds
	public static long[] getTimeDifference(Date d1, Date d2)
	{
		long difference = 0;
		long days = 0;
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		long milliseconds = 0;
		long[] returnArray = new long[5];
		
		// Both dates become epoch milliseconds, so the UTC zone leaves the result unchanged, and
		// Math.abs makes the order of the arguments irrelevant.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.setTime(d1);
		long l1 = calendar.getTimeInMillis();
		calendar.setTime(d2);
		long l2 = calendar.getTimeInMillis();
		difference = Math.abs(l2 - l1);
		// Each step divides out one unit and keeps the remainder, e.g. a gap of 93784005 ms gives
		// 1 day, 2 hours, 3 minutes, 4 seconds and 5 ms.
		days = difference / (24 * 60 * 60 * 1000);
		difference = difference % (24 * 60 * 60 * 1000);
		hours = difference / (60 * 60 * 1000);   
		difference = difference % (60 * 60 * 1000); 
		minutes = difference / (60 * 1000) ;
		difference = difference % (60 * 1000);
		seconds = difference / 1000; 
		milliseconds = difference % 1000;
		
		returnArray[0] = days;
		returnArray[1] = hours;
		returnArray[2] = minutes;
		returnArray[3] = seconds;
		returnArray[4] = milliseconds;
		
		return returnArray;
	}
	
	
	public static long getTimeDifference(Date d1, Date d2, TimeField timeField)
	{
		long[] timeArray = getTimeDifference(d1, d2);
		// This lookup works because the TimeField constants are declared in array order from DAY
		// to SECOND, so reordering them changes results; milliseconds have no constant.
		return timeArray[timeField.ordinal()];
	}
	
    public static enum TimeField
	{
		DAY,
		HOUR,
		MINUTE,
		SECOND
	};
	
	
	/**
	 * berechne die vergangenen Stunden, Tage usw. (gerade eben, vor xy Tagen)
	 */
	public static String getPostDate(String mPostDate) {
		Date currentDate = new Date();
		// parse the post date
		String postDate = "vor ";
		// Expects the date with milliseconds and a numeric zone offset such as +0100; any other
		// form ends in the ParseException branch.
		SimpleDateFormat fmt = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		try {
			Date mPostDateDate = fmt.parse(mPostDate);
			// Each call recomputes the whole split, and the values are parts rather than totals,
			// so a gap of 2 days and 5 hours gives diffInHours 5.
			long diffInHours = UtilFunctions.getTimeDifference(currentDate, mPostDateDate, TimeField.HOUR);
			long diffInMinutes = UtilFunctions.getTimeDifference(currentDate, mPostDateDate, TimeField.MINUTE);
			long diffInDays = UtilFunctions.getTimeDifference(currentDate, mPostDateDate, TimeField.DAY);

			// Less than a minute in all: the day, hour and minute components are all 0.
			if (diffInMinutes <= 0 && diffInHours <= 0 && diffInDays <= 0) {
				postDate = "gerade eben";
			} else {
				// Post wurde heute geschrieben-> letztes Update entsprechend
				// aktualisieren (vor 3 Stunden, vor 2 Stunden)
				if (diffInDays > 0) {
					if (diffInDays == 1)
						postDate += diffInDays + " Tag";
					else
						postDate += diffInDays + " Tagen";

					if (diffInDays > 30)
						postDate = "älter als ein Monat";

					if (diffInDays == 14)
						postDate = "2 Wochen";

					if (diffInDays == 7)
						postDate = "1 Woche";
				} else if (diffInDays <= 0) {
					// Under a day, 1 hour reads "vor 1 Stunde", 2 to 23 hours use "Stunden", and
					// under an hour the minute count is shown.
					if (diffInHours == 1)
						postDate += diffInHours + " Stunde";
					else if (diffInHours <= 0) {
						if (diffInMinutes == 1)
							postDate += " " + diffInMinutes + " Minute";
						else
							postDate += " " + diffInMinutes + " Minuten";
					} else
						postDate += diffInHours + " Stunden";

				} else if (diffInHours <= 0) {
					if (diffInMinutes == 1)
						postDate += diffInMinutes + " Minute";
					else if (diffInMinutes <= 0)
						postDate = "" + postDate;
					else
						postDate += diffInMinutes + " Minuten";
				}
			}
		} catch (ParseException e) {
			// An unparsable date yields an empty label.
			postDate = "";
			e.printStackTrace();
		}

		return postDate;
	}
	
	
	/**
	 * Formats the instant in the default zone, which the formatter applies itself. An unparsable
	 * input leaves when at 0 and formats the epoch.
	 */
	public static String GetLocalDateStringFromUTCString(String utcLongDateTime)
	{
	    SimpleDateFormat fb_dateFormat = new SimpleDateFormat(
	            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	    SimpleDateFormat my_dateFormat = new SimpleDateFormat(
	            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	    long when = 0;

	    try {
	        when = fb_dateFormat.parse(utcLongDateTime).getTime();
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }

	    String timestamp = my_dateFormat.format(new Date(when));

	    return timestamp;
	}
	
	
	public static String getShortString(String stringToFilter, int maxLength)
	{
	  if (stringToFilter != null) {
		  // Cuts at the last space at or before maxLength when one exists after position 0,
		  // otherwise cuts hard at maxLength, and appends " ...". For example, "hello big world"
		  // with maxLength 8 becomes "hello ...". Null passes through unchanged.
		  if (stringToFilter.length() > maxLength && stringToFilter.lastIndexOf(" ",maxLength) > 0) {
			  stringToFilter = stringToFilter.substring(0, stringToFilter.lastIndexOf(" ",maxLength)) + " ...";
		    } else if (stringToFilter.length() > maxLength) {
			  stringToFilter = stringToFilter.substring(0, maxLength) + " ...";
			}
		   
	   }
	  
	  return stringToFilter;
	}
	
	public static Integer tryParse(Object obj)
	{
	  Integer retVal;
	  try {
	    // The cast requires obj to be a String; a string that is not an integer is logged and
	    // gives 0, so a real 0 cannot be told apart from bad input.
	    retVal = Integer.parseInt((String) obj);
	  } catch (NumberFormatException ex) {
		ex.printStackTrace();
		Mint.logException(ex);
	    retVal = 0;
	  }
	  return retVal;
	}
	
	public static Long tryParseLong(Object obj)
	{
	  Long retVal;
	  try {
	    retVal = Long.parseLong((String) obj);
	  } catch (NumberFormatException ex) {
		ex.printStackTrace();
		Mint.logException(ex);
	    retVal = 0l;
	  }
	  return retVal;
	}
	
	public static Double tryParseDouble(Object obj)
	{
	  Double retVal;
	  try {
	    retVal = Double.parseDouble((String) obj);
	  } catch (NumberFormatException ex) {
		ex.printStackTrace();
		Mint.logException(ex);
	    retVal = 0.0d;
	  }
	  return retVal;
	}
	
}
