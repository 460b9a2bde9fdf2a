/*
 * Static helpers that read JSON response text, either to find an error value in it or to pull out
 * a nested value. The three validators parse the text as an object and read "httpCode" from an
 * "error" object, "faultstring" from a "fault" object, or both in that order, and validateResponse
 * exposes the combined check. getArray turns whatever sits under a key into a JSONArray. The
 * retrieve methods walk one to three nested object keys and return the innermost value as JSON
 * text, or null when any level is absent.
 */
package pt.sapo.mobile.android.sapokit.parse;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.common.Log;

public class ParserUtils {

    private static final String TAG = "ParserUtils";
    
    
    /**
     * Checks if the jsonString returned by the server contains any errors.</br>
     * 
     * @param jsonString The jsonString returned by the server.
     * @return The response code. Null if there is no response code.
     */ 
    protected static String validateJsonFromServerResponse(String jsonString) {

        String faultString = null;
        
        // Null or empty input skips parsing and returns null. Text that is not a JSON object, such
        // as a top-level array "[1,2]", makes the constructor throw; that is logged and also
        // treated as no error.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject rootFaultObject = new JSONObject(jsonString);
                JSONObject faultObject = rootFaultObject.optJSONObject("error");              

                if (faultObject != null) { 
                    // optString gives "" when "httpCode" is missing, so an "error" object without
                    // it still returns a non-null empty string.
                    faultString = faultObject.optString("httpCode");                                                               
                }
            } catch (JSONException e) {
                Log.v(TAG, "validateJsonFromServerResponse() - Unable to parse jsonString: " + jsonString + ". Assuming that there is no error (there may be an actual response such as an JsonArray).");
            }
        }
        return faultString;
    }    
    
    /**
     * Checks if the jsonString returned by the bus contains any errors.</br>
     * 
     * @param jsonString The jsonString returned by the bus.
     * @return The response message. Null if there is no response message.
     */ 
    protected static String validateJsonFromBusResponse(String jsonString) {

        String faultString = null;
        JSONObject rootFaultObject;
        
        if (!TextUtils.isEmpty(jsonString)) {
             
            try {
                rootFaultObject = new JSONObject(jsonString);
                JSONObject faultObject = rootFaultObject.optJSONObject("fault");                
                if (faultObject != null) { 
                    faultString = faultObject.optString("faultstring");                                                                    
                }
            } catch (JSONException e) {
                Log.v(TAG, "validateJsonFromServerResponse() - Unable to parse jsonString: " + jsonString + ". Assuming that there is no error (there may be an actual response such as an JsonArray).");
            }
        }
        return faultString;
    }
   
    /**
     * Checks if the jsonString returned from the server or from the bus contains any errors.</br>
     * 
     * @param jsonString The jsonString returned from the server or the bus.
     * @return The fault string or the response code. Null if there is none.
     */ 
    protected static String validateJsonResponseFromBusAndServer(String jsonString) {
        String faultString = null;
        JSONObject rootFaultObject, faultObject;
        
        if (!TextUtils.isEmpty(jsonString)) {
             
            try {
                rootFaultObject = new JSONObject(jsonString);
                faultObject = rootFaultObject.optJSONObject("fault");                
                if (faultObject != null) { 
                    faultString = faultObject.optString("faultstring");                                                                    
                }
                // Since optString never returns null, any "fault" object makes faultString
                // non-null. "error" is therefore consulted only when "fault" is absent or not an
                // object. Example: {"fault":{},"error":{"httpCode":"500"}} returns "".
                if (faultString == null) {
                    faultObject = rootFaultObject.optJSONObject("error");
                    if (faultObject != null) { 
                        faultString = faultObject.optString("httpCode");                                                                    
                    }
                }
            } catch (JSONException e) {
                Log.v(TAG, "validateJsonResponseFromBusAndServer() - Unable to parse jsonString: " + jsonString + ". Assuming that there is no error (there may be an actual response such as an JsonArray).");
            }
        }
        return faultString;
    }

    /**
     * Checks if the response returned from the server or from the bus contains any errors.
     * 
     * @param string The response to be checked.
     * @return The error found in the response. Null if there is none.
     */
    public static String validateResponse(String string) {
        // JsonToPojo calls this before mapping, and a non-null result makes it return a
        // ParserObject carrying that value as its fault string instead of a parsed object.
        return validateJsonResponseFromBusAndServer(string);
    }

    
    /**
     * An array under the key is returned as it is. A lone object, or a non-empty string, is
     * wrapped in a one-element array. A missing or empty value gives null. Example: {"tags":"a"}
     * gives ["a"], and {"tags":""} gives null. The catches also turn a null obj into a null
     * result.
     */
    protected static JSONArray getArray(final JSONObject obj, final String key) {
        
       JSONArray jsonArray = null;
       
       try {
           jsonArray = obj.optJSONArray(key);
       } catch (Exception e) {
           Log.v(TAG, "getArray() - It's not an optJSONArray");
       }
       if (jsonArray == null) {

          ArrayList<Object> res = new ArrayList<Object>();
           
          JSONObject jsonObject = null;
          try {
              jsonObject = obj.optJSONObject(key);              
          } catch (Exception e) {
          }
          if (jsonObject != null) {           
             res.add(obj.optJSONObject(key));
          } else {
              try {
                  // optString renders numbers and booleans as text, so {"n":5} gives ["5"].
                  String jsonString = obj.optString(key);
                  if (!TextUtils.isEmpty(jsonString)) {
                      res.add(jsonString);
                  }
              } catch (Exception e) {
                  Log.v(TAG, "getArray() - It's not an optString");
              }
          }
          
          if (res.size() > 0) {
              jsonArray = new JSONArray(res);
          } else {
              Log.e(TAG, "getArray() - Could not find any data for the JSONArray");
              jsonArray = null;
          }
       }
       return jsonArray;
   }
    
    
    /**
     * Returns the object under responseItem as JSON text. Example: ("data", {"data":{"a":1}})
     * gives {"a":1}. A missing key, or an array or string under it, gives null. Non-object input
     * throws JSONException to the caller.
     */
    public static String retrieveOneLevelResultObject(String responseItem, String json) throws JSONException {
        String jsonString = null;
        
        if (!TextUtils.isEmpty(json)) {
            JSONObject responseItemJSON = new JSONObject(json);
            JSONObject result = responseItemJSON.optJSONObject(responseItem);        
            if (result != null) {
                jsonString = result.toString();
            }
        }
        
        return jsonString;
    }

    /**
     * Same as the one-level lookup, but two keys deep: ("r","t", {"r":{"t":{"x":1}}}) gives
     * {"x":1}. The result is null if either level is missing or not an object.
     */
    public static String retrieveTwoLevelResultObject(String responseItem, String targetItem, String json) throws JSONException {
        String jsonString = null;
        JSONObject targetItemJSON = null;
        
        if (!TextUtils.isEmpty(json)) {
            JSONObject responseItemJSON = new JSONObject(json);       
            
            JSONObject result = null;
            if (responseItemJSON != null) {
                targetItemJSON = responseItemJSON.optJSONObject(responseItem);
                if (targetItemJSON != null) {
                    result = targetItemJSON.optJSONObject(targetItem);
                }
            }       

            if (result != null) {
                jsonString = result.toString();
            }
        }
        return jsonString;
    }

    

    /**
     * Walks three object keys, and the null check on the middle level stops the walk early.
     * Example: ("a","b","c", {"a":{"b":{"c":{}}}}) gives {}.
     */
    public static String retrieveThreeLevelResultObject(String responseItem, String resultItem, String targetItem, String json) throws JSONException {
        String jsonString = null;
        
        if (!TextUtils.isEmpty(json)) {
            JSONObject responseItemJSON = new JSONObject(json);       
            
            JSONObject responseObjectJSON = responseItemJSON.optJSONObject(responseItem);
            JSONObject resultItemJSON = responseObjectJSON == null ? null : responseObjectJSON.optJSONObject(resultItem);              
            if (resultItemJSON != null) {        
                JSONObject result = resultItemJSON.optJSONObject(targetItem);
                if (result != null) {
                    jsonString = result.toString();    
                }
            }
        }
        
        return jsonString;
    }
 

    /**
     * Takes the same path as retrieveThreeLevelResultObject, but the last key must hold an array.
     * Example: ("a","b","c", {"a":{"b":{"c":[1]}}}) gives [1], while an object under "c" gives
     * null.
     */
    public static String retrieveThreeLevelResultArray(String responseItem, String resultItem, String targetItem, String json) throws JSONException {
        String jsonString = null;
        
        if (!TextUtils.isEmpty(json)) {
            JSONObject responseItemJSON = new JSONObject(json);       
            
            JSONObject responseObjectJSON = responseItemJSON.optJSONObject(responseItem);
            JSONObject resultItemJSON = responseObjectJSON == null ? null : responseObjectJSON.optJSONObject(resultItem);              
            if (resultItemJSON != null) {        
                JSONArray result = resultItemJSON.optJSONArray(targetItem);
                if (result != null) {
                    jsonString = result.toString();    
                }
            }
        }
        
        return jsonString;
    }    

}
