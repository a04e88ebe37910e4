/*
 * Holds one IjkMediaPlayer at a time together with a SurfaceView it owns. setVideoPath releases
 * any old player, builds a new one and prepares it asynchronously. A start before preparation only
 * sets startWhenPrepared, which onPrepared honours, while pause, completion and a full release
 * clear it. The surface callbacks attach or detach the display whenever both a surface and a
 * player exist, whichever came first. The view also serves as the MediaPlayerControl for the
 * attached controller and writes status lines into an optional hud table.
 */
package com.quataren.exp.ijkplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quataren.exp.interfaces.IMedieaControllerInterface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Plays one media address with the ijk player on its own surface: setVideoPath opens it, start
 * plays as soon as it is prepared. A tap shows or hides the media controller.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private IjkMediaPlayer mediaPlayer;
    /**
     * True from onPrepared until the player is released or replaced; without it, the duration,
     * position and seek calls return defaults or do nothing.
     */
    private boolean prepared;
    /**
     * A start asked for before preparation finished; release(false) in setVideoPath leaves it set.
     */
    private boolean startWhenPrepared;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private MediaController mediaController;
    private IMedieaControllerInterface controllerListener;
    private TableLayout hudView;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Kept so that a player made later can take the display in setVideoPath.
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaching stops the player from drawing to a surface that no longer exists.
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
    }

    public void setVideoPath(String path) {
        // false keeps a start that was pending for the previous source, so it carries over to this
        // one.
        release(false);
        prepared = false;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Runs when prepareAsync finishes; a start asked for in the meantime happens here.
                prepared = true;
                showHud("已就绪");
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // A finished source does not start again on its own after a later prepare.
                startWhenPrepared = false;
                showHud("已结束");
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // Sets the display now if the surface already exists; otherwise surfaceCreated sets it
            // later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
            showHud("加载中 " + path);
        } catch (IOException e) {
            // An unreadable source leaves no player, so start, pause and the track calls do
            // nothing.
            showHud("无法播放 " + path);
            release(true);
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setMediaController(AndroidMediaController controller, IMedieaControllerInterface listener) {
        if (mediaController != null) {
            // The previous controller is hidden before it is replaced.
            mediaController.hide();
        }
        mediaController = controller;
        controllerListener = listener;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setHudView(TableLayout hudView) {
        this.hudView = hudView;
    }

    private void showHud(String text) {
        if (hudView == null) {
            return;
        }
        // The hud shows a single line: each status replaces the one before.
        hudView.removeAllViews();
        TableRow row = new TableRow(getContext());
        TextView tv = new TextView(getContext());
        tv.setText(text);
        row.addView(tv);
        hudView.addView(row);
    }

    @Override
    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        // Before preparation the request is only stored; the listener is told only when playback
        // really starts.
        if (prepared) {
            mediaPlayer.start();
            if (controllerListener != null) {
                controllerListener.onStart();
            }
        } else {
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        // Clears a pending start even when nothing is playing, so pausing during preparation
        // cancels the automatic start.
        startWhenPrepared = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (controllerListener != null) {
                controllerListener.onPause();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // release(true) also forgets a pending start.
        release(true);
    }

    /** Frees the player; clearTargetState also forgets a start asked for before preparing. */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // The player is reset, released and dropped, and prepared is cleared, so later calls
            // find no player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    /** This view plays only while it is shown: nothing keeps playing in the background. */
    public void stopBackgroundPlay() {
        release(true);
    }

    public ITrackInfo[] getTrackInfo() {
        // null before setVideoPath or after a release.
        return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
    }

    public void selectTrack(int stream) {
        if (mediaPlayer != null) {
            mediaPlayer.selectTrack(stream);
        }
    }

    public void deselectTrack(int stream) {
        if (mediaPlayer != null) {
            mediaPlayer.deselectTrack(stream);
        }
    }

    public int getSelectedTrack(int trackType) {
        // -1 when no player exists.
        return mediaPlayer == null ? -1 : mediaPlayer.getSelectedTrack(trackType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a completed tap toggles the controller, and only once the player is prepared;
        // anchoring it at each show places it over this view.
        if (ev.getAction() == MotionEvent.ACTION_UP && mediaController != null && prepared) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.setAnchorView(this);
                mediaController.show();
            }
        }
        // Always consumes the event, so the view keeps receiving the whole gesture.
        return true;
    }

    @Override
    public int getDuration() {
        // The player reports a long; it is narrowed to int for the controller.
        return prepared ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public int getBufferPercentage() {
        // No buffering figure is read: 100 once prepared, 0 otherwise.
        return prepared ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // 0: no audio session is exposed.
        return 0;
    }
}
