package co.selrania.android.serviceprovider.core

import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import org.junit.Test

class ServiceProviderTest {

    /**
     * Debug builds register no crash logger but still report errors to it.
     */
    @Test
    fun unregisteredInterfaceGetsANoOp() {
        ServiceProvider.get(CrashLoggingService::class.java).logException(IllegalStateException("handled"))
        ServiceProvider.get<CrashLoggingService>().setUserId("user")
    }
}
