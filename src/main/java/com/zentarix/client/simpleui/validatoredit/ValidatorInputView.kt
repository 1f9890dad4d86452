/*
 * Wraps an autocomplete text field in a validator that checks input locally, then hands it to the
 * configured countdown's check and shows progress, a retry countdown and helper or error text.
 * Edits, suggestion picks, the editor action key and the retry button all end in resetValidation,
 * which clears timers, pending posts and errors before validating again. Network results come back
 * through stateObserver, which drives the extra layout through renderNewExtraState and restarts
 * the retry countdown on failure. The selected prompt item and text survive instance state saving.
 */
package com.zentarix.client.simpleui.validatoredit

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.MarginLayoutParamsCompat
import app.livedata.getParents
import com.zentarix.client.simpleui.setLayoutError
import com.zentarix.client.simpleui.validatoredit.model.CheckingState
import com.zentarix.client.simpleui.validatoredit.model.CountDownState
import com.zentarix.client.simpleui.validatoredit.model.IdleState
import com.zentarix.client.simpleui.validatoredit.model.StateHolder
import com.zentarix.client.simpleui.validatoredit.model.ValidationState
import com.zentarix.client.simpleui.views.TextChangeListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.extcam.cameraviewer.R
import ui.binding.DropdownFormBinding
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class ValidatorInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    validatorConfig: ValidatorStyle? = null
) : ConstraintLayout(context, attrs), TextChangeListener {

    private val binding = DropdownFormBinding.inflate(LayoutInflater.from(context), this)

	var validatorConfiguration: ValidatorStyle? = validatorConfig
		set(value) {
			// clearState runs before the field changes, so the countdown it cancels belongs to the
			// old configuration.
			clearState(true)
			val oldValue = field
			field = value
			oldValue?.resetValidator(this)
			value?.updateHintAndHelper(this)
		}

	private val uiHandler = Handler()
	private val renderState = StateHolder()

	/**
	 * When the countdown reaches zero, the check is posted on uiHandler, so a clearState before it
	 * runs removes it.
	 */
	private val retryController = CountdownTimer(5) { newValue ->
		renderNewExtraState { setMinCount(newValue) }
		if (newValue == 0) {
			uiHandler.post { submitValidation() }
		}
	}

	/**
	 * Set when a retry countdown has to wait until the view is attached again.
	 */
	private var retryOnAttach = false

	/**
	 * The suggestion the current text came from, or null once the user edits the text by hand.
	 */
	private var promptItem: ValidatorViewPromptItem? = null

	/**
	 * After each state, the helper text is rebuilt from the current text, prompt item and that
	 * state.
	 */
	private val stateObserver: ((NetworkCallState<Boolean>) -> Unit) = {
		when (it) {
			is NetworkCallState.Prepared -> renderNewExtraState { setActive(true) }
			is NetworkCallState.Succeeded -> renderNewExtraState { setActive(false) }
			is NetworkCallState.Failed -> {
				renderNewExtraState { setActive(false) }
				// Every failure restarts the automatic retry countdown; off screen, once attached again.
				if (isAttachedToWindow) retryController.startCountdownAtFixedRate() else retryOnAttach = true
			}
		}
		binding.validatorTextInputLayout.helperText = validatorConfiguration?.hintSource?.getHelperText(context, text, promptItem, it)
	}

	var adapter: PromptItemAdapter? = null
		set(value) {
			field = value
			binding.autoCompleteTextView.setAdapter(value)
		}

	// Keeps the extra layout at the end of the input and vertically centred on the text field
	private val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
		val offset = (binding.autoCompleteTextView.height - binding.extraLayout.height) / 2f
		// Sums the top offsets of the views yielded by getParents until validatorTextInputLayout
		// is reached, then adds the centring offset. For example, a field 56 high, an extra layout
		// 24 high and ancestor tops of 8 and 4 give 16 + 12 = 28.
		val topMargin = (binding.autoCompleteTextView.parent as View).getParents()
				.takeWhile { it != binding.validatorTextInputLayout }
				.toList()
				.sumOf { it.top } + offset
		ConstraintSet().also {
			it.clone(this@ValidatorInputView)
			it.connect(
				binding.extraLayout.id,
				ConstraintSet.END,
				ConstraintSet.PARENT_ID,
				ConstraintSet.END,
				(binding.extraLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params -> MarginLayoutParamsCompat.getMarginEnd(params) } ?: 0
			)
			it.connect(
				binding.extraLayout.id,
				ConstraintSet.TOP,
				binding.validatorTextInputLayout.id,
				ConstraintSet.TOP,
				topMargin.roundToInt()
			)
			it.applyTo(this@ValidatorInputView)
		}
	}

	/**
	 * True while applyPromptItem sets text, so its own setText does not drop the prompt item or
	 * schedule a second validation.
	 */
	private var suppressTextWatcher = false
	private val textWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

		override fun afterTextChanged(s: Editable?) {
			if (suppressTextWatcher) return
			promptItem = null
			// Every edit calls clearState, which removes all uiHandler callbacks, so only the
			// validation posted by the latest edit can still run.
			clearState(false)
			binding.validatorTextInputLayout.helperText = validatorConfiguration?.hintSource?.getHelperText(context, text, null, null)

			// Locally valid text is checked after the helper's minDelay. Invalid text only shows
			// the reset helper text and gets no error until it is submitted.
			if (validatorConfiguration?.helperSource?.isValid(s) == true) {
				val validationDelay = validatorConfiguration?.helperSource?.minDelay ?: 0L
				uiHandler.postDelayed({
					resetValidation()
				}, validationDelay)
			}
		}
	}

	init {
		binding.autoCompleteTextView.setAdapter(adapter)
		binding.autoCompleteTextView.threshold = 1

		binding.autoCompleteTextView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
			adapter?.getPromptItem(position)?.let {
				applyPromptItem(it)
			}
		}

		binding.autoCompleteTextView.setOnEditorActionListener { view, actionId, event ->
			if (
				actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| event?.action == KeyEvent.ACTION_UP
				&& event.keyCode == KeyEvent.KEYCODE_ENTER
			) {
				// With no helperSource, this is false. resetValidation then treats the text as
				// valid and submits it.
				if (validatorConfiguration?.helperSource?.isValid(binding.autoCompleteTextView.text) == true) {
					val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					inputManager.hideSoftInputFromWindow(windowToken, 0)
				} else {
					resetValidation()
				}
				return@setOnEditorActionListener true
			}
			return@setOnEditorActionListener false
		}
		binding.extraRetryButton.setOnClickListener { resetValidation() }
		binding.autoCompleteTextView.addTextChangedListener(textWatcher)
		binding.extraLayout.addOnLayoutChangeListener(layoutChangeListener)

		// A property initializer does not run the setter, so a configuration passed to the
		// constructor is applied here.
		validatorConfiguration?.updateHintAndHelper(this)
	}

	var helperText: CharSequence?
		get() = binding.validatorTextInputLayout.helperText
		set(value) {
			binding.validatorTextInputLayout.helperText = value
		}

	var hint: CharSequence?
		get() = binding.autoCompleteTextView.hint
		set(value) {
			binding.autoCompleteTextView.hint = value
		}

	var inputType: Int
		get() = binding.autoCompleteTextView.inputType
		set(value) {
			binding.autoCompleteTextView.inputType = value
		}

	var text: CharSequence?
		get() = binding.autoCompleteTextView.text
		set(value) {
			binding.autoCompleteTextView.setText(value)
		}

	var filters: Array<InputFilter>
		get() = binding.autoCompleteTextView.filters
		set(value) {
			binding.autoCompleteTextView.filters = value
		}

	fun addTextWatcher(watcher: TextWatcher) {
		binding.autoCompleteTextView.addTextChangedListener(watcher)
	}

	fun removeTextWatcher(watcher: TextWatcher) {
		binding.autoCompleteTextView.removeTextChangedListener(watcher)
	}

	/**
	 * Returns null when no configuration is set.
	 */
	fun attachValidator(): Unit? = validatorConfiguration?.applyTo(this)

	override fun onTextChanged(message: CharSequence?, isError: Boolean) {
		binding.validatorTextInputLayout.setLayoutError(message, isError)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// The flag is cleared after use, so a second attach does not restart the countdown.
		if (retryOnAttach) retryController.startCountdownAtFixedRate()
		retryOnAttach = false
	}

	// A detached view stops its retry countdown, which would otherwise keep checking and hold it.
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// Whatever cancel returns decides whether the next attach restarts the countdown.
		retryOnAttach = retryController.cancel()
	}

	/**
	 * The block runs later on extraLayout's queue against renderState. The state it returns picks
	 * which of the progress bar and retry button is shown, and null or any other state leaves them
	 * unchanged. The Boolean returned is the result of post.
	 */
	private fun renderNewExtraState(block: StateHolder.() -> ValidationState?): Boolean {
		return binding.extraLayout.post {
			val state = renderState.run(block)
			when (state) {
				IdleState.INSTANCE -> {
					binding.extraRetryButton.visibility = View.GONE
					binding.progressBar.hide()
				}
				CheckingState.INSTANCE -> {
					binding.extraRetryButton.visibility = View.GONE
					binding.progressBar.show()
				}
				is CountDownState -> {
					binding.progressBar.hide()
					binding.extraRetryButton.visibility = View.VISIBLE
					// The retry button shows the seconds left, formatted into the countdown
					// string.
					binding.extraRetryButton.text = context.getString(R.string.retry_countdown, state.seconds)
				}
				else -> {}
			}
		}
	}

	private fun clearError() {
		binding.validatorTextInputLayout.setLayoutError(null)
	}

	/**
	 * Cancels both the retry countdown and the configuration's countdown and drops every pending
	 * uiHandler post, including debounced validations. The helper text is cleared only when asked.
	 */
	private fun clearState(clearHelper: Boolean) {
		retryController.cancel()
		uiHandler.removeCallbacksAndMessages(null)
		renderNewExtraState { reset() }
		validatorConfiguration?.countdown?.cancel()
		clearError()
		if (clearHelper) {
			binding.validatorTextInputLayout.helperText = null
		}
	}

	private fun resetValidation() {
		clearState(false)
		validateInput()
	}

	/**
	 * With no helperSource, any text is treated as valid and submitted. Otherwise, invalid text
	 * shows the configuration's error text and nothing is sent.
	 */
	private fun validateInput() {
		val value = binding.autoCompleteTextView.text
		val isValid = validatorConfiguration?.helperSource?.isValid(value) ?: true
		if (isValid) {
			submitValidation()
		} else {
			binding.validatorTextInputLayout.setLayoutError(validatorConfiguration?.hintSource?.getErrorText(context))
		}
	}

	private fun submitValidation() {
		clearError()
		// stateObserver receives the progress of this check.
		validatorConfiguration?.countdown?.check(binding.autoCompleteTextView.text.toString(), stateObserver)
	}

	private fun applyPromptItem(item: ValidatorViewPromptItem) {
		suppressTextWatcher = true
		promptItem = item
		// The helper source may rewrite the item into display text, and the item's own text is
		// used otherwise.
		val newText = validatorConfiguration?.helperSource?.getHelperText(item) ?: item.text
		binding.autoCompleteTextView.setText(newText)
		binding.autoCompleteTextView.also {
			it.setSelection(it.text.length)
		}
		binding.validatorTextInputLayout.helperText = validatorConfiguration?.hintSource?.getHelperText(context, newText, promptItem, null)
		validatorConfiguration?.applyTo(this)
		// Validation starts at once rather than after minDelay, because the watcher is suppressed.
		resetValidation()
		suppressTextWatcher = false
	}

	// Восстанавливаем состояние
	override fun onRestoreInstanceState(state: Parcelable?) {
		val savedState = state as? SavedState
		super.onRestoreInstanceState(savedState?.superState)
		if (savedState != null) {
			val item = savedState.promptItem
			val savedText = savedState.text
			if (item == null) {
				// Without a prompt item, setText goes through the watcher, so a valid restored
				// text gets the debounced validation like a normal edit.
				binding.autoCompleteTextView.setText(savedText)
				binding.autoCompleteTextView.setSelection(savedText?.length ?: 0)
			} else {
				// With a prompt item, the item is applied again, which sets the text and validates
				// immediately.
				applyPromptItem(item)
			}
		}
	}

	// Сохраняем состояние
	override fun onSaveInstanceState(): Parcelable {
		val state = SavedState(super.onSaveInstanceState())
		// The text is saved as a plain String, so spans are not kept.
		state.text = binding.autoCompleteTextView.text?.toString()
		state.promptItem = promptItem
		return state
	}

	private class SavedState : BaseSavedState {
		var promptItem: ValidatorViewPromptItem? = null
		var text: String? = null


		constructor(superState: Parcelable?) : super(superState)

		/**
		 * Fields must be read in the same order they are written: text, then promptItem.
		 */
		override fun writeToParcel(out: Parcel, flags: Int) {
			super.writeToParcel(out, flags)
			out.writeString(text)
			out.writeValue(promptItem)
		}

		private constructor(parcel: Parcel) : super(parcel) {
			text = parcel.readString()
			// The view's class loader is passed so readValue can find the prompt item's class, and
			// anything that is not a ValidatorViewPromptItem becomes null.
			promptItem = parcel.readValue(ValidatorInputView::class.java.classLoader) as? ValidatorViewPromptItem
		}

		companion object CREATOR : Parcelable.Creator<SavedState> {
			override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)
			override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
		}
	}

	companion object
}
