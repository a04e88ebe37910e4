// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which no registry serves: a plain player
// stand-in with no native code, decoding and rendering nothing. It takes a data source;
// prepareAsync reports prepared on the main thread; start plays a media of zero length, so
// completion follows on the main thread. It has no tracks.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3,
            STARTED = 4, PAUSED = 5, STOPPED = 6, COMPLETED = 7, RELEASED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private String dataSource;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    /** No native libraries to load here. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * The holder is ignored and nothing is drawn, where the real player renders video onto it.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("no data source");
        }
        check(state == IDLE, "setDataSource");
        dataSource = path;
        state = INITIALIZED;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri == null ? null : uri.toString());
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException {
        setDataSource(context, uri);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Prepares on the next main-loop turn with a fixed 100 percent buffering update, where the
     * real player prepares the media in native code and can report an error instead.
     */
    @Override
    public void prepareAsync() {
        check(state == INITIALIZED || state == STOPPED, "prepareAsync");
        state = PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != PREPARING) {
                    return;
                }
                state = PREPARED;
                if (onBufferingUpdate != null) {
                    onBufferingUpdate.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                if (onPrepared != null) {
                    onPrepared.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        check(state == PREPARED || state == PAUSED || state == COMPLETED || state == STARTED,
                "start");
        if (state == STARTED) {
            return;
        }
        state = STARTED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STARTED) {
                    return;
                }
                state = COMPLETED;
                if (onCompletion != null) {
                    onCompletion.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void stop() {
        if (state != IDLE && state != RELEASED) {
            state = STOPPED;
        }
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            state = PAUSED;
        }
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    /**
     * The msec value is ignored and the position stays 0; only the seek-complete callback is
     * posted, where the real player moves playback to that point.
     */
    @Override
    public void seekTo(long msec) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null && state != RELEASED) {
                    onSeekComplete.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    /**
     * Always 0, like getDuration, where the real player reports the position and length of the
     * loaded media.
     */
    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * Always 0, like the height, where the real player gives the decoded video's size; this stub
     * never calls onVideoSizeChanged, onError or onInfo.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void release() {
        state = RELEASED;
        handler.removeCallbacksAndMessages(null);
        onPrepared = null;
        onCompletion = null;
        onBufferingUpdate = null;
        onSeekComplete = null;
        onVideoSizeChanged = null;
        onError = null;
        onInfo = null;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        dataSource = null;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    public int getSelectedTrack(int trackType) {
        return -1;
    }

    public void selectTrack(int track) {
    }

    public void deselectTrack(int track) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdate = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    private void check(boolean ok, String call) {
        if (!ok) {
            throw new IllegalStateException(call + " in state " + state);
        }
    }
}
