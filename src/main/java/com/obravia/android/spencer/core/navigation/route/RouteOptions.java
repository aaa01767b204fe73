package com.obravia.android.spencer.core.navigation.route;

import android.net.Uri;

import co.galvania.android.core.app.CoreActivity;
import co.galvania.android.core.workflow.OverView;
import co.galvania.android.core.workflow.WorkFlowGroup;

import java.util.List;
import java.util.Map;

/**
 * Data class for passing to methods marked with {@link Route} as a parameter.
 */
@SuppressWarnings("unused")
public class RouteOptions {

    //region members
    private transient CoreActivity coreActivity;
    /**
     * The uri, host and path segments are passed in separately and not derived from one another,
     * so they only agree if the caller builds them to agree.
     */
    private Uri uri;
    private String host;
    private List<String> pathSegments;
    private Map<String, String> queryParameters;
    /**
     * Both the workflow group and the overview may be null when none is active, so route methods
     * must check them before use.
     */
    private WorkFlowGroup currentWorkFlowGroup;
    private OverView overview;
    //endregion

    //region Constructor

    /**
     * Create an instance with given parameters<br>
     * <br>
     *
     * @param coreActivity         current activity reference
     * @param uri                  the full uri
     * @param host                 top/host level in uri as fist part of uri which follows right after the scheme, username and password, which is located
     *                             before the current path, search query or fragment
     * @param pathSegments         path segments of uri which is located right after the host
     * @param queryParameters      query parameters as map
     * @param currentWorkFlowGroup active workflow group if set or null if none is active
     * @param overview             currently visible overview or null if none is active
     */
    public RouteOptions(CoreActivity coreActivity, Uri uri, String host, List<String> pathSegments, Map<String, String> queryParameters, WorkFlowGroup currentWorkFlowGroup, OverView overview) {
        // References are stored as given and the getters return the same objects, so changes to
        // the list or map passed in are visible through this instance.
        this.coreActivity = coreActivity;
        this.uri = uri;
        this.host = host;
        this.pathSegments = pathSegments;
        this.queryParameters = queryParameters;
        this.currentWorkFlowGroup = currentWorkFlowGroup;
        this.overview = overview;
    }
    //endregion

    //region Getters

    /**
     * Current activity
     *
     * @return current activity
     */
    public CoreActivity getCoreActivity() {
        return coreActivity;
    }

    /**
     * @return top/host level in uri as fist part of uri which follows right after the scheme, username and password, which is located
     * before the current path, search query or fragment
     */
    public String getHost() {
        return host;
    }

    /**
     * path segments of uri which is located right after the host
     *
     * @return path segments as list
     */
    public List<String> getPathSegments() {
        return pathSegments;
    }

    /**
     * query parameters as map
     *
     * @return query parameters as map
     */
    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    /**
     * active workflow group if set
     *
     * @return active workflow group if set or null if none is active
     */
    public WorkFlowGroup getCurrentWorkFlowGroup() {
        return currentWorkFlowGroup;
    }

    /**
     * the full uri
     *
     * @return uri
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * get currently visible overview or null if none is active
     *
     * @return currently visible overview or null if none is active
     */
    public OverView getOverview() {
        return overview;
    }
    //endregion
}
