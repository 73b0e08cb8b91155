/*
 * Wraps an ExoPlayer instance behind a player API of setSource, prepare, play, pause, seekTo and
 * stop, and reports its events to a single Callback. Callers are expected to call setSource and
 * then prepare. play, pause and seekTo do nothing until the player first reaches READY after
 * prepare; that sets prepared and fires onPrepared. The inner PlayerListener turns ExoPlayer
 * events into callbacks for state, buffering info, readiness, seek completion, completion or
 * looping, and errors, using pending flags that the outer methods also set and clear. A
 * self-rescheduling runnable on the main looper sends position and buffered-position updates while
 * playback is active.
 */
package media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.util3.TagLogger;

/**
 * Wrapper for the ExoPlayer
 */
public class ExoMediaPlayer {
	/**
	 * Values sent through onActionChanged: play sends STATE_PLAYING, while pause, stop and the end
	 * of non-looping playback send STATE_PAUSED.
	 */
	int STATE_PLAYING = 1;
	int STATE_PAUSED = 2;
	int STATE_STOPPED = 3;
	int STATE_COMPLETED = 4;
	/**
	 * setSource reports this value through onStateChanged while a new source waits for prepare.
	 * The listener reports ExoPlayer's own state codes through the same call.
	 */
	int statePreparing = 9161;

    /**
     * May be null. Every notify helper checks for null and then does nothing; notifyInfo and
     * notifyError return false in that case.
     */
    protected Callback callback;

    private final TagLogger logger = new TagLogger("ExoMediaPlay");
    private final SimpleExoPlayer player;
    private final DefaultDataSourceFactory dataSourceFactory;
    private final String userAgent;
    private final Timeline.Window window;
    private final Handler handler;
    private Context appContext;
    /**
     * The single listener instance; setSource, stop, prepare and seekTo read or reset its pending
     * flags directly.
     */
    private PlayerListener listener;
    /**
     * The same Runnable instance is used for posting and for removeCallbacks, so a queued update
     * can be cancelled.
     */
    private Runnable progressRunnable;

    private MediaSource mediaSource;

    private boolean looping;

    private int duration;
    /**
     * Set to true only when READY follows prepare(), and cleared by setSource and stop; play,
     * pause and seekTo return early while it is false.
     */
    private boolean prepared;

    /**
     * Holds the last value passed to setState: either an ExoPlayer playback state code or
     * statePreparing.
     */
    private int playbackState = STATE_PLAYING;

