package co.selrania.android.mobileservices.location.settings.compatibility

import android.os.Parcel

import com.google.android.gms.location.LocationSettingsRequest as GMSLocationSettingsRequest
import com.huawei.hms.location.LocationSettingsRequest as HMSLocationSettingsRequest

fun GMSLocationSettingsRequest.asHMS(): HMSLocationSettingsRequest {
    // Copies through a parcel, so this only works while both request types share the same parcel
    // layout.
    val parcel = Parcel.obtain()
    writeToParcel(parcel, 0)
    // Rewind so the request is read from the start of the written data
    parcel.setDataPosition(0)
    val request = HMSLocationSettingsRequest.CREATOR.createFromParcel(parcel)
    // Recycled only after the request has been read; recycling earlier would return a pooled
    // parcel still in use.
    parcel.recycle()
    return request
}

fun HMSLocationSettingsRequest.asGMS(): GMSLocationSettingsRequest {
    val parcel = Parcel.obtain()
    writeToParcel(parcel, 0)
    // Rewind so the request is read from the start of the written data
    parcel.setDataPosition(0)
    val request = GMSLocationSettingsRequest.CREATOR.createFromParcel(parcel)
    parcel.recycle()
    return request
}
