/*
 * Stand-in for the EpMedia library (package VideoHandle; native ffmpeg build, not served by any registry reachable here) (stubs/).
 */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
