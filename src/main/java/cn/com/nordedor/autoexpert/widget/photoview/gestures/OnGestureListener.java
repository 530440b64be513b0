/*
 * Callbacks a gesture detector fires: drag gives deltas, fling gives a start point and velocities.
 */
package cn.com.nordedor.autoexpert.widget.photoview.gestures;

public interface OnGestureListener {

	public void onDrag(float dx, float dy);

	public void onFling(float startX, float startY, float velocityX, float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);

}
