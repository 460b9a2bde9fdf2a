package pt.sapo.mobile.android.cinema.services;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

/**
 * GET of a JSON document, read as a Jackson tree. Tagged with {@code tag}, so the queue can be
 * asked about, or cancel, the requests of one caller.
 */
public class JacksonRequest<T, L> extends Request<T> {

	private final ObjectMapper mMapper;
	private final Priority mPriority;
	private final Response.Listener<T> mListener;

	public JacksonRequest(int method, String url, ObjectMapper mapper, L tag, Request.Priority priority,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mMapper = mapper;
		mPriority = priority;
		mListener = listener;
		setTag(tag);
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	/**
	 * The cast is unchecked and erased, so nothing is checked here. T must be a type the Jackson
	 * tree can be assigned to, or the failure surfaces in the listener.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success((T) mMapper.readTree(response.data));
		} catch (IOException e) {
			// An unreadable body reaches the error listener as a ParseError; the success listener
			// is not called.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
