/*
 * A single-character code field. The length filter lets in at most two characters, and the watcher
 * then collapses them to the last one, so typing into a filled field replaces its character.
 * Pasted text longer than one character is also handed whole to onFullTextListener. Every
 * resulting change goes to onTextChangedListener unless freezeTextChangeEvents is set. A Del press
 * on an empty field reaches the listener given to setOnEmptyDelButtonClickListener through an
 * input-connection wrapper chosen by API level, and the cursor is kept after the character.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import com.extcam.cameraviewer.R

class CodeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.defaultStyleAttr
) : AppCompatEditText(context, attrs, defStyleAttr), TextInput {

    var isErrorState = false

    // Callback для обработки всего текста в поле ввода
    var onFullTextListener: ((String) -> Unit)? = null

    // Коллбэк состояния текcта в поле ввода
    var onTextChangedListener: ((String) -> Unit)? = null

    // Коллбэк при нажатии кнопки Del при пустом поле
    private var emptyDelListener: (() -> Unit)? = null

    // Признак того, что коллбэк onTextChangedListener отключен
    var freezeTextChangeEvents: Boolean = false

    /**
     * The limit shared by the filter and the watcher; allowing two lets a second character arrive
     * before the watcher trims to one, e.g. "5" then typing "7" gives "57", then "7".
     */
    private val COUNT_SYMBOLS: Int = 2

    /**
     * Background tint is the focused colour while focused and the unfocused colour otherwise;
     * clearErrorState re-applies it to replace any error tint.
     */
    private val tintStates =
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(-android.R.attr.state_focused)
            ),
            intArrayOf(
                ContextCompat.getColor(context, R.color.colorFocused),
                ContextCompat.getColor(context, R.color.colorUnfocused)
            )
        )

    private val textStates =
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)),
            intArrayOf(MaterialColors.getColor(this, R.attr.colorEnabled))
        )

    /**
     * Here "ready" means empty: true for null, "" or whitespace-only text, and both connection
     * wrappers use it to decide whether Del counts as an empty-field press.
     */
    override fun isReady(): Boolean {
        val str = this.text?.toString()
        return str == null || str.isBlank()
    }

    /**
     * Снимаем состояние ошибки для поля ввода
     */
    fun clearErrorState() {
        supportBackgroundTintList = tintStates
        isErrorState = false
    }

    /**
     * Фильтр для проверки допустимой длинны сиволов
     */
    class MaxLengthFilter(
        private val maxLength: Int,
        private val originalTextListener: (String) -> Unit
    ) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int,
        ): CharSequence? {
            // Room left once the replaced range is removed, e.g. maxLength 2, dest "5", insertion
            // at 1 (dstart = dend = 1) gives 2 - (1 - 0) = 1.
            val filterCount: Int = maxLength - (dest.length - (dend - dstart))

            // Вставка нескольких символов сразу передаётся целиком
            if (source.length > 1 && end > start && end - start > 0) {
                // Called before trimming, so the listener sees the full pasted text even though at
                // most filterCount characters are kept.
                originalTextListener(source.substring(start until end))
            }

            return when {
                // No room left, so the insertion is replaced by nothing.
                filterCount <= 0 -> ""
                // Returning null tells the framework to accept source unchanged.
                filterCount >= (end - start) -> null
                else -> {
                    // E.g. pasting "1234" into an empty field: filterCount 2, keep 2, "12" goes
                    // in, which the watcher then reduces to "2".
                    var keep = filterCount + start
                    // If the cut would split a surrogate pair, the high surrogate is dropped too;
                    // if nothing remains, nothing is inserted.
                    if (Character.isHighSurrogate(source[keep - 1])) {
                        --keep
                        if (keep == start) {
                            return ""
                        }
                    }
                    return source.subSequence(start, keep)
                }
            }
        }
    }


    /**
     * Обертка для проверки пользовательского ввода
     * Используется для устройств начиная с Oreo (API 26)
     */
    private class KeyDelInputConnection(
        private val parent: TextInput, target: InputConnection?, private val onDelPressed: () -> Unit
    ) : InputConnectionWrapper(target, true) {

        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            // Acts only on key-up of Del, so one press fires once; the event is still passed on
            // afterwards.
            if (event!!.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_DEL) {
                if (parent.isReady()) {
                    onDelPressed.invoke()
                }
            }
            return super.sendKeyEvent(event)
        }
    }

    /**
     * Версия обертки для проверки пользовательского ввода
     * для устройст до версии  Oreo (API 26)
     */
    private class DelInputConnection(
        private val parent: TextInput,
        target: InputConnection?,
        private val onDelPressed: () -> Unit
    ) : InputConnectionWrapper(target, true) {

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            val text = parent.getText()
            // Here deletion arrives as deleteSurroundingText rather than a key event; it counts as
            // an empty-field Del when the field is blank or the cursor is at position 0, and the
            // deletion still proceeds.
            if (parent.isReady() || text != null && Selection.getSelectionStart(text) == 0) {
                onDelPressed.invoke()
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }

        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            return super.sendKeyEvent(event)
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val conn = super.onCreateInputConnection(outAttrs)
        // Both wrappers read emptyDelListener only when invoked, so a listener set after the
        // connection is created still takes effect.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) KeyDelInputConnection(this,
            conn
        ) { emptyDelListener?.invoke() }
        else DelInputConnection(this,
            conn
        ) { emptyDelListener?.invoke() }
    }

    /**
     * Настройка поля ввода кода
     */
    init {
        // Колбэк обработки  и изменения текста
        val fullTextWatcher = FullTextWatcher(COUNT_SYMBOLS, this)

        // Фильтрация вводимых символов
        filters = arrayOf(MaxLengthFilter(COUNT_SYMBOLS) { onFullTextListener?.invoke(it) })

        // Настройки визуального представления
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)

        gravity = Gravity.CENTER
        // Нижний отступ поля ввода
        val pad = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f, context.getResources().getDisplayMetrics()
        ).toInt()
        // Only the bottom padding is set, 16dp converted to pixels for the display density; the
        // other sides become 0.
        setPadding(0, 0, 0, pad)

        // Applies the focus-dependent tint from the start.
        supportBackgroundTintList = tintStates

        addTextChangedListener(fullTextWatcher)
    }


    /**
     * Класс для контроля состояния ввода пользователем
     * Параметры:
     * @param maxLength Длина ввода
     * @param owner владелец класса
     */
    private class FullTextWatcher(
        private val maxLength: Int,
        private val owner: CodeEditText
    ) : TextWatcher {
        override fun afterTextChanged(text: Editable?) {
            // Full length means a second character was just added; only the last one is kept, and
            // this replace re-enters the watcher with the one-character text.
            if (text != null && text.length == maxLength) text.replace(0, maxLength, text[maxLength - 1].toString())
            // An empty string is passed when text is null.
            if (!owner.freezeTextChangeEvents) owner.onTextChangedListener?.invoke(text?.toString() ?: "")
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Переопределяем поведение курсора для запрета ручной установки
     */
    override fun onSelectionChanged(start: Int, end: Int) {
        // A cursor at 0 with text present is moved to 1, after the single character, and the super
        // call is skipped; an empty field keeps position 0.
        if (start == 0 && (this.text?.length ?: 0) > 0) {
            setSelection(1)
            return
        }
        super.onSelectionChanged(start, end)
    }

    /**
     * Установка колбэка для кнопки удаления
     */
    fun setOnEmptyDelButtonClickListener(listener: (() -> Unit)?) {
        this.emptyDelListener = listener
    }
}
