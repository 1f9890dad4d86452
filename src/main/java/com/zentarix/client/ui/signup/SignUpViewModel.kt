package com.zentarix.client.ui.signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.zentarix.client.model.data.CloudInfoRepository

import form.FormField
import form.fieldValue

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.data.SignUpFormDataRepository
import com.zentarix.client.utility.kt.fetchCallState
import com.zentarix.client.utility.kt.onCompleted
import com.zentarix.client.utility.kt.onFailed
import com.zentarix.client.utility.kt.onSuccess
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.SignUpFormRow
import com.zentarix.sdk.network.data.v5.user.User
import com.zentarix.sdk.network.service.ClientInfo

import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import app.livedata.ObservedLiveData
import app.livedata.hasData

import analytics.AppEvent
import analytics.CriticalEventLogger
import analytics.CriticalFuncEvent

import settings.AuthRepository

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

internal class SignUpViewModel(
        private val cloudInfoRepository: CloudInfoRepository,
        private val signUpFormDataRepository: SignUpFormDataRepository,
        private val authInteractor: AuthRepository,
        private val criticalAnalytics: CriticalEventLogger
) : ViewModel(), KoinComponent {

  private val clientInfo: ClientInfo by inject()

  // Validates the form rows
  private val formValidator = FormValidator()

  private val rowsMediator = ObservedLiveData<LinkedHashMap<String, FormField>>()

  // Rows of the form to fill in
  private val mutableRows = MutableLiveData<LinkedHashMap<String, FormField>>()
  val rows: LiveData<LinkedHashMap<String, FormField>> = mutableRows

  /**
   *  Agreement switch state, could be accessed without going through each row
   */
  private val mutableAgreementAccepted = MutableLiveData<Boolean>()
  val agreementAccepted: LiveData<Boolean> = mutableAgreementAccepted

  private fun updateAgreementSwitch() {
    // Does nothing until rows have arrived.
    val rows = mutableRows.value ?: return

    mutableAgreementAccepted.value = if (agreementRequired) {
      val agreement = rows[AGREEMENT_SWITCH_NAME]
      // if we expect agreement switch then it should be true
      agreement != null && agreement.value == true
    } else true
  }

  val isLoading: LiveData<Boolean> = rowsMediator.inProgress
  val errors: LiveData<NetworkError?> = rowsMediator.error
  /** True while the last form load has an error to show. */
  val isErrorVisible: LiveData<Boolean> = errors.map { it != null }

  /**
   * Sign up request in progress/error state
   */
  private val mutableUserState = MutableAsyncLiveData<User>()
  val userState: AsyncLiveData<User> = mutableUserState

  val agreementRequired = true

  // Observer should be removed after rows are assigned
  private val rowsObserver = object : Observer<LinkedHashMap<String, FormField>> {
    // Only the first non-null map is copied into mutableRows. Later repository emissions no longer
    // reach it, so rows the user is editing are not replaced.
    override fun onChanged(value: LinkedHashMap<String, FormField>) {
      // Nothing here yet
      value ?: return
      mutableRows.value = value
      // Notify agreement state
      updateAgreementSwitch()

      rowsMediator.mutableValue.removeObserver(this)
    }
  }

  fun removeRowsObserver() {
    rowsMediator.mutableValue.removeObserver(rowsObserver)
  }

  /**
   * Start observing the data repositories and request data that is missing
   */
  init {
    // Cloud info is observed without handling its value
    rowsMediator.observeSource(cloudInfoRepository.cloudInfoLiveData) { }
    /*
     * Extract rows from the [SignUpFormRow] list and prepare a [FormField]-based map.
     * If required, attach extra fields
     */
    rowsMediator.observeSource(signUpFormDataRepository.signUpFormLiveData) { itemsFromCloud ->
      itemsFromCloud ?: return@observeSource
      // Extras go after the cloud rows, so the LinkedHashMap keeps the agreement switch and then
      // the submit button at the end of the form. If a cloud row shares one of their names, the
      // extra replaces its value but keeps the cloud row's position.
      val extras = listOfNotNull(
              if (agreementRequired) SignUpFormRow("", AGREEMENT_SWITCH_NAME, "switch", null, null, null, null, null) else null,
              SignUpFormRow("", "submit_button", "button", null, null, null, null, null)
      )

      // Combine with new lines
      val combinedList = itemsFromCloud + extras

      // Password row is copied with a fixed value of 40
      val completeRows = combinedList.map {
        // Only the row named "password" is replaced, by a copy with maxLength 40; every other
        // row passes through unchanged.
        it.takeIf { it.name == PASSWORD_NAME }?.copy(maxLength = 40) ?: it
      }.map { it.name to FormField(it, null, null) }.toMap(LinkedHashMap(combinedList.size))
      // Store rows
      rowsMediator.mutableValue.value = completeRows
    }
    // observeForever is used because the ViewModel has no LifecycleOwner. The observer is removed
    // either by itself or through removeRowsObserver.
    rowsMediator.mutableValue.observeForever(rowsObserver)
    requestUpdates()
  }

  /**
   * Store a changed row, clearing the error of a row that had one
   */
  fun onRowChanged(row: FormField) {
    val rows = mutableRows.value ?: return
    // Changes to a row that is not in the form are dropped. So are all changes before rows have
    // loaded.
    val previous = rows[row.row.name] ?: return
    // Save value into map
    rows[row.row.name] = if (previous.error != null) row.copy(error = null) else row

    // Publish the map again when an error was cleared
    if (previous.error != null) {
      mutableRows.value = rows
    } else {
      mutableRows.postValue(rows)
    }

    if (row.row.name == AGREEMENT_SWITCH_NAME) updateAgreementSwitch()
  }

  /**
   * Validate the form and, when no row has an error, try to sign up
   */
  fun submitForm() {
    // A second submit is ignored while a request is marked in progress.
    if (userState.inProgress.value == true) return
    // do form validation
    val rows = mutableRows.value ?: return
    formValidator.validateForm(rows)
    // check for errors
    if (rows.values.any { it.error != null }) {
      // set rows again anyway to update display
      mutableRows.value = rows
      return
    }

    // publicApi5Service must be non-null here, or this throws before anything is launched.
    val networkService = getNetworkSdk().publicApi5Service!!
    viewModelScope.launch {
      // activate user state
      mutableUserState.mutableInProgress.postValue(true)
      val password = rows.fieldValue(PASSWORD_NAME)
      val email = rows.fieldValue(EMAIL_NAME)
      // Collect all marketing data into string-string map
      val marketNoExtra =
              rows.filter { it.value.row.argumentName.startsWith(MARKETING_DATA_PREFIX) &&
                      !it.value.row.argumentName.startsWith("$MARKETING_DATA_PREFIX.$EXTRA_PREFIX") }
                      .values.groupBy { it.row.argumentName }
                      .mapKeys { (name, _) -> name.removePrefix("$MARKETING_DATA_PREFIX.") }
                      .mapValues { (_, values) -> "${values.first().value}" } // do not allow array
      // Compile extra data
      val extraData = rows.filter { it.value.row.argumentName.startsWith("$MARKETING_DATA_PREFIX.$EXTRA_PREFIX") }
                      .values.groupBy { it.row.argumentName }
                      .mapKeys { (name, _) -> name.removePrefix("$MARKETING_DATA_PREFIX.$EXTRA_PREFIX.") }
                      .mapValues { (_, values) -> "${values.first().value}" } // do not allow array
      // combine data into one object
      val marketingData = marketNoExtra + Pair(EXTRA_PREFIX, extraData)

      // language comes from the Locale provided by Koin
      val language = get<Locale>().language
      // direct call into network service
      val state = fetchCallState(networkService.signUpUser(
              email,
              password,
              language,
              clientInfo.type,
              clientInfo.id,
              false,
              marketingData,
              clientInfo.name
      ))
      onCompleted(state) {
          mutableUserState.mutableInProgress.postValue(false)
        }
      onSuccess(state) {
          criticalAnalytics.logEvent(CriticalFuncEvent(AppEvent.REGISTER, true, null))
          // Start automatic login only after network call is finished
          withContext(Dispatchers.Main) {
            // Logs in with the same credentials only after sign-up succeeded.
            authInteractor.logInUsingPassword(email, password)
          }
        }
      onFailed(state) {
          criticalAnalytics.logEvent(CriticalFuncEvent(AppEvent.REGISTER,
                  false, "Error", it.error.message ?: ""))
          // The error stays set until clearUserState is called.
          mutableUserState.mutableError.postValue(it.error)
        }
    }
  }

  fun clearUserState() {
    // Only the error is cleared; the in-progress flag is left as it is.
    mutableUserState.mutableError.value = null
  }

  fun requestUpdates() {
    // Only data that has not loaded yet is requested, so repeated calls do not refetch loaded
    // data.
    if (!cloudInfoRepository.cloudInfoLiveData.hasData()) {
      cloudInfoRepository.requestCloudInfoUpdate()
    }

    if (!signUpFormDataRepository.signUpFormLiveData.hasData()) {
      signUpFormDataRepository.requestUpdate()
    }
  }

  // The repositories outlive this view model, so their observers go with it
  override fun onCleared() {
    rowsMediator.removeSources()
  }

  companion object {
    // Name of agreement switch
    private const val AGREEMENT_SWITCH_NAME = "agreement_switch"
    private const val PASSWORD_NAME = "password"
    private const val EMAIL_NAME = "email"
    private const val MARKETING_DATA_PREFIX = "marketing_data"
    private const val EXTRA_PREFIX = "extra"
  }

  // True while no loading error is present and nothing is loading
  val submitButtonEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
    fun updateSubmitEnabled() {
      value = errors.value == null && isLoading.value != true
    }
    addSource(errors) { updateSubmitEnabled() }
    addSource(isLoading) { updateSubmitEnabled() }
  }
}
