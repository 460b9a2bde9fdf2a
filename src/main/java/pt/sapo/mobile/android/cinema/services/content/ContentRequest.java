/*
 * Loads content either by fetching JSON through the shared Volley queue or by reading rows through
 * the greenDAO DAO that each subclass supplies, choosing once per call to start. A network fetch
 * runs only when there is a connection, the forced type is not DB, and either the URL's TTL row is
 * missing or older than the listener's TTL, or the method is REFRESH. NetworkCheck parses the
 * response off the main thread and records a TTL row. Apart from pre-caching, it then chains into
 * DBQuery, so listeners receive rows read back from the database rather than parsed objects. The
 * static helpers create instances by reflection through a five-argument constructor that every
 * subclass must declare.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.TTL;
import pt.sapo.mobile.android.cinema.db.src_gen.TTLDao;
import pt.sapo.mobile.android.cinema.services.JacksonRequest;
import pt.sapo.mobile.android.sapokit.common.Log;

@SuppressWarnings({ "rawtypes" })
public abstract class ContentRequest {

	// SUCCESS carries -1 because it has no message; FAILURE and EMPTY carry string resources that
	// listeners can show.
	public enum RESPONSE_STATUS {
		SUCCESS(-1), FAILURE(R.string.response_error), EMPTY(R.string.response_empty_error);

		private final int messageResId;

		private RESPONSE_STATUS(int messageResId) {
			this.messageResId = messageResId;
		}

		public int getErrorMessageResId() {
			return messageResId;
		}
	}

	// NEW and REFRESH both count as new content in isNewContent, but only REFRESH forces a network
	// fetch while the TTL is still fresh; the listener maps each method to an offset.
	public enum REQUEST_METHOD {
		NEW, REFRESH, MORE;
	}

	// DB_FALLBACK is set by start when the TTL is stale and a connection exists but the caller
	// forced DB; PRE_CACHE sends results to preCacheCompleted instead of treatResponse.
	public enum REQUEST_TYPE {
		NETWORK, DB, DB_FALLBACK, PRE_CACHE;
	}

	// Returned by isRunning, which checks the queue before the background task and returns null
	// when neither is busy.
	public enum PROCESSING {
		REQUEST, PARSING;
	}

	// A null TTL makes every TTL check report expired; the offset and limit paginate the database
	// query only when the limit is positive.
	public interface ContentListener {

		Long getTTL();

		int getOffset(REQUEST_METHOD method);

		int getLimit();

	}

	public interface ContentResponseListener extends ContentListener {
		void treatResponse(List response, REQUEST_METHOD method, REQUEST_TYPE type, RESPONSE_STATUS status,
				Class<? extends ContentRequest> requestType);
	}

	public interface PreCacheListener extends ContentListener {
		void preCacheCompleted(int count, RESPONSE_STATUS status);
	}

	// Both statics are filled from CinemaApp when the class loads, so the application's queue and
	// DAO session must already exist by then.
	private final static RequestQueue mQueue;

	static {
		mQueue = CinemaApp.getRequestQueue();
	}

	private final static TTLDao mTTLDao;

	static {
		mTTLDao = CinemaApp.getDaoSession().getTTLDao();
	}

	private final ContentListener mResponse;

	private final Resources mResources;

	private final Bundle mArgs;

	private final REQUEST_METHOD mMethod;

	// Set by perform after construction and cleared by finish; while it is null, setThreadPriority
	// leaves the background thread's priority unchanged.
	private Priority mPriority;

	private int count;

	// Only the most recently started task is kept, and isRunning, isCanceled and cancelRequest
	// look at this one alone.
	private AsyncTask mAsyncTask;

	// Stays null until a network response or failure arrives; DBQuery treats a non-null value as
	// meaning the rows are a network result with this status.
	private RESPONSE_STATUS mStatus;

	// Not final because start may switch it to DB_FALLBACK.
	private REQUEST_TYPE mType;

	protected ContentRequest(ContentListener response, Resources resources, Bundle args, REQUEST_METHOD method,
			REQUEST_TYPE requestType) {
		mResponse = response;
		mResources = resources;
		mArgs = args;
		mMethod = method;
		mType = requestType;
	}

	public REQUEST_METHOD getMethod() {
		return mMethod;
	}

	// Example: with a connection, method NEW and a TTL row updated 10 minutes ago against a 1-hour
	// TTL, the TTL is fresh, so DBQuery reads the stored rows; with REFRESH the same state goes to
	// the network.
	@SuppressWarnings("unchecked")
	public void start(REQUEST_TYPE forcedType) {
		try {
			boolean hasExpiredTTL = false;

			String networkRequestURL = buildNetworkRequestURL();

			Long ttl = mResponse.getTTL();

			// An empty URL never counts as expired, so such a request reaches the network only
			// with REFRESH.
			if (networkRequestURL.length() > 0 && ttlIsExpired(networkRequestURL, ttl))
				hasExpiredTTL = true;

			boolean isNetworkAvailable = Utils.haveConnection(CinemaApp.getAppContext());

			if (isNetworkAvailable && forcedType != REQUEST_TYPE.DB && (hasExpiredTTL || isRefresh())) {

				// Remove old TTL entry before executing request, a new one
				// is created once the response is parsed.
				if (ttl != null) {
					// Matches on the URL alone, so rows for every pagination variant of this URL
					// are deleted.
					List<TTL> ttlResults = mTTLDao.queryBuilder()
							.where(TTLDao.Properties.ContentURL.eq(networkRequestURL)).list();

					mTTLDao.deleteInTx(ttlResults);
				}

				// Suffixes are added after the TTL lookup, so TTL rows are keyed by the bare URL
				// while the request itself carries the filter, offset and token.
				networkRequestURL = addRequestSuffixes(networkRequestURL);

				final JacksonRequest<JsonNode, ContentListener> myReq = new JacksonRequest<JsonNode, ContentListener>(
						Method.GET, networkRequestURL, CinemaApp.getObjectMapper(), mResponse, getPriority(),
						networkSuccessResponse(), networkFailureResponse());

				// Volley's cache is off, so freshness depends only on the TTL table.
				myReq.setShouldCache(false);

				addToQueue(myReq);

				Log.d("Cinema", "Fetching from url :" + networkRequestURL);
			} else {

				if (isNetworkAvailable && hasExpiredTTL) {
					// set type fallback to db
					mType = REQUEST_TYPE.DB_FALLBACK;
				} else if (!hasExpiredTTL)
					Log.e("Cinema", "WE HAVE TTL");

				startTask(new DBQuery());
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// Matches the TTL row on both the URL and the subclass's pagination string. Example: with a
	// ttl of 60000 and a last update 90000 ms ago, 90000 > 60000, so the TTL is expired.
	public boolean ttlIsExpired(String url, Long ttl) {

		Resources res = CinemaApp.getAppResources();

		TTL previousTTL = mTTLDao.queryBuilder()
				.where(TTLDao.Properties.ContentURL.eq(url),
						TTLDao.Properties.ContentURLPaginationParams.eq(getFilterAndOffsetParams(res))).unique();

		if (ttl == null || previousTTL == null) {
			return true;
		}

		return System.currentTimeMillis() - previousTTL.getContentLastUpdated() > ttl;

	}

	// Builds an unstarted instance only to compute its URL, tests the TTL and then releases it
	// with finish; the listener must be a Fragment because newInstance reads its arguments.
	public static boolean ttlIsExpired(Class<? extends ContentRequest> clazz, ContentListener listener)
			throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {

		Long ttl = listener.getTTL();

		ContentRequest request = perform(clazz, listener, REQUEST_METHOD.MORE, Priority.IMMEDIATE,
				REQUEST_TYPE.NETWORK, null, false);

		String networkURL = request.buildNetworkRequestURL();

		boolean hasExpiredTTL = request.ttlIsExpired(networkURL, ttl);

		request.finish();

		return hasExpiredTTL;

	}

	// These overloads default the forced type to NETWORK, pass no extra arguments and start at
	// once.
	public static ContentRequest perform(Class<? extends ContentRequest> clazz, ContentListener response,
			REQUEST_METHOD method, Priority priority) throws NoSuchMethodException, IllegalAccessException,
			InstantiationException, InvocationTargetException {
		return perform(clazz, response, method, priority, REQUEST_TYPE.NETWORK);
	}

	public static ContentRequest perform(Class<? extends ContentRequest> clazz, ContentListener response,
			REQUEST_METHOD method, Priority priority, REQUEST_TYPE forcedType) throws NoSuchMethodException,
			IllegalAccessException, InstantiationException, InvocationTargetException {
		return perform(clazz, response, method, priority, forcedType, null, true);
	}

	public static ContentRequest perform(Class<? extends ContentRequest> clazz, ContentListener response,
			REQUEST_METHOD method, Priority priority, Bundle overrideArgs) throws NoSuchMethodException,
			IllegalAccessException, InstantiationException, InvocationTargetException {
		return perform(clazz, response, method, priority, REQUEST_TYPE.NETWORK, overrideArgs, true);
	}

	// The priority is set before start, so the network request and the background tasks use it;
	// with start false, nothing is queued or run.
	@SuppressWarnings("unchecked")
	public static ContentRequest perform(Class<? extends ContentRequest> clazz, ContentListener response,
			REQUEST_METHOD method, Priority priority, REQUEST_TYPE forcedType, Bundle overrideArgs, boolean start)
			throws NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException {
		assert (response != null && priority != null);

		ContentRequest instance = newInstance(clazz, response, method, forcedType, overrideArgs);

		instance.mPriority = priority;

		if (start) {
			instance.start(forcedType);
		}

		return instance;

	}

	// Cancels queue entries tagged with this instance and drops the task and priority; it runs
	// after every delivery and on cancel.
	protected void finish() {
		mQueue.cancelAll(this);
		mAsyncTask = null;
		mPriority = null;
	}

	// The listener's Fragment arguments become the request's Bundle, and overrideArgs are merged
	// into that same Bundle, so the overrides remain in the fragment's arguments.
	private static ContentRequest newInstance(Class<? extends ContentRequest> clazz, ContentListener response,
			REQUEST_METHOD method, REQUEST_TYPE requestType, Bundle overrideArgs) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException, InstantiationException {
		assert (response != null && (response instanceof Fragment));

		Fragment responseFragment = Fragment.class.cast(response);

		Bundle args = responseFragment.getArguments();

		if (overrideArgs != null) {
			args.putAll(overrideArgs);
		}

		assert (args != null);

		return initializeContentRequest(clazz, response, method, requestType, args, CinemaApp.getAppResources());
	}

	private static ContentRequest initializeContentRequest(Class<? extends ContentRequest> clazz,
			ContentListener response, REQUEST_METHOD method, REQUEST_TYPE requestType, Bundle args, Resources res)
			throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

		// setAccessible lets protected constructors, such as GetMovieRequest's, be called from
		// here.
		Constructor<? extends ContentRequest> request = clazz.getDeclaredConstructor(ContentListener.class,
				Resources.class, Bundle.class, REQUEST_METHOD.class, REQUEST_TYPE.class);
		request.setAccessible(true);

		return request.newInstance(response, res, args, method, requestType);
	}

	// Looks up the primary key through the subclass's DAO only, ignoring the subclass's
	// conditions.
	public static <T> T getUnique(Class<? extends ContentRequest> clazz, long id) throws InvocationTargetException,
			NoSuchMethodException, InstantiationException, IllegalAccessException {

		ContentRequest instance = initializeContentRequest(clazz, null, null, REQUEST_TYPE.DB, null, null);
		return (T) instance.getUniqueFromDB(id);
	}

	// These DB-only helpers pass no listener, so getQueryBuilder skips pagination and positions
	// index the whole filtered result.
	@SuppressWarnings("unchecked")
	public static <T> T getPosition(Class<? extends ContentRequest> clazz, int position, Bundle args, Resources res)
			throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {

		ContentRequest instance = initializeContentRequest(clazz, null, null, REQUEST_TYPE.DB, args, res);
		return (T) instance.getPosition(position);
	}

	public static long getCount(Class<? extends ContentRequest> clazz, Bundle args, Resources res)
			throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {

		ContentRequest instance = initializeContentRequest(clazz, null, null, REQUEST_TYPE.DB, args, res);
		return instance.getCountFromDB();
	}

	public static long indexOfPosition(Class<? extends ContentRequest> clazz, Object element, Bundle args, Resources res)
			throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {

		ContentRequest instance = initializeContentRequest(clazz, null, null, REQUEST_TYPE.DB, args, res);
		return instance.getIndexOfPosition(element);
	}

	public Object getUniqueFromDB(long id) {
		final AbstractDao dao = getDao();
		return dao.queryBuilder().where(dao.getPkProperty().eq(id)).unique();
	}

	public long getCountFromDB() {
		return getQueryBuilder().count();
	}

	// Example: position 3 applies limit 1 and offset 3 to the conditions in descending-key order,
	// giving the fourth row, or null if there is none.
	public Object getPosition(int position) {
		return getQueryBuilder().limit(1).offset(position).unique();
	}

	// Loads the full list and relies on the entity's equals, so the result is -1 when the element
	// is absent.
	public long getIndexOfPosition(Object element) {
		return getQueryBuilder().list().indexOf(element);
	}

	protected Listener<JsonNode> networkSuccessResponse() {

		return new Listener<JsonNode>() {

			@Override
			public void onResponse(JsonNode jsonNode) {

				// Parsing moves from the Volley callback into a background task.
				startTask(new NetworkCheck(jsonNode));
			}

		};
	}

	protected ErrorListener networkFailureResponse() {

		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Cinema", "Failed request " + error.getMessage());

				// A failure reports FAILURE on any page, so the error text and its retry show; the
				// stored rows are still delivered.
				mStatus = RESPONSE_STATUS.FAILURE;

				// Resort to database results on Network failure
				startTask(new DBQuery());
			}

		};
	}

	class NetworkCheck extends AsyncTask<Object, Void, Integer> {

		private final JsonNode jsonNode;

		public NetworkCheck(JsonNode node) {
			jsonNode = node;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			setThreadPriority();

			// A null, JSON-null or empty node skips parsing and yields -1, which onPostExecute
			// reports as EMPTY.
			return (jsonNode != null && !jsonNode.isNull() && jsonNode.size() != 0) ? parseResponse(jsonNode)
					: Integer.valueOf(-1);
		}

		@Override
		protected void onPostExecute(Integer result) {

			// gets status depending on items available.
			mStatus = (result > 0 ? RESPONSE_STATUS.SUCCESS : RESPONSE_STATUS.EMPTY);

			count = result;

			// Add or update TTL according to network response format

			if (mType == REQUEST_TYPE.NETWORK && mStatus == RESPONSE_STATUS.SUCCESS) {

				// Rebuilt without suffixes so that the row matches the bare URL that start looks
				// up.
				String networkRequestURL = buildNetworkRequestURL();

				boolean hasEntry = false;

				TTL ttlTable = null;

				synchronized (mTTLDao) {
					ttlTable = mTTLDao.queryBuilder().where(TTLDao.Properties.ContentURL.eq(networkRequestURL))
							.unique();
				}

				// One row per URL is reused, and its pagination string is overwritten with the
				// current one.
				if (ttlTable != null) {
					hasEntry = true;
				} else {
					ttlTable = new TTL();
				}

				ttlTable.setContentURL(networkRequestURL);
				ttlTable.setContentLastUpdated(System.currentTimeMillis());
				ttlTable.setContentURLPaginationParams(getFilterAndOffsetParams(CinemaApp.getAppResources()));
				ttlTable.setContentType(getDao().getTablename());

				if (hasEntry) {
					mTTLDao.update(ttlTable);
				} else {
					mTTLDao.insert(ttlTable);
				}

			}

			// treat response, finish if pre-cache

			if (mType == REQUEST_TYPE.PRE_CACHE) {
				assert (mResponse instanceof PreCacheListener);

				// Pre-caching ends here with the parsed count and never reads the database.
				PreCacheListener.class.cast(mResponse).preCacheCompleted(result, mStatus);

				finish();

			} else {
				// Because mStatus is now set, DBQuery reports the stored rows as a network result.
				startTask(new DBQuery());
			}

		}

		@Override
		protected void onCancelled(Integer result) {
			Log.e("Desporto", "Request cancelled");
		}

	}

	class DBQuery extends AsyncTask<Object, Void, List> {

		@Override
		protected List doInBackground(Object... params) {
			setThreadPriority();
			return getFromDB();
		}

		@Override
		protected void onPostExecute(List result) {

			// Example: a failed fetch sets FAILURE, so even a full stored list is reported as
			// NETWORK with FAILURE, while a pure database read of zero rows becomes DB with EMPTY.
			boolean fallback = (mStatus != null);

			REQUEST_TYPE returnType = (fallback ? REQUEST_TYPE.NETWORK : REQUEST_TYPE.DB);

			RESPONSE_STATUS rStatus = (fallback ? mStatus : (result.isEmpty() ? RESPONSE_STATUS.EMPTY
					: RESPONSE_STATUS.SUCCESS));

			treatResponse(result, returnType, rStatus);

			mAsyncTask = null;
		}

		@Override
		protected void onCancelled(List result) {
		}

	}

	// Maps the request priority onto Android thread priorities for the current background thread,
	// where a lower value is favoured: IMMEDIATE gives -2, HIGH -1 and anything else 1.
	private void setThreadPriority() {
		if (mPriority != null) {
			int priority;

			switch (mPriority) {
			case IMMEDIATE:
				priority = -2;
				break;
			case HIGH:
				priority = -1;
				break;
			case NORMAL:
			case LOW:
			default:
				priority = 1;
				break;
			}

			Process.setThreadPriority(priority);
		}
	}

	// Cancels queued work tagged with the listener, interrupts the current task and releases
	// state; an error from finish is only printed.
	public void cancelRequest() {
		Log.d("Cinema", "Canceled request for " + mResponse.toString());

		if (mQueue.isActive(mResponse))
			mQueue.cancelAll(mResponse);

		if (mAsyncTask != null) {
			mAsyncTask.cancel(true);
		}

		try {
			finish();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public PROCESSING isRunning() {

		PROCESSING type = null;

		if (mQueue != null && mQueue.isActive(mResponse)) {
			type = PROCESSING.REQUEST;
		} else if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			type = PROCESSING.PARSING;
		}

		return type;
	}

	// Also true when no task is set, as happens after finish.
	protected boolean isCanceled() {
		return (mAsyncTask == null || mAsyncTask.isCancelled()) ? true : false;
	}

	public void startTask(AsyncTask task) {
		assert (task != null);

		mAsyncTask = task;
		mAsyncTask.execute();
	}

	public void addToQueue(Request<?> request) {

		assert (mQueue != null && request != null);

		mQueue.add(request);
	}

	// Pre-cache listeners get only the list size, while other listeners get the list with its
	// method, type, status and concrete class; finish runs afterwards, so each instance delivers
	// once.
	protected void treatResponse(List response, REQUEST_TYPE type, RESPONSE_STATUS status) {
		assert (mResponse != null && (mResponse instanceof ContentResponseListener));

		if (mType != REQUEST_TYPE.PRE_CACHE) {
			ContentResponseListener.class.cast(mResponse).treatResponse(response, mMethod,
					type, status, this.getClass());
		} else {
			PreCacheListener.class.cast(mResponse).preCacheCompleted(response.size(), status);
			// Only the size is read, so a list from the database closes its cursor here.
			if (response instanceof LazyList) {
				((LazyList) response).close();
			}
		}

		Log.d("Cinema", getClass().getSimpleName() + " has status : " + status.name());
		finish();
	}

	// Uses the constructor's Resources, whereas ttlIsExpired and NetworkCheck use the
	// application's Resources.
	protected String addRequestSuffixes(String request) {

		CinemaApp.getActiveLocationChoices();

		return Utils.composeRequest(request, getFilterAndOffsetParams(mResources), getToken(mResources));
	}

	protected String getToken(Resources res) {
		return res.getString(R.string.token);
	}

	// listLazy returns a cursor-backed LazyList, so the rows load as they are accessed.
	protected List getFromDB() {
		return getQueryBuilder().listLazy();
	}

	// Subclass conditions are ANDed together. Example: with limit 20 and an offset of 40 for MORE,
	// the query returns rows 41 to 60 in descending key order.
	protected QueryBuilder getQueryBuilder() {
		QueryBuilder qb = getDao().queryBuilder();

		List<WhereCondition> conditions = getConditions();

		if (conditions != null && !conditions.isEmpty()) {
			for (WhereCondition condition : conditions) {
				qb = qb.where(condition);
			}
		}

		if (mResponse != null && getLimit() > 0) {
			qb.limit(getLimit()).offset(getOffset());
		}

		return order(qb);
	}

	// Newest first by primary key unless a subclass overrides this.
	protected QueryBuilder order(QueryBuilder original) {
		return original.orderDesc(getDao().getPkProperty());
	}

	protected int getOffset() {
		assert (mResponse != null);
		return mResponse.getOffset(mMethod);
	}

	protected int getLimit() {
		assert (mResponse != null);
		return mResponse.getLimit();
	}

	// Bundle keys are the strings behind resource ids, so resId must be a real string resource.
	@SuppressWarnings("unchecked")
	protected <T> T getArgument(int resId) {
		assert (mArgs != null && mResources != null && resId > 0);
		return (T) mArgs.get(mResources.getString(resId));
	}

	// Affects only the thread priority of tasks started afterwards; a network request that is
	// already queued keeps the priority it was built with.
	public void prioritizeRequest() {
		mPriority = Priority.IMMEDIATE;
	}

	public void deprioritizeRequest() {
		mPriority = Priority.LOW;
	}

	public abstract AbstractDao getDao();

	// The default is an empty string; it is appended to the URL and stored in the TTL row, so a
	// subclass that returns per-page parameters gets a separate TTL check for each page.
	public String getFilterAndOffsetParams(Resources res) {

		return "";
	}

	protected abstract List<WhereCondition> getConditions();

	protected abstract String buildNetworkRequestURL();

	protected abstract Integer parseResponse(JsonNode jsonNode);

	protected boolean isNewContent() {
		return mMethod == REQUEST_METHOD.NEW || mMethod == REQUEST_METHOD.REFRESH;
	}

	public boolean isRefresh() {
		return mMethod == REQUEST_METHOD.REFRESH;
	}

	protected Priority getPriority() {
		return mPriority;
	}

	public Resources getResources() {
		return mResources;
	}

}
