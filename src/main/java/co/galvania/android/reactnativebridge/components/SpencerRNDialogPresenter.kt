/*
 * Exposes dialog presentation to React Native. presentDialog starts a dialog activity from the
 * current CoreActivity. presentDatePickerDialog shows a date picker bounded by start and end dates
 * and resolves the promise with the picked day as a UTC midnight timestamp. The cached promise
 * keeps a second picker from opening while one is pending, and removeSavedPromise clears it after
 * a pick or a dismissal.
 */
package co.galvania.android.reactnativebridge.components

import android.app.DatePickerDialog
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.reactnativebridge.navigation.SpencerRNDialogActivity
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import kotlin.Throws

class SpencerRNDialogPresenter(reactApplicationContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactApplicationContext) {

    /**
     * Non-null while a date picker is showing, and any new request is rejected until it is
     * cleared.
     */
    private var cachedPromise: Promise? = null


    @ReactMethod
    @Throws(Throwable::class)
    fun presentDialog(dialogName: String, moduleName: String, initialProperties: String?) {
        ServiceProvider.get(LoggingService::class.java).log(this,"Present Dialog called")

        val properties = HashMap<String,Any>()
        // Starts from the initial properties that the navigation helper returns for moduleName.
        properties.putAll(SpencerRNNavigation.getInitialProperties(moduleName, reactApplicationContext))

        // The as? cast yields null for an activity that is not a CoreActivity, so nothing is shown
        // and no error is reported.
        val currentActivity = currentActivity as? CoreActivity
        if (currentActivity != null) {
            currentActivity.startActivity(
                    SpencerRNDialogActivity
                            .IntentFactory
                            .create(
                                    activity = currentActivity,
                                    reactNativeModuleName = dialogName,
                                    spencerModuleName = moduleName,
                                    initialProperties = properties)
            )
        }
    }

    @ReactMethod
    fun presentDatePickerDialog(startDate: String, selectedDate: String, endDate: String, promise: Promise) {
        if (cachedPromise != null) {
            promise.reject(
                    "SpencerErrorDomainReactNative",
                    "The date dialog is already presented.")
            return
        }

        val currentActivity = reactApplicationContext.currentActivity
        if (currentActivity != null) {
            cachedPromise = promise
            val selectedDateAsDate = DateTime.parse(selectedDate)
            val startDateAsDate = DateTime.parse(startDate)
            val endDateAsDate = DateTime.parse(endDate)


            val dateTimeFormatter = DateTimeFormat
                    .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .withZoneUTC()

            val datePickerDialog = DatePickerDialog(
                    currentActivity,
                    R.style.DatePicker,
                    { _, year, month, dayOfMonth ->
                        val result = DateTime(year, month + 1, dayOfMonth, 0, 0, DateTimeZone.UTC)
                        // The picker's month is zero-based, hence month + 1 above, so picker month
                        // 2 with day 5 prints as "-03-05T00:00:00.000Z" after the year.
                        val resultAsString: String = dateTimeFormatter.print(result)
                        promise.resolve(resultAsString)
                        // Clearing happens before the dialog dismisses, which turns the dismiss
                        // listener's cachedPromise?.reject into a no-op, so a resolved promise is
                        // not also rejected.
                        removeSavedPromise()
                    },
                    selectedDateAsDate.year,
                    selectedDateAsDate.monthOfYear-1,
                    selectedDateAsDate.dayOfMonth)

            // Joda months are one-based, hence monthOfYear-1 when seeding the picker, and the
            // bounds are the start and end instants in milliseconds.
            datePickerDialog.datePicker.minDate = startDateAsDate.millis
            datePickerDialog.datePicker.maxDate = endDateAsDate.millis
            // Dismissing without a pick rejects and clears the promise, so another picker can be opened.
            datePickerDialog.setOnDismissListener {
                cachedPromise?.reject("SpencerErrorDomainReactNative", "The date dialog was dismissed.")
                removeSavedPromise()
            }
            datePickerDialog.show()
        } else promise.reject("SpencerErrorDomainReactNative", "No activity to present the date dialog.")
    }

    internal fun removeSavedPromise() {
        cachedPromise = null
    }

    /**
     * JavaScript reaches this module as SpencerDialogPresenter rather than by the class name.
     */
    override fun getName(): String = "SpencerDialogPresenter"
}
