/*
 * Checks that mobile services, set up in a Robolectric app that declares Play services but has no
 * Play services present, end with no known host, and that push calls then fail.
 */
package co.selrania.android.mobileservices.core

import android.os.Bundle
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.pushes.MSPushes
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MSCoreTest {

    @Test
    fun withoutPlayServicesThereAreNoPushes() {
        val app = RuntimeEnvironment.getApplication()
        // the declaration every app using Play services carries in its manifest
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) }

        MSCore.initMobileServices(app)

        // With no usable host, the mode stays UNKNOWN.
        assertEquals(MSHostMode.UNKNOWN, MSCore.getServicesHostMode())
        // Asking for a push instance id without a known host throws this exception.
        assertThrows(MSUnknownServiceHostException::class.java) { MSPushes.getInstanceId(app) }
    }
}
