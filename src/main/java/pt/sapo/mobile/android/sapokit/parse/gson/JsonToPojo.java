package pt.sapo.mobile.android.sapokit.parse.gson;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.parse.ParserObject;
import pt.sapo.mobile.android.sapokit.parse.ParserUtils;

/**
 * Transforms Json in POJOs and vice-versa
 * 
 * Furthermore, it inspects the data to see if there are any errors. If errors are present, includes them in the
 * ParserObject to be handled later by the caller.
 * 
 */
public class JsonToPojo {

    private static final String TAG = "JsonToPojo";

    /**
     * Shared by all callers and set when the single instance is built.
     */
    private static Gson gson;

    // Naming convention
    protected static FieldNamingPolicy namingConvention;

    // Type adapters
    protected static List<Type> type;
    protected static List<Object> typeAdapter;

    /**
     * Holder idiom: INSTANCE is built when SingletonHolder is first touched, using the field
     * values present at that moment.
     */
    private static class SingletonHolder {
        
        /**
         * Built once from the fields as they stand when the holder class first loads; later
         * changes to those fields do not rebuild it.
         */
        private static final JsonToPojo INSTANCE = new JsonToPojo(namingConvention, type, typeAdapter); 
    }
    
    /**
     * Every getInstance overload returns the same single instance.
     */
    public static JsonToPojo getInstance() {
        JsonToPojo.namingConvention = null;
        return SingletonHolder.INSTANCE;
    }
    
    public static JsonToPojo getInstance(FieldNamingPolicy namingConvention) {
        JsonToPojo.namingConvention = namingConvention;
        JsonToPojo.type = null;
        JsonToPojo.typeAdapter = null;
        return SingletonHolder.INSTANCE; 
    }

    public static JsonToPojo getInstance(FieldNamingPolicy namingConvention, List<Type> type, List<Object> typeAdapter) {
        JsonToPojo.namingConvention = namingConvention;
        JsonToPojo.type = type;
        JsonToPojo.typeAdapter = typeAdapter;
        return SingletonHolder.INSTANCE; 
    }

    public static JsonToPojo getInstance(List<Type> type, List<Object> typeAdapter) {
        JsonToPojo.namingConvention = null;
        JsonToPojo.type = type;
        JsonToPojo.typeAdapter = typeAdapter;
        return SingletonHolder.INSTANCE; 
    }

    /**
     * With no naming policy, JSON keys are matched in upper camel case, e.g. field "name" maps to
     * key "Name".
     */
    private JsonToPojo(FieldNamingPolicy namingConvention, List<Type> type, List<Object> typeAdapter) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
      
        if (namingConvention == null) {
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        } else {
            // Set the given Gson field naming convention
            gsonBuilder.setFieldNamingPolicy(namingConvention);
        }
        
