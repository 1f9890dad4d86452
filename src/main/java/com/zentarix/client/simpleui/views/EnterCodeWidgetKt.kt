@file:JvmName("EnterCodeWidgetKt")

package com.zentarix.client.simpleui.views

import androidx.databinding.InverseBindingListener

fun EnterCodeWidget.setCodeIfChanged(newValue: String) {
  // An equal value is not reassigned, so a two-way binding writing back the current code does not
  // set it again.
  if (code == newValue) return
  code = newValue
}

fun EnterCodeWidget.bindCodeChangedListener(
  listener: EnterCodeWidget.OnCodeChangedListener?,
  attrChanged: InverseBindingListener?
) {
  // With neither callback supplied, the widget listener is cleared instead of wrapping nulls.
  onCodeChangedListener = if (listener != null || attrChanged != null) EnterCodeWidget.OnCodeChangedListener { code ->
    notifyCodeChanged(listener, attrChanged, code)
  } else null
}
private fun notifyCodeChanged(
  listener: EnterCodeWidget.OnCodeChangedListener?,
  attrChanged: InverseBindingListener?,
  code: String
) {
  // The plain listener runs before the binding is told the attribute changed.
  listener?.onCodeChanged(code)
  attrChanged?.onChange()
}
