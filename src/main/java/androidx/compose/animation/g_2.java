/*
 * Three states, in declaration order PreEnter, Visible, PostExit.
 */
package androidx.compose.animation;

public enum g_2 {
	PreEnter,
	Visible,
	PostExit;
}
