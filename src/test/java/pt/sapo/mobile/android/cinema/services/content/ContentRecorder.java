/*
 * Acts as the listener that ContentRequest.perform calls back. Its getters hand the request a TTL,
 * limit and offset taken from public fields a test sets, and treatResponse copies what arrives
 * into rows, type and status. perform clears rows and starts the request. It then idles the main
 * looper every 10 ms until rows is set or 20 seconds pass, so rows doubles as the arrival signal,
 * and a timeout fails with the request class's name.
 */
package pt.sapo.mobile.android.cinema.services.content;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_METHOD;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_TYPE;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.RESPONSE_STATUS;

/**
 * Test listener: a fragment whose arguments feed the request, as the app's list fragments are,
 * keeping what the request hands back.
 */
public class ContentRecorder extends Fragment implements ContentRequest.ContentResponseListener {

	/**
	 * Returned as is, null included; tests set it to null before a MORE request.
	 */
	public Long ttl;
	public int limit;
	public int moreOffset;

	public List<Object> rows;
	public REQUEST_TYPE type;
	public RESPONSE_STATUS status;

	public ContentRecorder() {
		// An empty Bundle up front, so tests can add request parameters through
		// getArguments().putLong.
		setArguments(new Bundle());
	}

	@Override
	public Long getTTL() {
		return ttl;
	}

	@Override
	public int getOffset(REQUEST_METHOD method) {
		// Only MORE gets moreOffset; NEW and REFRESH always ask from offset 0.
		return method == REQUEST_METHOD.MORE ? moreOffset : 0;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void treatResponse(List response, REQUEST_METHOD method, REQUEST_TYPE type, RESPONSE_STATUS status,
			Class<? extends ContentRequest> requestType) {
		// Copied into a new list, so rows does not share the list object the request passed in.
		this.rows = new ArrayList<Object>(response);
		this.type = type;
		this.status = status;
	}

	/** Performs the request as the app does and runs the main looper until its answer arrives. */
	@SuppressWarnings("unchecked")
	public <T> List<T> perform(Class<? extends ContentRequest> clazz, REQUEST_METHOD method) throws Exception {
		// Reset first, because rows turning non-null is the only sign that this request's answer
		// has come.
		rows = null;
		ContentRequest.perform(clazz, this, method, Request.Priority.IMMEDIATE);
		long end = System.currentTimeMillis() + 20000;
		while (rows == null && System.currentTimeMillis() < end) {
			// Idling the main looper lets callbacks posted to it run, so a delivery posted there
			// can reach treatResponse.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(clazz.getSimpleName() + " gave no answer", rows);
		return (List<T>) rows;
	}
}
