package media.player;

/**
 * Default bodies a Callback implementation can delegate to. Each one takes the callback first and
 * ignores it.
 */
public final class CallbackDefaults {

    /**
     * Triggered when the player's state changes.
     * <p>
     * Default implementation: do nothing
     *
     * @param state Player state
     */
    public static void onStateChanged(ExoMediaPlayer.Callback callback, int state) {

    }

    /**
     * Triggered with playback info such as buffering start, buffering end or first frame rendered.
     * <p>
     * Default implementation: return <code>true</code>
     */
	public static boolean onInfo(ExoMediaPlayer.Callback callback, int what, int extra) {
		// Returns true, so every info event counts as handled.
		return true;
	}

    /**
     * Triggered when media position changes due to update in playback or due to seek.
     * <p>
     * Default implementation: do nothing
     *
     * @param current Current position
     */
    public static void onProgressUpdate(ExoMediaPlayer.Callback callback, long current, long max) {
    }

    /**
     * Triggered when the player becomes ready.
     * <p>
     * Default implementation: do nothing
     */
    public static void onReady(ExoMediaPlayer.Callback callback) {
    }

    /**
     * Triggered when playback is started, paused or stopped.
     * <p>
     * Default implementation: do nothing
     */
    public static void onActionChanged(ExoMediaPlayer.Callback callback, int state) {
    }

    /**
     * Triggered when a seek has completed.
     */
    public static void onSeekComplete(ExoMediaPlayer.Callback callback) {
    }
	

	/**
	 * Does nothing. The values arrive in the order of Callback.onVideoSizeChanged.
	 */
	public static void onVideoSizeChanged(ExoMediaPlayer.Callback callback, int width, int height,
			int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
