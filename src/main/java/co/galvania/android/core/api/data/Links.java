/*
 * Holds the next link, marked for Gson when only exposed fields are handled.
 */
package co.galvania.android.core.api.data;

import com.google.gson.annotations.Expose;

public class Links {
    @Expose
    public String next;
}
