/*
 * Uploads every stored error report to a backoffice endpoint in the background, then clears the
 * store. doInBackground reads all saved errors, builds the endpoint address from a configured
 * token, and gets a client from the shared HTTP client instance. It then posts each report in turn
 * through sendingErrorToBo. Failures for a single report are logged and skipped, and deletion runs
 * after the loop however the sends turned out.
 */
package pt.sapo.mobile.android.sapokit.errorNotification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import pt.sapo.mobile.android.sapokit.backoffice.R;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfigurationV2;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

public class ErrorNotificationTask extends AsyncTask<String, Void, Void>{

	private static final String TAG = "ErrorNotificationTask";

	/**
	 * Used for string resources, the error store and the HTTP client configuration.
	 */
	private Context context;

	public ErrorNotificationTask(Context context) {
		this.context = context;
		Log.v(TAG, "ErrorNotificationTask() - Start");
	}

	@Override
	protected Void doInBackground(String... argument) {
		Log.v(TAG, "doInBackground() - Start");

		// Read before the token check, so if the check throws, deleteErrors is never reached and
		// the reports stay stored.
		ArrayList<ErrorNotification> errors = ReadAndWriteErrorNotification.getAllErrors(context);

		String esbToken = context.getString(R.string.sapokit_token);
		// The literal "empty" is treated like a missing token; throwing here aborts the whole
		// background run.
		if(TextUtils.isEmpty(esbToken) || esbToken.equals("empty")) {
			Log.e(TAG,"doInBackground() - No ESB Token found.");
			throw new UnsupportedOperationException("No ESB Token found for the ErrorNotificationTask");
		}

		// The token is substituted into the formatted URL resource, so the address itself carries
		// the token.
		String uri = context.getString(
			R.string.sapokit_backoffice_error_tracking_service_url,
			esbToken
		);

		MyHttpClient myHttpClient = MyHttpClient.getInstance(
			HttpClientConfigurationV2.getInstance(context)
		);

		HttpClient httpClient = myHttpClient.getHttpClient(true);

		for (ErrorNotification error : errors) {
			String message = error.getMessage();
			String trace = error.getTrace();
			Log.v(TAG, "doInBackground() - message: " + message + "  trace: " + trace);
			Log.v(TAG, "doInBackground() - message size: " + (message.length() + trace.length()));

			// Each report has its own try block, so one failed encode or send does not stop the
			// rest of the loop.
			try {

				String errorMessage = ErrorNotification.createErrorMessageForBO(context, message, trace);

				sendingErrorToBo(httpClient, uri, errorMessage);

			} catch (MalformedURLException e) {
				Log.w(TAG, "doInBackground() - Can't resolve services.sapo.pt: " + e.getMessage());

			} catch (IOException e) {
				Log.w(TAG, "doInBackground() - Can't resolve services.sapo.pt: " + e.getMessage());

			} catch (IllegalArgumentException e) {
				Log.w(TAG, "doInBackground() - Can't resolve services.sapo.pt: " + e.getMessage());

			}

		}

		// Deletes all reports after the loop, including those whose post failed or returned a
		// non-200 status, so those reports are not retried.
		ReadAndWriteErrorNotification.deleteErrors(context);

		return null;
	}

	private void sendingErrorToBo(HttpClient httpClient, String uri, String message) throws ClientProtocolException, IllegalStateException, IOException, IllegalArgumentException {

		// The URI carries the ESB token, so it is not logged
		Log.v(TAG, "sendingErrorToBo() - Sending error.");

		HttpPost httpPost = new HttpPost(uri);
		httpPost.setEntity(new StringEntity(message));
		HttpResponse httpResponse = httpClient.execute(httpPost);

		int responseCode = httpResponse.getStatusLine().getStatusCode();
		// Consumes the response body so the client's connection can be reused for the next post in
		// the loop.
		org.apache.http.util.EntityUtils.consume(httpResponse.getEntity());
		Log.i(TAG, "sendingErrorToBo() - Response code=" + responseCode);

		// A non-200 response is only logged; nothing is thrown, so the caller's loop moves on.
		if(responseCode != HttpStatus.SC_OK) {
			Log.e(TAG,"sendingErrorToBo() - Could not send error to backoffice.");
		}
	}

}