    public ExoMediaPlayer(Context context) {
        appContext = context.getApplicationContext();
        // Bound to the main looper, so progress updates are delivered on the main thread.
        handler = new Handler(Looper.getMainLooper());
        //noinspection Convert2MethodRef
        progressRunnable = () -> updateProgress();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(appContext).build();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(appContext, trackSelectionFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(appContext);
        // Extension renderers are chosen ahead of the platform ones when both can handle a format.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // The arguments are, in order: minimum buffer, maximum buffer, buffer needed to start
        // playback, and buffer needed to resume after a rebuffer, all in milliseconds.
        loadControlBuilder.setBufferDurationsMs(25000, 50000, 1500, 2000);
        DefaultLoadControl loadControl = loadControlBuilder.build();
        player = new SimpleExoPlayer.Builder(appContext, renderersFactory)
        		.setTrackSelector(trackSelector)
        		.setLoadControl(loadControl)
        		.build();
        listener = new PlayerListener();
        player.addListener(listener);
        player.addVideoListener(listener);
        // Playback does not start on its own after prepare; play() must set playWhenReady.
        player.setPlayWhenReady(false);

        userAgent = Util.getUserAgent(appContext, appContext.getPackageName());
        dataSourceFactory = new DefaultDataSourceFactory(appContext, userAgent, bandwidthMeter);
        // This reused Window is filled in by updateProgress, so no new object is allocated on each
        // tick.
        window = new Timeline.Window();
    }

    private void notifySeekComplete() {
		if (callback != null) {
			callback.onSeekComplete();
		}
	}

	private void notifyStateChanged() {
		if (callback != null) {
			callback.onStateChanged(playbackState);
		}
	}

	private void notifyVideoSizeChanged(
            int width,
            int height,
            int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
		if (callback != null) {
			callback.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
		}
	}

	private void notifyProgressUpdate(long currentTime, long bufferTime) {
		if (callback != null) {
			callback.onProgressUpdate(currentTime, bufferTime);
		}
	}

	/**
	 * Cancels any queued progress update, so at most one stays pending.
	 */
	private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

	/**
	 * Stores the state before notifying, so the field already holds the new value when
	 * onStateChanged runs.
	 */
	private void setState(int state) {
    	playbackState = state;
    	notifyStateChanged();
    }

    /**
     * Sends the current position and then schedules the next run. Besides the handler, the
     * listener calls it on play/pause changes, timeline changes, playWhenReady and seek
     * completion.
     */
    private void updateProgress() {
        long position = 0;
        long bufferedPosition = 0;
        if (player != null) {
            long duration = 0;
            long windowStartMs = 0;
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                int windowIndex = player.getCurrentWindowIndex();
                // periodIndex equals windowIndex, so the loop body runs once while duration is
                // still 0. windowStartMs therefore stays 0, and the positions reported are the
                // content positions of the current window.
                int periodIndex = windowIndex;
                for (int i = periodIndex; i <= windowIndex; i++) {
                    if (i == windowIndex) {
                        windowStartMs = C.usToMs(duration);
                    }
                    timeline.getWindow(i, window);

                    // A window of unknown duration ends the summation.
                    if (window.durationUs == C.TIME_UNSET) {
                        break;
                    }

                    duration += window.durationUs;
				}
			}

            position = windowStartMs + player.getContentPosition();
            bufferedPosition = windowStartMs + player.getContentBufferedPosition();
        }
        notifyProgressUpdate(position, bufferedPosition);

        // Cancels the queued update before posting a new one; without this, calls from the
        // listener would stack extra runnables.
        stopProgressUpdates();

        // Check if scheduled another update
        int playbackState = player == null ? com.google.android.exoplayer2.Player.STATE_IDLE : player.getPlaybackState();
        if (player != null && player.isPlaying()) {
            // Aims the next tick at the next whole second. For example, at position 2350 the value
            // is 1000 - 350 = 650, which becomes 325 at speed 2.0. At position 2950 it is 50,
            // which the clamp raises to 200.
            long shortDelay = Math.min(1000, 1000 - (position % 1000));
            float playbackSpeed = player.getPlaybackParameters().speed;
            long delay = playbackSpeed > 0 ? (long) (shortDelay / playbackSpeed) : 1000;
            // Clamp between 200ms and 1000ms
            delay = Util.constrainValue(delay, 200, 1000);

            handler.postDelayed(progressRunnable, delay);
        } else if (playbackState != com.google.android.exoplayer2.Player.STATE_ENDED && playbackState != com.google.android.exoplayer2.Player.STATE_IDLE) {
            handler.postDelayed(progressRunnable, 1000);
        }
    }

