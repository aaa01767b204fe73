/*
 * A response body: a list of HrefLink entries plus its Links object.
 */
package co.galvania.android.core.api.data;

import java.util.List;

public class ApiResponse {
    public List<HrefLink> data;
    public Links _links;
}
