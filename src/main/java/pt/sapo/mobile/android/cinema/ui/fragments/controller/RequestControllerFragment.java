/*
 * Base fragment that tracks one ContentRequest at a time and ties it to the lifecycle. On resume
 * it calls loadContent when no request has been set and isLoaded reports false; on pause it
 * cancels a request that is still running. Subclasses supply isLoaded and loadContent and register
 * the request class and current request through the setters. The analytics strings default to
 * empty.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.support.v4.app.Fragment;

import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.sapokit.common.Log;

public abstract class RequestControllerFragment extends Fragment {
    /**
     * The last request stays referenced after it finishes; isRunningRequest returns null only
     * while none has been set, and otherwise passes through the request's own isRunning value.
     */
    private ContentRequest mContentRequest;
    private Class<? extends ContentRequest> contentRequestClass;
    private String onClickContentId;

    @Override
    public void onResume() {
        super.onResume();
        loadIfNeeded();
    }

    protected void loadIfNeeded() {
        //se nao esta a lodar e "isLoaded == false" manda lodar
        if (isRunningRequest() == null && !isLoaded()) {
            loadContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        /**
         * Abort any running request when pausing.
         */
        if (isRunningRequest() != null) {
            Log.e("Cinema", "Will cancel request because : onPause");
            // A request cancelled here is restarted by loadIfNeeded on the next resume if isLoaded
            // is still false.
            cancelRequest();
        }
    }

    public abstract boolean isLoaded();

    public abstract void loadContent();

    public ContentRequest.PROCESSING isRunningRequest() {
        return mContentRequest != null ? mContentRequest.isRunning() : null;
    }

    public boolean cancelRequest() {
        // Returns true whenever a request object exists to cancel, whether or not it was still
        // running.
        boolean result = false;

        if (mContentRequest != null) {
            mContentRequest.cancelRequest();
            result = true;
        }

        return result;
    }

    public ContentRequest getContentRequest() {
        return mContentRequest != null ? mContentRequest : null;
    }

    public void setContentRequest(ContentRequest request) {
        // The assertion only runs when assertions are enabled, which Android leaves off by
        // default, so a null can still be stored.
        assert request != null;
        mContentRequest = request;
    }

    public Class<? extends ContentRequest> getContentRequestClass() {
        return contentRequestClass;
    }

    public String getOnClickId() {
        return onClickContentId;
    }

    public void setOnClickId(String contentIdentifier) {
        onClickContentId = contentIdentifier;
    }

    public void setContentRequestClass(Class<? extends ContentRequest> contentRequestClass) {
        assert contentRequestClass != null;
        this.contentRequestClass = contentRequestClass;
    }

    /**
     * Empty defaults for the content, sub-content and action-detail strings; subclasses may
     * override them.
     */
    public String getContent() {
        return "";
    }

    public String getSubContent() {
        return "";
    }

    public String getActionDetail() {
        return "";
    }

}
