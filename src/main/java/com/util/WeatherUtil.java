/*
 * Builds request URLs for a weather query by city and for a reverse-geocoding lookup by latitude
 * and longitude, and turns numeric weather condition codes into localized text. The two URL
 * builders only fill format templates. getResultString reads string resources through the context
 * returned by MaApplication.getContext(). Unknown or unparseable codes are logged and mapped to an
 * empty string.
 */
package com.util;

import android.content.Context;
import android.location.Location;

import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.util.LogUtil;

public class WeatherUtil {
    /**
     * Weather query template; the single %s receives the city text as given, with no URL encoding
     * in this class.
     */
    private static final String URI_STRING_JD = "https://way.jd.com/he/freeweather?city=%s&appkey=YOUR_APP_KEY";

    /**
     * Reverse-geocoding template taking latitude then longitude, with English results requested.
     */
    private static final String ADDRESS_LOCATION =
            "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&language=en-us";
	
    public static String createGetWeatherUri(String address) {
        // String.format with one argument; a null address is written as the text "null".
        return String.format(URI_STRING_JD, address);
    }
    
    /**
     * Appending a double to a StringBuilder gives Double.toString text, so 22.5 becomes "22.5",
     * but magnitudes below 0.001 switch to exponent form such as "1.0E-4".
     */
    public static String createGetLocationUri(Location location) {
        return String.format(ADDRESS_LOCATION,
                new StringBuilder().append(location.getLatitude()).toString(),
                new StringBuilder().append(location.getLongitude()).toString());
    }
	
    /**
     * Maps a weather code string to its localized description: "101" yields the
     * jd_weather_code_101 resource, while a non-numeric, null or unlisted code logs the
     * jd_weather_code_999 text with the code appended.
     */
    public static String getResultString(String code) {
    	String strResult ="";
    	Context context = MaApplication.getContext();
    	int iCode;
    	// Integer.parseInt throws NumberFormatException for null, empty or non-digit text, and
    	// catching Exception sends all of these to the logged empty result.
    	try {
    		iCode = Integer.parseInt(code);
    	} catch (Exception ex) {
    		strResult = context.getResources().getString(R.string.jd_weather_code_999) + code;
    		LogUtil.d(strResult);
    		// The message is built in strResult only for the log; the method returns a literal "",
    		// so callers get an empty string on bad input.
    		return "";
    	}
    	// Each listed code has its own resource named after the number, and the cases come in
    	// bands by hundreds.
    	switch (iCode) {
    	 // Codes 100 to 104 form the first band.
    	 case 100:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_100);
        	 break;
         case 101:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_101);
        	 break;
         case 102:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_102);
        	 break;
         case 103:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_103);
        	 break;
         case 104:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_104);
        	 break;
         // Codes 200 through 213 each map to the resource of the same number.
         case 200:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_200);
        	 break;
         case 201:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_201);
        	 break;
         case 202:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_202);
        	 break;
         case 203:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_203);
        	 break;
         case 204:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_204);
        	 break;
         case 205:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_205);
        	 break;
         case 206:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_206);
        	 break;
         case 207:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_207);
        	 break;
         case 208:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_208);
        	 break;
         case 209:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_209);
        	 break;
         case 210:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_210);
        	 break;
         case 211:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_211);
        	 break;
         case 212:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_212);
        	 break;
         case 213:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_213);
        	 break;
         // Codes 300 through 313.
         case 300:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_300);
        	 break;
         case 301:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_301);
        	 break;
         case 302:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_302);
        	 break;
         case 303:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_303);
        	 break;
         case 304:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_304);
        	 break;
         case 305:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_305);
        	 break;
         case 306:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_306);
        	 break;
         case 307:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_307);
        	 break;
         case 308:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_308);
        	 break;
         case 309:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_309);
        	 break;
         case 310:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_310);
        	 break;
         case 311:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_311);
        	 break;
         case 312:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_312);
        	 break;
         case 313:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_313);
        	 break;
         // Codes 400 through 407.
         case 400:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_400);
        	 break;
         case 401:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_401);
        	 break;
         case 402:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_402);
        	 break;
         case 403:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_403);
        	 break;
         case 404:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_404);
        	 break;
         case 405:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_405);
        	 break;
         case 406:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_406);
        	 break;
         case 407:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_407);
        	 break;
         // Codes 500 through 504; 505 and 506 have no case and fall to the default.
         case 500:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_500);
        	 break;
         case 501:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_501);
        	 break;
         case 502:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_502);
        	 break;
         case 503:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_503);
        	 break;
         case 504:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_504);
        	 break;
         case 507:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_507);
        	 break;
         case 508:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_508);
        	 break;
         // Codes 900 and 901 are the last listed values.
         case 900:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_900);
        	 break;
         case 901:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_901);
        	 break;
         // Same handling as a parse failure: log the 999 text plus the raw code, then clear
         // strResult so the caller receives "".
         default:
        	 strResult = context.getResources().getString(R.string.jd_weather_code_999) + code;
        	 LogUtil.d(strResult);
        	 strResult = "";
        	 break;
    	}
    	return strResult;
    }
}
