package pt.sapo.mobile.android.sapokit.network;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.net.TrafficStatsCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.VersionCodes;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;
import pt.sapo.mobile.android.sapokit.network.holders.NetworkObject;
import pt.sapo.mobile.android.sapokit.network.holders.NetworkObject.FailReason;
import pt.sapo.mobile.android.sapokit.network.holders.RequestObject;
import pt.sapo.mobile.android.sapokit.network.methods.HttpGenericMethod;
import pt.sapo.mobile.android.sapokit.network.reference.HttpClientConfiguration;

public class NetworkOperations {
    private static final String TAG = "NetworkOperations";

    private static final String THUMBS_DOMAIN = "thumbs.media.example";

    public enum HttpMethod {
        GET(HttpGet.class), POST(HttpPost.class), PUT(HttpPut.class), DELETE(HttpDelete.class);

        private final Class httpRequestBaseClass;

        /**
         * This flag lives on the shared enum constant, so setting it changes the Content-Type of
         * every later request that uses this method, not just the current one.
         */
        private boolean isXML = true;

        private HttpMethod(Class httpRequestBaseClass) {
            this.httpRequestBaseClass = httpRequestBaseClass;
        }

        public boolean isXML() {
            return isXML;
        }

        public void setXML(boolean isXML) {
            this.isXML = isXML;
        }

        public HttpRequestBase getHttpRequest(boolean hasPostData) throws IllegalAccessException, InstantiationException,
                ClassCastException {
            // A body on a method whose request class cannot carry one (GET, DELETE) gets an
            // HttpGenericMethod named after the constant instead. Otherwise a fresh instance of
            // the mapped class is made by reflection, so each call returns its own request object.
            return hasPostData && 
                               !HttpEntityEnclosingRequestBase.class.isAssignableFrom(httpRequestBaseClass) ? 
                               new HttpGenericMethod(name()) : HttpRequestBase.class.cast(httpRequestBaseClass.newInstance());
        }
    }

    /**
     * Obtains an HttpClient configured from the application's HttpClientConfiguration.
     * 
     * @param context An instance of the application context.
     * @param enableHttps If we should enable HTTPS support in the HttpClient
     * @param ignoreCertificate Accepted for API compatibility; the certificates of HTTPS requests are always validated by the platform
     * @return The configured HttpClient
     */
    public static synchronized HttpClient createHttpClient(Context context, boolean enableHttps, boolean ignoreCertificate) {
        Log.d(TAG, "createHttpClient() - Configuring HttpClient");

        // The configuration is looked up with the application context so the shared singletons do
        // not keep a reference to a shorter-lived context.
        HttpClientConfiguration clientConfiguration = HttpClientConfiguration.getInstance(context.getApplicationContext());
        MyHttpClient client = MyHttpClient.getInstance(clientConfiguration);
        return client.getHttpClient(enableHttps, false);
    }

    /**
     * Perform an action in the Runnable object passed on a background thread and return that thread to be customized at will.
     * 
     * @param runnable The runnable to run in the background.
     * @return The thread that will perform the task specified in <i>runnable</i>.
     */
    protected static Thread performOnBackgroundThread(final Runnable runnable) {
        // A new thread is created for every call. The caller gets it already started and can only
        // join or interrupt it.
        Thread t = new Thread() {
            public void run() {
                runnable.run();
            }
        };

        t.start();

        return t;
    }

    /**
     * Builds an URL string using a parameter information string and the web service URL.<br>
     * <i>Note:</i> If <i>urlParamsString</i> is <code>null</code> then a trailing & separator is removed from the built URL
     * 
     * @param context An instance of the application context.
     * @param url Base URL with the web service URL
     * @param urlParamsString String with the request URL parameters joined by the & key-value pairs separator
     * @return The URL already built to be used in an HttpGet or HttpPost request
     */
    protected static String buildUrlWithParamsString(Context context, String url, String webservice, boolean resultAsJson,
            boolean appendClientId, String urlParamsString, String clientIdToken) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(url).append(webservice).append("?");

        if (appendClientId) {
            strBuilder.append(context.getString(R.string.sapokit_network_client_id_key)).append("=").append(clientIdToken).append("&");
        }

