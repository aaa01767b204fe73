/*
 * Plain holder whose public data field carries a list of HrefLink values.
 */
package co.galvania.android.emergencies;

import co.galvania.android.core.api.data.HrefLink;

import java.util.List;

public class EmergencyApiResponse {
    /**
     * Defaults to null until something assigns it.
     */
    public List<HrefLink> data;
}
