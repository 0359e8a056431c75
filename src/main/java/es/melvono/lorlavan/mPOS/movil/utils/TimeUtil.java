/*
 * Turns Dates and timestamp strings into date and time display text in the device's default
 * locale. The string methods parse with the caller's formatter or a shared default, then reformat
 * the result. On a parse failure they log it and return a zeroed placeholder instead of throwing.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import android.util.Log;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	final static private String TAG = TimeUtil.class.getName();
	private static final SimpleDateFormat sdf_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * getFechaSoap and getHoraSoap fall back to this formatter whenever a caller passes null as
	 * the formatter.
	 */
	private static final SimpleDateFormat sdfSoap = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S",Locale.getDefault());
	
	public static String getDate_yyyy_MM_dd(Date date) {		
		return sdf_yyyy_MM_dd.format(date);
	}       
	
	public static String getDate_dd_MM_yyyy(Date date) {		
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		return sdf2.format(date);
	}    
    
    /**
     * Builds zero-padded 24-hour time from the Calendar fields, so 9:05:07 pm becomes 21:05:07.
     */
    public static String getHourFromDate(Date date){
    	  Calendar calendar = Calendar.getInstance();
    	    calendar.setTime(date);
    	    return String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
    }
    

    
	public static String getFechaSoap(String dateStamp, SimpleDateFormat formater)
	{
		// default input format, e.g. 2014-02-21 12:42:28.9
		if (formater==null)
			formater = sdfSoap;
				
        Date dateTime = null;
        try {
            dateTime = formater.parse(dateStamp);
        } catch (ParseException e) {
        	Log.e(TAG, e.getLocalizedMessage());
        	// A failed parse yields this fixed text rather than an exception, so the caller always
        	// gets a non-null string.
        	return new String("00/00/00");
        }
        // Keeps only the date part, so 2014-02-21 12:42:28.9 becomes 21/02/2014.
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return df2.format(dateTime);
	}
 
	/**
	 * Parses and then formats with the same dd.MM.yyyy pattern, so a readable input comes back in
	 * that pattern and a failed parse gives 00.00.00.
	 */
	static String getFechaSoapPrint(String dateStamp)
	{
		SimpleDateFormat sdfSoap = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
       Date dateTime = null;
       
       try {
           dateTime = sdfSoap.parse(dateStamp);
       } catch (ParseException e) {
       	Log.e(TAG, e.getLocalizedMessage());
       	return "00.00.00";
       }
       return sdfSoap.format(dateTime);
	}
	
	public static String getFechaSoap(String dateStamp)
	{
		return getFechaSoap(dateStamp, null);
	}
		
	public static String getHoraSoap(String dateStamp, SimpleDateFormat formater)
	{
		// default input format, e.g. 2014-02-21 12:42:28.9
		if (formater==null)
			formater = sdfSoap;
        Date dateTime = new Date();
        try {
            dateTime = formater.parse(dateStamp);
        } catch (ParseException e) {
        	Log.e(TAG, e.getLocalizedMessage());
        	return new String("00:00:00");
        }
        // Keeps only the time part, so 2014-02-21 12:42:28.9 becomes 12:42:28.
        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return df2.format(dateTime);
	}
	
	
	public static String getHoraSoap(String dateStamp)
	{
		return getHoraSoap(dateStamp, null);
	}
	
	/**
	 * Joins the unpadded day of month, a hyphen and the full month name in the default locale, so
	 * 5 March in an English locale gives 5-March.
	 */
	public static String returnDayMonthAsString(Date date)     
			{

		StringBuffer buffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
		
        
        buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
        buffer.append("-");
        	DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());


    int month = calendar.get(Calendar.MONTH);
    String[] monthNames = dateFormatSymbols.getMonths();
    if (month >= 0 && month <= 11 ) {
        String monthName = monthNames[month];  

    buffer.append(monthName); 
    }
    return buffer.toString();
			
	}
	
}
