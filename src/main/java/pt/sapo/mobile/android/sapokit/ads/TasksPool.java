/*
 * Keeps one shared set of bitmap and JSON download tasks, keyed by URL, so repeated requests for
 * the same URL reuse a task that has not finished yet. Both getters follow the same rule: a task
 * is reused while it is pending or running, and it is replaced when its soft reference was cleared
 * or its status is FINISHED. The cancel methods stop the cached task for a URL and drop its entry,
 * so the next getter call builds a fresh task. Every public method is synchronized on the single
 * instance.
 */
package pt.sapo.mobile.android.sapokit.ads;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;

/** 
 * pool de AsyncTasks que estão em curso
 * 
 */
public class TasksPool {

	/**
	 * Values are soft references, so the garbage collector may reclaim an idle task; the map entry
	 * then stays but yields null, and the getters treat that like a missing task.
	 */
	public Map<String, SoftReference<SimpleDownloadBitmapTask>> bitmapTasks;
	public Map<String, SoftReference<DownloadJSONTask>> jsonTasks;
	private static TasksPool instance;
	
	private TasksPool() {
		bitmapTasks = new Hashtable<String, SoftReference<SimpleDownloadBitmapTask>>();
		jsonTasks = new Hashtable<String, SoftReference<DownloadJSONTask>>();
	}

	/**
	 * Lazily creates the single instance; synchronized so two threads calling first cannot create
	 * two pools.
	 */
	public static synchronized TasksPool getInstance() {
		if (instance == null) {
			instance = new TasksPool();
		}
		return instance;
	}

	/** 
	 * obter task bitmap; uma task terminada é substituída por uma nova
	 * 
	 * @param url
	 * @return
	 */
	public synchronized SimpleDownloadBitmapTask getBitmapTask(Context context, IHttpClientConfiguration httpClientConfiguration, Uri fileUri, 
			String url, ImageView imageView, int onFailImageResource, boolean useSAPOThumbs, boolean enableTrafficStatsIfPossible) {
		SoftReference<SimpleDownloadBitmapTask> reference = bitmapTasks.get(url);
		SimpleDownloadBitmapTask task = null;
		if (reference != null) {
			task = reference.get();
		}
		// A reused task keeps the context, ImageView and other arguments from the call that
		// created it, so arguments passed on later calls for the same URL have no effect until
		// that task finishes.
		if (task == null) { 
			task = new SimpleDownloadBitmapTask(context, httpClientConfiguration, fileUri, url, imageView, onFailImageResource, useSAPOThumbs, enableTrafficStatsIfPossible);
			bitmapTasks.put(url, new SoftReference<SimpleDownloadBitmapTask>(task)); 
		} else if (AsyncTask.Status.FINISHED.equals(task.getStatus())) {
			task = new SimpleDownloadBitmapTask(context, httpClientConfiguration, fileUri, url, imageView, onFailImageResource, useSAPOThumbs, enableTrafficStatsIfPossible);
			bitmapTasks.put(url, new SoftReference<SimpleDownloadBitmapTask>(task)); 		
		}
		return task;
	}

	public synchronized void cancelBitmapTask(String url) {
		SoftReference<SimpleDownloadBitmapTask> reference = bitmapTasks.get(url);
		SimpleDownloadBitmapTask task = null;
		if (reference != null) {
			task = reference.get();
		}
		if (task != null) {
			// cancel(false) does not interrupt a download already in progress, and removing the
			// entry makes the next getBitmapTask call create a new task; if the reference was
			// already cleared, the stale entry is left in place.
			task.cancel(false);
			bitmapTasks.remove(url);
		} 
	}
	
	/**
	 * get json task do pool
	 * @param url
	 * @param config
	 * @return
	 */
	public synchronized DownloadJSONTask getDownloadJSONTask(String url, IHttpClientConfiguration config, boolean cancel, boolean enableTrafficStatsIfPossible) {
		SoftReference<DownloadJSONTask> reference = jsonTasks.get(url);
		DownloadJSONTask task = null;
		if (reference != null) {
			task = reference.get();
		}
		if (task == null){ 
			// The cancel parameter is not passed on, and the second constructor argument is always
			// true here.
			task = new DownloadJSONTask(config, true, enableTrafficStatsIfPossible);
			jsonTasks.put(url, new SoftReference<DownloadJSONTask>(task)); 			
		} else if (AsyncTask.Status.FINISHED.equals(task.getStatus())) {
			task = new DownloadJSONTask(config, true, enableTrafficStatsIfPossible);
			jsonTasks.put(url, new SoftReference<DownloadJSONTask>(task)); 			
		}
		return task;
	}
	
	/**
	 * cancelar uma json task
	 * 
	 * @param url
	 */
	public synchronized void cancelJSONTask(String url) {
		SoftReference<DownloadJSONTask> reference = jsonTasks.get(url);
		DownloadJSONTask task = null;
		if (reference != null) {
			task = reference.get();
		}
		if (task != null) {
			task.cancel(false);
			// Same rules as cancelBitmapTask: no interrupt, and the entry is removed only when the
			// task is still reachable.
			jsonTasks.remove(url);
		} 
	}
}