        // Add type adapters to the builder
        if (type != null && typeAdapter != null) {         
            // Adapters are paired by index, so both lists must be non-empty and equal in size;
            // otherwise none are registered.
            if (!type.isEmpty() && !typeAdapter.isEmpty() && type.size() == typeAdapter.size()) {
              for (int counter = 0; counter < type.size(); counter++) {
                  gsonBuilder.registerTypeAdapter(type.get(counter), typeAdapter.get(counter));
              }
            }
        }
        gson = gsonBuilder.create();
    }

    public Gson getGsonInstance() {
        return gson;
    }
    
    public <T> String toJson(Collection<T> collection) {
        return gson.toJson(collection);
    }

    @Deprecated
    public <T, U> ParserObject<ArrayList<T>>  transformArray(String json, Class<U> arrayListClass, Class<T> itemClass) throws JSONException {
        return transformArray(json, arrayListClass, itemClass, false, true);     
    }
    
    @Deprecated
    public <T, U> ParserObject<ArrayList<T>> transformArray(String json, Class<U> arrayListClass, Class<T> itemClass, boolean verify) throws JSONException {
        return transformArray(json, arrayListClass, itemClass, verify, true);
    }
   
    
    /**
     * 
     * @param json
     * @param arrayListClass
     * @param itemClass
     * @param verify
     * @param checkErrors
     * @return If it encounters errors in the Json String it returns a ParserObject with the FaultString filled with 
     * the error, and a null Object. If not, the ParserObject will have a non null Object and a null FaultString.
     * @throws JSONException
     */
    public <T, U> ParserObject<ArrayList<T>> transformArray(String json, Class<U> arrayListClass, Class<T> itemClass, boolean verify, boolean checkErrors) throws JSONException {
        // Returns a ParserObject whose result flag is false for empty input or a detected
        // server/bus error, with the error in the fault string. The flag is true after parsing,
        // even when no items were found and the list is null.
        ArrayList<T> itemsResultList = null;
        ParserObject<ArrayList<T>> result = new ParserObject<ArrayList<T>>();
        result.setResult(false);
        result.setParsedObject(itemsResultList);
       
        if (!TextUtils.isEmpty(json)) {
            // Runs before any parsing, so an error body never reaches Gson.
            if (checkErrors) {
                String error = ParserUtils.validateResponse(json);               
                
                if (error != null) {
                    Log.w(TAG, "transformString() - There is an error in the response. Error String=" + error);
                    result.setFaultString(error);
                    return result;
                }
            }
            

            // Check Inheritance
            // Check interfaces of the generic container.
            if (verify) {
                boolean found = false;
                // getInterfaces lists only the interfaces a class declares itself, so
                // ResultsArrayList must be named directly on arrayListClass, not inherited from a
                // superclass.
                Class<?>[] interfaces =  arrayListClass.getInterfaces();

                for (Class<?> interfaceItem : interfaces) {
                    Log.d(TAG, "transformString() - Interface Item name: " + interfaceItem.getName());
                    if (ResultsArrayList.class.getName().equals(interfaceItem.getName())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    throw new UnsupportedOperationException("Class for container of ArrayList must extend ResultsArrayList");
                }
                
                // Check interfaces from the item of the collection of the generic container.
                found = false;
                // Same rule for items: ResultItem must be declared directly on itemClass.
                interfaces =  itemClass.getInterfaces();

                for (Class<?> interfaceItem : interfaces) {
                    Log.d(TAG, "transformString() - Interface Item name: " + interfaceItem.getName());
                    if (ResultItem.class.getName().equals(interfaceItem.getName())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    throw new UnsupportedOperationException("Class for Item must extend ResultItem");
                }
            }
            
            // This cast is unchecked. With verify false, a container that does not implement
            // ResultsArrayList fails here with ClassCastException.
            U uList = gson.fromJson(json, arrayListClass);

            
            if (uList != null && ((ResultsArrayList) uList).getItems() != null) {
                // Copied into a new list so the result does not share the container's backing
                // list.
                itemsResultList = new ArrayList<T>(((ResultsArrayList) uList).getItems());
            }
            
            // Each item's initialize() runs after Gson fills its fields, because Gson does not
            // call constructors that set derived state.
            if (itemsResultList != null && !itemsResultList.isEmpty()) {
                // Initialize variables
                for (T item : itemsResultList) {
                    ((ResultItem) item).initialize();
                }
            }
            
            result.setResult(true);
            result.setParsedObject(itemsResultList);
        }
    
        return result;
    }

    /**
     * 
     * @param json
     * @param itemClass
     * @param checkErrors
     * @return If it encounters errors in the Json String it returns a ParserObject with the FaultString filled with 
     * the error, and a null Object. If not, the ParserObject will have a non null Object and a null FaultString.
     * @throws JSONException
     */
    public <U> ParserObject<List<U>> transformAnonymousArray(String json, Class<U[]> itemClass, boolean checkErrors) throws JSONException {
        ArrayList<U> itemsResultList = null;
        ParserObject<List<U>> result = new ParserObject<List<U>>();
        result.setResult(false);
        result.setParsedObject(itemsResultList);
        
        if (checkErrors) {
            // Empty input ends early only when checkErrors is true.
            if (!TextUtils.isEmpty(json)) {
                String error = ParserUtils.validateResponse(json);               
                
                if (error != null) {
                    Log.w(TAG, "transformString() - There is an error in the response. Error String=" + error);
                    result.setFaultString(error);
                    return result;
                }

            } else {
                // Nothing to parse.
                return result;
            }
        }        
        
        U[] uList = gson.fromJson(json, itemClass);
        
        if (uList != null && uList.length > 0) {
            // Initialize variables
            for (U item : uList) {
                ((ResultItem) item).initialize();
            }
        }
        
        result.setResult(true);
        // The returned list is a fixed-size view of the parsed array; null when there was none.
        result.setParsedObject(uList == null ? null : Arrays.asList(uList));
    
        return result;
    }

    /**
     * 
     * @param json
     * @param itemClass
     * @return If it encounters errors in the Json String it returns a ParserObject with the FaultString filled with 
     * the error, and a null Object. If not, the ParserObject will have a non null Object and a null FaultString.
     * @throws JSONException
     */
    @Deprecated
    public <T> ParserObject<T> transformObject(String json, Class<T> itemClass) throws JSONException  {
        return transformObject(json, itemClass, false, true);
    }

    @Deprecated
    public <T> ParserObject<T> transformObject(String json, Class<T> itemClass, boolean verify) throws JSONException {
        return transformObject(json, itemClass, verify, true);
    }

    /**
     * 
     * @param json
     * @param itemClass
     * @param verify
     * @param checkErrors
     * @return If it encounters errors in the Json String it returns a ParserObject with the FaultString filled with 
     * the error, and a null Object. If not, the ParserObject will have a non null Object and a null FaultString.
     * @throws JSONException
     */
    public <T> ParserObject<T> transformObject(String json, Class<T> itemClass, boolean verify, boolean checkErrors) throws JSONException {
        T itemsResult = null;
        ParserObject<T> result = new ParserObject<T>();
        result.setResult(false);
        result.setParsedObject(itemsResult);
                
        if (!TextUtils.isEmpty(json)) {
            if (checkErrors) {      
                String error = ParserUtils.validateResponse(json);
                
                if (error != null) {
                    Log.w(TAG, "transformString() - There is an error in the response. Error String=" + error);
                    result.setFaultString(error);
                    return result;
                }
            }

            // Check Inheritance
            if (verify) {
                boolean found = false;
                Class<?>[] interfaces =  itemClass.getInterfaces();

                for (Class<?> interfaceItem : interfaces) {
                    Log.d(TAG, "transformString() - Interface Item name: " + interfaceItem.getName());
                    if (ResultItem.class.getName().equals(interfaceItem.getName())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    throw new UnsupportedOperationException("Class for Item must extend ResultItem");
                }
            }
     
            T tItem = gson.fromJson(json, itemClass);       
            
            // initialize() is called only on non-null results; the cast requires itemClass to
            // implement ResultItem even when verify is false.
            if (tItem != null) {
                // Initialize variables
                ((ResultItem)tItem).initialize();
            }
            
            result.setResult(true);
            result.setParsedObject(tItem);
        } 
        
        return result;
    }
}
