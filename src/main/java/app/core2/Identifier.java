package app.core2;

/**
 * Marks a value that identifies a settings row (an OSD element, a date format, ...), as passed to
 * {@link Callback}, {@link BoolCallback} and {@link CharSequenceCallback}.
 */
public interface Identifier {
}
