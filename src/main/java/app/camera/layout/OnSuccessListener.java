/*
 * Single-method callback interface that receives the id of the layout whose setting changed.
 */
package app.camera.layout;

/**
 * Told when a layout setting (such as the column count of the orientation on screen) has changed,
 * with the id of the layout, so that the screen can be laid out again.
 */
public interface OnSuccessListener {
    void onSuccess(String layoutId);
}
