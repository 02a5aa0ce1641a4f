/*
 * Callbacks a renderer implements for surface creation, resizing, drawing each frame and teardown.
 */
package workdata.GLSurfaceViewEGL14;

public interface IRendererEGL14 {
	void onSurfaceCreated();
	void onSurfaceChanged(int width, int height);
	void onDrawFrame();
	void onDestroy();
}
