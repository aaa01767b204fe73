package co.selrania.android.mobileservices.core.extra

/**
 * Thrown when a service is asked for while the device offers no known mobile services.
 */
class MSUnknownServiceHostException(serviceName: String) :
    RuntimeException("$serviceName is not available: no known mobile services on this device")
