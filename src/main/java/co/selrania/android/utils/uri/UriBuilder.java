package co.selrania.android.utils.uri;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds app URIs of the form {@code scheme://path?key=value&...} step by step. The builder keeps
 * its path and parameters between builds: {@link #clear()} starts a new URI with the same scheme.
 * Parameter values are encoded in the built URI and come back decoded from
 * {@link Uri#getQueryParameter(String)}.
 */
public class UriBuilder {

    private final String scheme;
    private String path = "";
    private final Map<String, String> params = new LinkedHashMap<>();

    public UriBuilder(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Removes the path and all parameters.
     */
    public UriBuilder clear() {
        path = "";
        params.clear();
        return this;
    }

    /**
     * @param path everything between {@code scheme://} and the query, the host included, e.g.
     *             {@code module_absences/overview_absences}.
     */
    public UriBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Sets the parameter key to value, keeping its place if it was set before; a null value
     * removes the parameter.
     */
    public UriBuilder setParam(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return this;
    }

    /**
     * Takes the host and path, and the parameters, of uri in place of the current ones; its scheme
     * is not taken.
     */
    public UriBuilder setUri(Uri uri) {
        String authority = uri.getEncodedAuthority();
        String uriPath = uri.getEncodedPath();
        path = (authority != null ? authority : "") + (uriPath != null ? uriPath : "");
        params.clear();
        params.putAll(UriUtils.getParameters(uri));
        return this;
    }

    public Uri build() {
        Uri.Builder builder = Uri.parse(scheme + "://" + path).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    /**
     * A new builder for scheme.
     */
    public static class Builder extends UriBuilder {

        public Builder(String scheme) {
            super(scheme);
        }
    }
}
