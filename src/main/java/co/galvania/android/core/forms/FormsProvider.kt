/*
 * Submits form data to an endpoint and runs the user-facing flow around it. openForm shows a
 * confirmation dialog for forms with no inputs and a full form screen otherwise, and both paths
 * report back through the PublishSubject it returns. The dialog path uses showLoadingAndSubmit,
 * which sends an empty JSON object and pushes either the response or a retry prompt. Callers must
 * subscribe before the user acts, because a PublishSubject does not replay earlier events.
 */
package co.galvania.android.core.forms

import android.app.Activity
import android.view.View

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.app.ActivityResultCallback
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.forms.api.ApiFormData
import co.galvania.android.core.forms.api.ApiFormMethod
import co.galvania.android.core.forms.api.IFormApiService
import co.galvania.android.core.rx.bindOnLifecycle

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

class FormsProvider(val apiService: IFormApiService) {

    fun uploadFormData(
        action: String?,
        jsonBody: String,
        apiEndpoint: String,
        apiFormMethod: ApiFormMethod,
        apiCallName: String
    ): Single<ResponseBody> {

        // A non-null action wraps the JSON in ApiFormData for the form-data endpoints, while a
        // null action sends the string as a raw request body to the string endpoints.
        if (action != null) {
            val postData = ApiFormData(action, jsonBody)
            val call = when (apiFormMethod) {
                ApiFormMethod.PUT -> apiService.putFormData(apiEndpoint, postData, apiCallName)
                ApiFormMethod.POST -> apiService.postFormData(apiEndpoint, postData, apiCallName)
            }
            // singleOrError fails the resulting Single if the call emits no item or more than one.
            return ApiUtils.addApiLogic(call, apiCallName).singleOrError()
        } else {
            val postData = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody)
            val call = when (apiFormMethod) {
                ApiFormMethod.PUT -> apiService.putFormString(apiEndpoint, postData, apiCallName)
                ApiFormMethod.POST -> apiService.postFormString(apiEndpoint, postData, apiCallName)
            }
            return ApiUtils.addApiLogic(call, apiCallName).singleOrError()
        }
    }

    fun openForm(
        coreActivity: CoreActivity,
        spencerForm: SpencerForm,
        quickApproveTitle: String,
        quickApproveDescription: String,
        btnLeft: String?,
        btnRight: String,
        apiCallName: String
    ): PublishSubject<ResponseBody> {
        val observer = PublishSubject.create<ResponseBody>()

        // A schema holding nothing but a title needs no input, so the user only confirms in a
        // dialog and an empty form is submitted.
        if (spencerForm.isEmptyForm()) {
            BasicDialogFragment.getInstance(
                quickApproveTitle,
                quickApproveDescription,
                btnLeft,
                btnRight
            ).apply {
                // The left button only dismisses the dialog, so the subject gets no event at all.
                setBtnLeftListener(View.OnClickListener { dismiss() })
                setBtnRightListener(View.OnClickListener {
                    dismiss()
                    // The same subject is passed on, so the submission result reaches whoever
                    // subscribed to openForm's return value.
                    showLoadingAndSubmit(coreActivity, spencerForm, spencerForm.submitLoadingText, apiCallName, observer)
                })
                show(coreActivity.supportFragmentManager, "dialog")

            }
        } else {
            // Request code 2000 is checked again in the callback, and only RESULT_OK emits. A
            // cancelled screen leaves the subject silent and never completed.
            coreActivity.startActivityForResult(
                SpencerFormActivity.createIntent(
                    coreActivity,
                    spencerForm
                ), 2000, ActivityResultCallback { requestCode, resultCode, data ->
                    if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
                        // No server body comes back on this path, so an empty JSON-typed body
                        // signals success.
                        observer.onNext(ResponseBody.create(MediaType.parse("application/json"), ""))
                        observer.onComplete()
                    }
                })
        }
        return observer
    }

    internal fun showLoadingAndSubmit(coreActivity: CoreActivity, spencerForm: SpencerForm, loadingText: String, apiCallName: String, progressSubject: PublishSubject<ResponseBody>): Observable<ResponseBody> {
        coreActivity.showLoadingOverlay(loadingText)
        // bindOnLifecycle ties the request to the activity, and results are handled on the main
        // thread because they update the UI.
        submitEmptyForm(spencerForm, apiCallName).bindOnLifecycle(coreActivity).observeOn(AndroidSchedulers.mainThread()).subscribe({ body ->
            progressSubject.onNext(body)
            progressSubject.onComplete()
        }, { throwable ->
            ServiceProvider.get(LoggingService::class.java).log(this, throwable)
            // On failure the overlay is shown again, and its retry action calls this method
            // recursively with the same subject, so a later success still completes the original
            // stream.
            coreActivity.showLoadingOverlay(loadingText).showError(coreActivity, throwable) {
                showLoadingAndSubmit(coreActivity, spencerForm, loadingText, apiCallName, progressSubject)
            }
        })
        return progressSubject
    }

    private fun submitEmptyForm(spencerForm: SpencerForm, apiCallName: String): Single<ResponseBody> {
        // Sends an empty JSON object with the form's action, endpoint and method, but with the
        // caller's apiCallName rather than the form's own.
        return uploadFormData(spencerForm.formAction, "{}", spencerForm.apiEndpoint, spencerForm.apiMethod, apiCallName)
    }
}