        if (resultAsJson) {
            // The key is always sent with the literal value "false" whenever resultAsJson is set.
            strBuilder.append(context.getString(R.string.sapokit_network_json_arg_key)).append("=false").append("&");
        }

        // A non-null parameter string is appended as is, after any '&' left by the flags, so it
        // must not start with its own separator.
        if (urlParamsString != null) {
            strBuilder.append(urlParamsString);
        } else {
            if (strBuilder.charAt(strBuilder.length() - 1) == '&') {
                strBuilder.deleteCharAt(strBuilder.length() - 1);
            }
        }

        return strBuilder.toString();
    }

    /**
     * Formats a photo url with the thumbs service.
     * 
     * @param context An instance of the application context.
     * @param url The URL of the photo to format.
     * @param width The width of the desired resulting photo.
     * @return The formated url according to the thumbs specification.
     */
    public static String formatPhotoUrlForThumbs(Context context, String url, int width) {
        Log.d(TAG, "formatPhotoUrlForThumbs() - URL=" + url);
        // Null or empty URLs, and URLs already on the thumbs domain, are returned unchanged, so a
        // URL is never wrapped twice. The original URL is percent-encoded as a single parameter of
        // the thumbs template.
        if (!TextUtils.isEmpty(url) && !url.contains(THUMBS_DOMAIN)) {
            try {
                url = context.getString(R.string.sapokit_network_thumbs_url, width, URLEncoder.encode(url, "UTF-8"));
                Log.d(TAG, "formatPhotoUrlForThumbs() - Thumbs formated URL=" + url);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "formatPhotoUrlForThumbs() - Unable to encode URL in UTF-8. Returning unencoded URL: " + url);
            }
        }

        return url;
    }

    /**
     * Formats a photo url with the thumbs service with specified width and height.
     * 
     * @param context An instance of the application context.
     * @param url The URL of the photo to format.
     * @param height The height of the desired resulting photo.
     * @param width The width of the desired resulting photo.
     * @return The formated url according to the thumbs specification.
     */
    public static String formatPhotoUrlForThumbs(Context context, String url, int width, int height) {
        Log.d(TAG, "formatPhotoUrlForThumbs() - URL=" + url);
        // Same rules as the width-only variant: empty or already-thumbed URLs pass through
        // unchanged.
        if (!TextUtils.isEmpty(url) && !url.contains(THUMBS_DOMAIN)) {
            try {
                url = context.getString(R.string.sapokit_network_thumbs_url_width_height, width, height, URLEncoder.encode(url, "UTF-8"));
                Log.d(TAG, "formatPhotoUrlForThumbs() - Thumbs formated URL=" + url);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "formatPhotoUrlForThumbs() - Unable to encode URL in UTF-8. Returning unencoded URL: " + url);
            }
        }

        return url;
    }

    /**
     * Formats a photo url with the thumbs service with specified height.
     * 
     * @param context An instance of the application context.
     * @param url The URL of the photo to format.
     * @param height The height of the desired resulting photo.
     * @return The formated url according to the thumbs specification.
     */
    public static String formatPhotoUrlForThumbsWithHeight(Context context, String url, int height) {
        Log.d(TAG, "formatPhotoUrlForThumbsWithHeight() - URL=" + url + "; Height=" + height);
        // Same pass-through rules as the width variants, with only the height placed in the
        // template.
        if (!TextUtils.isEmpty(url) && !url.contains(THUMBS_DOMAIN)) {
            try {
                url = context.getString(R.string.sapokit_network_thumbs_url_height, height, URLEncoder.encode(url, "UTF-8"));
                Log.d(TAG, "formatPhotoUrlForThumbsWithHeight() - Thumbs formated URL=" + url);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "formatPhotoUrlForThumbsWithHeight() - Unable to encode URL in UTF-8. Returning unencoded URL: " + url);
            }
        }

        return url;
    }

    protected static void dumpRequestObject(RequestObject requestObject) {
        // The toString call is skipped entirely unless debug logging is on, since dumping the
        // request may be costly.
        if (Log.isDebug()) {
            Log.d(TAG, requestObject.toString());
        }
    }

    /**
     * Performs an HTTP request with the supplied information in <i>requestObject</i>.
     * 
     * @param handler A reference to a Handler instance to allow messaging from the calling thread. If the operation is performed in the background the Handler is necessary for passing the
     *            results back to the calling thread. If the operation is performed in the main thread then this reference is not required.
     * @param context An instance of the application context.
     * @param cursor A Cursor instance to be passed to <i>callback</i> as reference.
     * @param callback A callback interface instance which will receive the results of the operation.
     * @param unthreaded Flag indication of the task type. <code>true</code> if the operation is performed on the main thread, <code>false</code> for background operation.
     * @param requestObject An instance of a RequestObject with the information pertaining to the HTTP operation and operations to be performed on the web service response.
     * @return A NetworkObject instance with the combined information of the RequestObject and the response obtained from the invocation of the web
     *         service in <i>requestObject</i>. If the operation is performed in the background and <i>handler</i> or <i>context</i> is <code>null</code>, <code>null</code> is returned.
     */
    protected static NetworkObject callWebService(Handler handler, Context context, Cursor cursor, OnNetworkResultsListener callback, boolean unthreaded, RequestObject requestObject) {
        Log.d(TAG, "callWebService() - Start");
        HttpRequestBase httpRequest = null;
        HttpClient httpClient = null;
        HttpEntity httpEntity = null;
        String urlBuild = "", resultString = null;

        // Check if connection is available
        if (!NetworkUtilities.isConnectionAvailable(context)) {
            // Without connectivity the request is never built, and the failure goes through
            // sendResult, so background callers still get a callback.
            return sendResult(false, cursor, FailReason.NetworkError,
                    context.getString(NetworkUtilities.MESSAGE_NO_NETWORK_CONNECTION), null, handler, context, callback, unthreaded, requestObject);
        }

        String urlOverride = requestObject.overrideUrlBuild();
        // An empty override counts as no override, so the URL is built from the RequestObject
        // parts.
        if (TextUtils.isEmpty(urlOverride)) {
            urlBuild = buildUrlWithParamsString(context, requestObject.getBaseUrl(), requestObject.getWebServiceName(),
                    requestObject.requiresExplicitJsonResponse(), requestObject.requiresClientId(), requestObject.toUrlParamaters(),
                    requestObject.overrideClientIdToken() == null ? context.getString(R.string.sapokit_network_client_id) : requestObject.overrideClientIdToken());

        } else {
            // The urlOverride takes precedence over the build URL. urlOverride will ignore all other settings present in the RequestObject field when building the URL.
            urlBuild = urlOverride;
        }

        Log.d(TAG, "callWebService() - URL=" + urlBuild);
        httpClient = createHttpClient(context.getApplicationContext(), urlBuild.startsWith("https://"), requestObject.ignoreSslCertificate());

        try {
            // If there is a body, get a request type that can carry it
            String post = requestObject.getXmlPost();
            
            // The body test here must match the one below where the entity is attached. That later
            // cast to HttpEntityEnclosingRequestBase only holds when this call was told a body
            // exists.
            httpRequest = requestObject.getHttpMethod().getHttpRequest(post != null && post.trim().length() > 0);

            // Set URI
            httpRequest.setURI(URI.create(urlBuild));

            // Set request headers
            if (requestObject.getHttpMethod().isXML) {
                httpRequest.setHeader(new BasicHeader("Content-Type", "text/xml"));
            } else {
                httpRequest.setHeader(new BasicHeader("Content-Type", "application/json"));
            }

            if (post != null && post.trim().length() > 0) {
                try {
                    StringEntity postEntity = new StringEntity(post, "UTF-8");
                    postEntity.setContentType(requestObject.getHttpMethod().isXML() ? "text/xml" : "application/json");

                    // Set entity
                    HttpEntityEnclosingRequestBase httpRequestHack = HttpEntityEnclosingRequestBase.class.cast(httpRequest);
                    // The body goes in as UTF-8 and repeats the XML/JSON choice of the request
                    // header, so both headers agree.
                    httpRequestHack.setEntity(postEntity);
                } catch (java.nio.charset.UnsupportedCharsetException e1) {
                    Log.e(TAG, "callWebService() - UnsupportedEncodingException", e1);
                    return sendResult(false, cursor, FailReason.UnknownError, null, null, handler, context, callback, unthreaded, requestObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (requestObject.enableTrafficStatsIfPossible() && VersionCodes.SUPPORTS_FROYO) {
                // Traffic is tagged with the service name's hash, so the same service always gets
                // the same tag. The tag is cleared in the finally block because the unthreaded
                // path runs on the caller's thread, which would otherwise keep the tag.
                TrafficStatsCompat.setThreadStatsTag(requestObject.getWebServiceName().hashCode()); // For API 8+ only
                Log.d(TAG, "callWebService() - TrafficStats tag for " + requestObject.getWebServiceName() + " is: " + Integer.toHexString(requestObject.getWebServiceName().hashCode()));
            }
            
            HttpResponse response = httpClient.execute(httpRequest);

            // Only 2xx statuses count as success; redirects that the client does not follow fall
            // into the failure branch.
            if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
                httpEntity = response.getEntity();

                if (httpEntity != null) {
                    resultString = EntityUtils.toString(httpEntity, "UTF-8");
                    Log.d(TAG, "callWebService() - Response string=" + resultString);
                    httpEntity.consumeContent();
                }

                // Both a missing entity and a null read land here. The IOException is caught by
                // the IOException handler below, so an empty 2xx response is reported like a
                // connection failure after the reachability check.
                if (resultString == null) {
                    Log.d(TAG, "callWebService() - Result is NULL. Throwing IOException");
                    throw new IOException("Unable to get any data from the response.");
                }
            } else {
                Log.e(TAG, "callWebService() - Response status=" + response.getStatusLine().toString());
                FailReason reason = FailReason.NetworkError;
                // Consumed in the finally block, which releases the connection.
                httpEntity = response.getEntity();
                
                // In delegated mode the body of a non-2xx response is read and handed to the
                // callback. The status code is stored on the FailReason so sendResult can pick the
                // executeOperations overload that receives it.
                if (requestObject.delegateStatusCheck()) {
                    // If we want to cede control to the callback we should:
                    // 1) Read the response string and pass it to the callback;
                    // 2) Consume the entity -> we already have the response string, we don't care for the rest
                    resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
                    response.getEntity().consumeContent();
                    
                    // 3) Set the FailReason code so the callback knows what the original status code happened to be
                    reason.setCode(response.getStatusLine().getStatusCode());
                }
                
                // The response body is passed on only in delegated mode. Otherwise the callback
                // gets a null response string for any non-2xx status.
                return sendResult(false, cursor, reason, null, requestObject.delegateStatusCheck() ? resultString : null, handler, context, callback, unthreaded, requestObject);
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "callWebService() - ClientProtocolException", e);
            return sendResult(false, cursor, FailReason.NetworkError, null, null, handler, context, callback, unthreaded, requestObject);
        } catch (IllegalStateException e) {
            Log.e(TAG, "callWebService() - IllegalStateException", e);
            return sendResult(false, cursor, FailReason.NetworkError, null, null, handler, context, callback, unthreaded, requestObject);
        } catch (SocketTimeoutException e) {
            // Connection timeout error
            Log.w(TAG, "callWebService() - SocketTimeoutException", e);
            return sendResult(false, cursor, FailReason.NetworkError, context.getString(NetworkUtilities.MESSAGE_NO_CONNECTION_TO_SERVER), null, handler, context, callback, unthreaded,
                    requestObject);
        } catch (IOException e) {
            Log.w(TAG, "callWebService() - IOException", e);

            // IOException error
            String failReasonString = null;

            // When this override is set the reachability probe is skipped and the generic
            // unknown-error message is always used.
            if (requestObject.overrideConnectionStatusCheck()) {
                failReasonString = context.getString(NetworkUtilities.MESSAGE_UNKNOWN_ERROR);
            } else {
                // checkConnectionStatus results are mapped to user messages as 0 = reachable but
                // other I/O error, 1 = no network, 2 = server unreachable. Any other value leaves
                // failReasonString null.
                switch (NetworkUtilities.checkConnectionStatus(context, httpClient, "services.portal.example", requestObject.getBaseUrl())) {
                case 0:
                    Log.i(TAG, "callWebService() - Network connection is available and server is reachable. Other IOException occured");
                    failReasonString = context.getString(NetworkUtilities.MESSAGE_UNKNOWN_ERROR);
                    break;
                case 1:
                    Log.i(TAG, "callWebService() - No network connection available");
                    failReasonString = context.getString(NetworkUtilities.MESSAGE_NO_NETWORK_CONNECTION);
                    break;
                case 2:
                    Log.i(TAG, "callWebService() - Network connection is available but server is not available");
                    failReasonString = context.getString(NetworkUtilities.MESSAGE_NO_CONNECTION_TO_SERVER);
                    break;
                }

            }

            return sendResult(false, cursor, FailReason.NetworkError, failReasonString, null, handler, context, callback, unthreaded, requestObject);
        } catch (Exception e) {
            Log.e(TAG, "callWebService() - Exception", e);
            return sendResult(false, cursor, FailReason.NetworkError, null, null, handler, context, callback, unthreaded, requestObject);
        } finally {
            if (requestObject.enableTrafficStatsIfPossible() && VersionCodes.SUPPORTS_FROYO) {
                TrafficStatsCompat.clearThreadStatsTag(); // For API 8+ only
            }
            
            // On success the entity was already consumed above. Consuming again releases the
            // connection on error paths, and a failure at this point is ignored because nothing is
            // left to free.
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    // Nothing left to release
                }
            }
        }

        // NetworkError is only a placeholder here. sendResult does not apply the fail fields when
        // result is true.
        return sendResult(true, cursor, FailReason.NetworkError, null, resultString, handler, context, callback, unthreaded, requestObject);
    }

    /**
     * Builds a NetworkObject from the response from the web service and sends it through the callback interface.
     * 
     * @param result If the underlying service request operation was successful or note. <code>true</code> if the operation was successful, <code>false</code> otherwise.
     * @param cursor A Cursor instance to be passed to the callback interface as reference.
     * @param failReason A FailReason instance indicating the reason for the failure, to be added to the NetworkObject.
     * @param failReasonString A string with the string cue in case of failure
     * @param responseString A string with the response from the web service to create the field in the NetworkObject.
     * @param handler A reference to a Handler instance to allow messaging from the calling thread. If the operation is performed in the background the Handler is necessary for passing the
     *            results back to the calling thread. If the operation is performed in the main thread then this reference is not required.
     * @param context An instance of the application context.
     * @param callback A callback interface instance which will receive the results of the operation.
     * @param unthreaded Flag indication of the task type. <code>true</code> if the operation is performed on the main thread, <code>false</code> for background operation.
     * @param requestObject An instance of a RequestObject with the information pertaining to the HTTP operation and operations to be performed on the web service response.
     * @return A NetworkObject instance with the combined information of the RequestObject and the result obtained from the invocation of the web
     *         service in <i>requestObject</i>. If the operation is performed in the background and <i>handler</i> or <i>context</i> is <code>null</code>, <code>null</code> is returned.
     */
    protected static NetworkObject sendResult(Boolean result, Cursor cursor, FailReason failReason, String failReasonString, final String responseString, final Handler handler, final Context context,
            final OnNetworkResultsListener callback, boolean unthreaded, final RequestObject requestObject) {
        Log.d(TAG, "sendResult() - Start");
        NetworkObject operationsResults = null;      
        
        if (result) {
            operationsResults =requestObject.executeOperations(context, handler, callback, unthreaded, responseString, cursor, result.booleanValue());
        } else {
            // The code belongs to this failure only: it is cleared on the shared constant so that
            // later failures do not report it.
            int code = failReason.getCode();
            failReason.setCode(0);
            if (requestObject.executeOperationsEvenInFailure()) {                
                // A non-zero code means delegated status handling recorded the HTTP status. Only
                // then is the overload that takes the code used.
                if (code != 0) {
                    operationsResults = requestObject.executeOperations(context, handler, callback, unthreaded, responseString, cursor, result.booleanValue(), code);                   
                } else {
                    operationsResults = requestObject.executeOperations(context, handler, callback, unthreaded, responseString, cursor, result.booleanValue());
                }
            } else {
                operationsResults = new NetworkObject(requestObject, cursor);
            }
            
            // With delegated status checks the NetworkObject keeps whatever executeOperations
            // produced. The callback decides success from the passed status.
            if (!requestObject.delegateStatusCheck()) { // When the callback handles the status, the failure fields are left untouched
                operationsResults.result = false;
                operationsResults.failReason = failReason;
                operationsResults.resultFailReason = failReasonString;
            }
        }

        // In background mode results reach the callback only through the handler on its thread.
        // Without a handler or context nothing is delivered and null is returned. In unthreaded
        // mode the callback is not invoked here; the caller gets the object directly.
        if (!unthreaded) {
            if (handler != null && context != null) {
                final NetworkObject operationsResultsFinal = operationsResults;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onNetworkResults(operationsResultsFinal);
                        } else {
                            Log.w(TAG, "sendResult() - Callback is NULL. Exiting without results.");
                        }
                    }
                });
            } else {
                Log.d(TAG, "sendResult() - handler=null or context=null. Returning.");
                operationsResults = null;
            }
        }

        return operationsResults;
    }

    /**
     * Performs the designated operation specified in the supplied RequestObject instance and the operations to be performed on the response. The calling
     * thread is not blocked.<br>
     * When the operation is finished the results are returned to the callback in the caller.<br>
     * <i>Note:</i> callWebService() is performed in a background thread. If either handler or context or both are null then the NetworkObject is not delivered.
     * 
     * @param handler A reference to a Handler instance to allow messaging from the calling thread. If the operation is performed in the background the Handler is necessary for passing the
     *            results back to the calling thread. If the operation is performed in the main thread then this reference is not required.
     * @param context An instance of the application context.
     * @param cursor A Cursor instance to be passed to <i>callback</i> as reference.
     * @param requestObject An instance of a RequestObject with the information pertaining to the HTTP operation and operations to be performed on the web service response in the same thread as the call to
     *            callWebService().
     * @param callback A callback interface instance which will receive the results of the operation.
     * @return The thread where the operation is being performed.
     */
    public static Thread invokeWebServiceFromRequestObject(final Handler handler, final Context context, final Cursor cursor, final RequestObject requestObject,
            final OnNetworkResultsListener callback) {
        Log.d(TAG, "invokeWebServiceFromRequestObject() - Start");
        dumpRequestObject(requestObject);

        Runnable r = new Runnable() {
            public void run() {
                callWebService(handler, context, cursor, callback, false, requestObject);
            }
        };

        // Analytics is dispatched before the worker starts, so it is recorded even if the request
        // later fails.
        requestObject.analyticsDispatch(context, true);

        return performOnBackgroundThread(r);
    }

    /**
     * Performs the designated operation specified in the supplied RequestObject instance and the operations to be performed on the response in the same thread as the call to
     * this method. The calling thread gets blocked.<br>
     * <i>Note:</i> callWebService() is performed in the calling thread.
     * 
     * @param handler A reference to a Handler instance to allow messaging from the calling thread. If the operation is performed in the background the Handler is necessary for passing the
     *            results back to the calling thread. If the operation is performed in the main thread then this reference is not required.
     * @param context An instance of the application context.
     * @param cursor A Cursor instance to be passed to <i>callback</i> as reference.
     * @param requestObject An instance of a RequestObject with the information pertaining to the HTTP operation and operations to be performed on the web service response in the same thread as the call to
     *            callWebService().
     * @param callback A callback interface instance which will receive the results of the operation.
     * @return A newly create NetworkObject instance with the combined information of the RequestObject and the response obtained from the invocation of the web service in <i>requestObject</i> is returned.
     */
    public static NetworkObject invokeWebServiceFromRequestObjectUnthreaded(Handler handler, Context context, Cursor cursor, final RequestObject requestObject, OnNetworkResultsListener callback) {
        Log.d(TAG, "invokeWebServiceFromRequestObjectUnthreaded() - Start");
        dumpRequestObject(requestObject);
        // The analytics dispatch happens on the calling thread before the blocking request.
        requestObject.analyticsDispatch(context, true);

        // Runs on the calling thread, so it must not be used from the main thread when network
        // access on it is disallowed.
        return callWebService(handler, context, cursor, callback, true, requestObject);

    }
}
