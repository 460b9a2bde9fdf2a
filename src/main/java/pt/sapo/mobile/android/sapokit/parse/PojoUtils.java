package pt.sapo.mobile.android.sapokit.parse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PojoUtils {    
   
    /**
     * Bucket label for entries whose first character is a digit.
     */
    public static  final String  INDEXER_NUMBER = "0-9"; 
    /**
     * Bucket label for entries starting with anything that is neither a letter nor a digit.
     */
    public static  final String  INDEXER_SPECIAL_CHARACTER = "#";
    
    private static SimpleDateFormat simpleDateFormat;
    private static SimpleDateFormat simpleDateFormatSecond;
    private static SimpleDateFormat simpleDateFormatStandard;
    
    private static Locale defaultLocale = Locale.ENGLISH;

    /**
     * Maps an entry to its alphabetic index bucket, e.g. "apple" -> "a", "7up" -> "0-9", "_id" ->
     * "#". Letters keep their case, so "Apple" -> "A". Throws on an empty string because charAt(0)
     * has no character to read.
     */
    public static String getIndexer(String element) {
        
        Character indexChar = element.charAt(0);
        return (Character.isLetter(indexChar)) ? indexChar.toString() : (Character.isDigit(indexChar)) ? INDEXER_NUMBER : INDEXER_SPECIAL_CHARACTER;
    }

    /**
     * Returns the parsed instant as epoch milliseconds in decimal text, or null when the input
     * does not match the fixed pattern.
     */
    public synchronized static String translateXMLGregorianCalendarToTimestampString(String xmlGregorianCalendar, Locale locale) {
        
        // The formatter is created on the first call and then shared, so the locale of that first
        // call is the one kept.
        if (simpleDateFormatStandard == null) {
            simpleDateFormatStandard = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", locale == null ? defaultLocale : locale);
        }
        
        String timestamp = null;
        
        Date date;
    
        try {
            // The fraction of a second is cut to its first three digits, the milliseconds.
            date = simpleDateFormatStandard.parse(xmlGregorianCalendar.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        } catch (ParseException e) {                
                return timestamp;
        }
        
        timestamp = String.valueOf(date.getTime());
        return timestamp;
    }

    /**
     * Synchronized because the shared SimpleDateFormat keeps parse state and is not thread-safe.
     */
    public synchronized static String translateXMLGregorianCalendarToTimestampString(String xmlGregorianCalendar, String dateTimeFormat, Locale locale) {
       
        simpleDateFormat = formatFor(simpleDateFormat, dateTimeFormat, locale);
          
        String timestamp = null;
        
        Date date;
        try {
            date = simpleDateFormat.parse(xmlGregorianCalendar);
        } catch (ParseException e) {                
            return timestamp;
        }
        
        timestamp = String.valueOf(date.getTime());
        return timestamp;
    }
   
    
    // Tries each format in turn until one parses or all have been tried
    public synchronized static String safeTranslateXMLGregorianCalendarToTimestampString(String xmlGregorianCalendar, String[] dateTimeFormat, Locale locale) {
        
        int counter = 0;
        Date formattedDate = null;
        boolean valid = false;
        
        do {
            // Replaces the shared formatter; the other parse methods build theirs again when
            // their pattern differs from the one tried last here.
            simpleDateFormat = new SimpleDateFormat(dateTimeFormat[counter++], locale == null ? defaultLocale : locale);
        
            try {
                
                formattedDate = simpleDateFormat.parse(xmlGregorianCalendar);                
                valid = true;
            } catch (ParseException e) {
                // Ends the loop after the last pattern fails; formattedDate stays null, which
                // gives the null result.
                if (counter == dateTimeFormat.length) {
                   valid = true;
                }
            }
        } while(!valid);
      
          
        return formattedDate == null ? null : String.valueOf(formattedDate.getTime());
    }
    
    
    /**
     * Tries the first pattern, then falls back to the second. Each formatter is reused on later
     * calls while its pattern stays the same.
     */
    public synchronized static String safeOptimizedTranslateXMLGregorianCalendarToTimestampString(String xmlGregorianCalendar, String dateTimeFormatDst, String dateTimeFormatNormal, Locale locale) {
        
        simpleDateFormat = formatFor(simpleDateFormat, dateTimeFormatDst, locale);
      
        Date formattedDate = null;
        
        try {
            formattedDate = simpleDateFormat.parse(xmlGregorianCalendar);
        } catch (ParseException e) {

            simpleDateFormatSecond = formatFor(simpleDateFormatSecond, dateTimeFormatNormal, locale);

            try {
                formattedDate = simpleDateFormatSecond.parse(xmlGregorianCalendar); 
            } catch (ParseException e1) {
                // Neither pattern matched.
                return null;
            }
        }
      
        return String.valueOf(formattedDate.getTime());
    }

    /**
     * The given shared formatter while it has the pattern asked for; otherwise a new one with that
     * pattern, whose locale then stays until the pattern changes again.
     */
    private static SimpleDateFormat formatFor(SimpleDateFormat format, String pattern, Locale locale) {
        return format != null && format.toPattern().equals(pattern) ? format : new SimpleDateFormat(pattern, locale == null ? defaultLocale : locale);
    }
                
}