	private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        // An override extension such as "m3u8" is checked as ".m3u8" instead of the URI's own
        // path.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
				: Util.inferContentType("." + overrideExtension);
        switch (type) {
			case C.TYPE_SS:
				return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
			case C.TYPE_DASH:
				return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
			case C.TYPE_HLS:
				return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
			case C.TYPE_OTHER:
				return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
			// Any content type without a matching factory throws, so setSource fails before any
			// state changes.
			default: {
				throw new IllegalStateException("Unsupported type: " + type);
			}
		}
    }

    private final class PlayerListener implements com.google.android.exoplayer2.Player.EventListener, com.google.android.exoplayer2.video.VideoListener  {

    	/**
    	 * Set by prepare() and cleared by setSource, by stop, or at the next READY, which
    	 * completes the prepare.
    	 */
    	private boolean preparePending = false;
    	/**
    	 * Set by seekTo and cleared at the next READY, which then triggers a progress update and
    	 * onSeekComplete.
    	 */
    	private boolean seekPending = false;
    	/**
    	 * Pairs each BUFFERING_START info with exactly one BUFFERING_END, which is sent at the
    	 * next READY or ENDED.
    	 */
    	private boolean bufferingPending = false;
    	/**
    	 * Makes sure ENDED is handled only once until READY is reached again.
    	 */
    	private boolean completionHandled = false;

    	
        public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // The loop stops when playback stops and restarts when playback starts again.
            if (!isPlaying) {
                // Stopping and restarting here keeps the progress loop tied to actual playback.
                stopProgressUpdates();
            } else {
                updateProgress();
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        }


        @Override
       public void onPlaybackStateChanged(int state) {
    		// onStateChanged fires first, then the buffering-end, prepared and seek-complete
    		// notifications, and then the per-state handling below.
    		setState(state);
    		
    		if (bufferingPending) {
    			if (state == com.google.android.exoplayer2.Player.STATE_READY || state == com.google.android.exoplayer2.Player.STATE_ENDED) {
    				bufferingPending = false;
    				notifyInfo(MEDIA_INFO_BUFFERING_END, player.getBufferedPercentage());
    			}
    		}
    		
    		// The first READY after prepare() marks the player prepared; later READY states skip
    		// this step.
    		if (preparePending && state == com.google.android.exoplayer2.Player.STATE_READY) {
    			preparePending = false;
    			prepared = true;
    			notifyPrepared();
    		}
    		if (seekPending && state == com.google.android.exoplayer2.Player.STATE_READY) {
    			seekPending = false;
                updateProgress();
    			notifySeekComplete();
    		}
    		
    	switch (state) {
                case com.google.android.exoplayer2.Player.STATE_READY:
                	completionHandled = false;
                    notifyReady();
                    break;
                case com.google.android.exoplayer2.Player.STATE_ENDED:
                	// ENDED can be reported more than once; the flag suppresses repeats until
                	// READY clears it.
                	if (!completionHandled) {
	                	completionHandled = true;

                    	if (isLooping()) {
                			// Seeks back to the start without changing playWhenReady; seekTo only
                			// acts while prepared is true.
                			seekTo(0);
                			onRestart();
                        } else {
                            // The action change is sent before onCompletion, so the callback sees
                            // the player as paused when it handles completion.
                            notifyAction(STATE_PAUSED);
                            notifyCompletion();
                        }
                	}
                    break;
                case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                	// Passes ExoPlayer's buffered percentage as the info extra.
                	notifyInfo(MEDIA_INFO_BUFFERING_START, player.getBufferedPercentage());
                	bufferingPending = true;
                	break;
                case com.google.android.exoplayer2.Player.STATE_IDLE:

                default:
                    break;
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Every playback error is reported with what and extra both set to 1.
            notifyError(1, 1, error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Starts the progress loop as soon as playback is requested, before READY or isPlaying
            // is reached.
            if (playWhenReady) {
                updateProgress();
            }
        }
 
        @Override
        public void onPositionDiscontinuity(int reason) {
        }
        

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }
        
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // A new timeline can change window durations and positions, so the current values are
            // sent again.
            updateProgress();
        }
        
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onRenderedFirstFrame() {
        	notifyInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }

        @Override
        public void onVideoSizeChanged(
                int width,
                int height,
                int unappliedRotationDegrees,
                float pixelWidthHeightRatio) {
        	notifyVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);

        }


        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }
    }

    /**
     * Implementers must provide onPrepared, onError and onCompletion. The other methods default to
     * static helpers in CallbackDefaults; for example, onInfo returns true there.
     */
    public interface Callback {

        void onPrepared();

        default void onReady() { CallbackDefaults.onReady(this); }

        default void onStateChanged(int state) { CallbackDefaults.onStateChanged(this, state); }

        default boolean onInfo(int what, int extra) { return CallbackDefaults.onInfo(this, what, extra); }

        /**
         * Called to indicate an error.
         * @param e the reference to the exception
         */
        boolean onError(int what, int extra, Exception e);

        void onCompletion();

        default void onProgressUpdate(long currentTime, long bufferTime) { CallbackDefaults.onProgressUpdate(this, currentTime, bufferTime); }

        default void onActionChanged(int state) { CallbackDefaults.onActionChanged(this, state); }

        default void onSeekComplete() { CallbackDefaults.onSeekComplete(this); }

        default void onVideoSizeChanged(
                int width,
                int height,
                int unappliedRotationDegrees,
                float pixelWidthHeightRatio) {
            CallbackDefaults.onVideoSizeChanged(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

	/**
	 * true selects media usage with music content; false selects voice-communication usage with
	 * speech content. The false argument to setAudioAttributes leaves audio focus unmanaged.
	 */
	public void setMediaAudioMode(boolean mediaAudio) {
	    AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
	    if (mediaAudio) {
		    attributesBuilder.setUsage(C.USAGE_MEDIA);
		    attributesBuilder.setContentType(C.CONTENT_TYPE_MUSIC);
		} else {
		    attributesBuilder.setUsage(C.USAGE_VOICE_COMMUNICATION);
		    attributesBuilder.setContentType(C.CONTENT_TYPE_SPEECH);
		}
		if (player != null) {
    		player.setAudioAttributes(attributesBuilder.build(), false);
		}
	}

	public void setSource(Uri uri) {
		// Clearing prepared and preparePending lets the next prepare() load this source, even if
		// an earlier prepare is still pending.
		prepared = false;
    	if (listener != null) {
    		listener.preparePending = false;
    	}

    	// An empty override makes the content type come from the URI itself.
    	mediaSource = createMediaSource(uri, "");
        duration = 0;
        setState(statePreparing);
        logger.verbose2("mDuration===" + duration + ": uri==" + uri + ";;" + mediaSource.getClass().getSimpleName());
	}

	/**
	 * These codes are passed as the what argument of onInfo.
	 */
	private static final int MEDIA_INFO_BUFFERING_START = 701;	
	private static final int MEDIA_INFO_BUFFERING_END = 702;	
	private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;	

    private void notifyCompletion() {
		if (callback != null) {
			callback.onCompletion();
		}
	}

	private void notifyPrepared() {
		if (callback != null) {
			callback.onPrepared();
		}
	}

	private void notifyReady() {
		if (callback != null) {
			callback.onReady();
		}
	}

	private boolean notifyInfo(int what, int extra) {
		if (callback != null) {
			return callback.onInfo(what, extra);
		} else {
			return false;
		}
	}

	public boolean isLooping() {
		return looping;
	}

	private void onRestart() {
	}

	private boolean notifyError(int what, int extra, Exception exception) {
		if (callback != null) {
			return callback.onError(what, extra, exception);
		} else {
			return false;
		}
	}


	private void notifyAction(int playerState) {
    	if (callback != null) {
    		callback.onActionChanged(playerState);
    	}
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * ExoPlayer has a single volume, so only leftVolume is applied and rightVolume is ignored.
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		player.setVolume(leftVolume);
	}

	/**
	 * True only in READY or ENDED, because IDLE and BUFFERING are excluded.
	 */
	public boolean isPlayable() { 
		if (player == null) return false;
		final int pbState = player.getPlaybackState(); 
		return pbState != Player.STATE_IDLE && pbState != Player.STATE_BUFFERING; 
	}

	public void play() {
    	if (!prepared) return; 
    	
		if (player != null) {
			// Once playback has ended, play seeks back to the start instead of setting
			// playWhenReady; onActionChanged(STATE_PLAYING) is sent in both cases.
			if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_ENDED) {
				seekTo(0);
			} else {
	            player.setPlayWhenReady(true);
			}
			notifyAction(STATE_PLAYING);
		}
	}
	public boolean isPlaying() {
    	boolean playable = isPlayable();
		if (playable && player != null) {
			// Given isPlayable and the ENDED check, this is true only in READY with playWhenReady
			// set, and also while paused only if playWhenReady is still true.
			if (player.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_ENDED && player.getPlayWhenReady()) {
        		return true;
			}
		}
    	return false;
	}

	public void pause() {
    	if (!prepared) return;
		if (player != null) {
            player.setPlayWhenReady(false);
		}
		// Sent even when the player is already paused, as long as prepared is true.
		notifyAction(STATE_PAUSED);
	}
	public void stop() throws IllegalStateException {
		// With the source dropped, prepare() does nothing until setSource supplies a new one.
		mediaSource = null;
		prepared = false;
        if (listener != null) {
        	listener.preparePending = false;
    	}
		if (player != null) {
			player.stop();
		}
		notifyAction(STATE_PAUSED);
    }
    public void prepare() throws IllegalStateException {
    	// The prepared and preparePending checks make repeated calls harmless; with a null source
    	// nothing happens.
    	if (prepared) return;
    	
		if (mediaSource != null && listener != null) {
        	if (!listener.preparePending) {
        		player.setMediaSource(mediaSource);
        		player.prepare();
    			listener.preparePending = true;
        	}
		}
    }
	public void seekTo(long toPos) throws IllegalStateException {
		if (!prepared) return;
		long seekPos=toPos;
		if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            int windowIndex;
            if (!timeline.isEmpty()) {
            	int windowCount = timeline.getWindowCount();
            	windowIndex = 0; 
            	boolean seekToNext = true;
            	// Maps a position across windows by subtracting window durations. With windows of
            	// 10000 and 20000 ms, toPos 25000 gives window 1 at 15000; toPos 40000 runs past
            	// the last window and is clamped to window 1 at 20000.
            	while (seekToNext) {
                	final long sz = timeline.getWindow(windowIndex, new Timeline.Window()).getDurationMs();
                	if (seekPos < sz) {
                		seekToNext = false;
                	} else if (windowIndex == windowCount - 1) {
                		seekToNext = false;
                		seekPos = sz;
                	} else {
                		seekPos -= sz;
                		windowIndex++;
                	}
                }
            } else {
                // With an empty timeline, the raw position is used in the current window.
                windowIndex = player.getCurrentWindowIndex();
            }			
            player.seekTo(windowIndex, seekPos);
            if (listener != null) {
            	// Marks the seek so that the next READY state sends onSeekComplete.
            	listener.seekPending = true;
        	}
		}
	}

}
