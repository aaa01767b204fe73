package co.selrania.android.utils.uri;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class UriUtils {

    /**
     * @return the decoded query parameters of uri in their order, each with its first value; empty
     * for a URI without a query or an opaque one such as {@code mailto:}.
     */
    public static Map<String, String> getParameters(Uri uri) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (uri.isOpaque()) {
            return parameters;
        }
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }
}
