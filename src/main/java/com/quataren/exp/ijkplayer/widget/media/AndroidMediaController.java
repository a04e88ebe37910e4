/*
 * Adds nothing to MediaController; IjkVideoView.setMediaController attaches it as the control for
 * that view.
 */
package com.quataren.exp.ijkplayer.widget.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * The play/pause and seek bar shown over an IjkVideoView (useFastForward: show the rewind and
 * fast-forward buttons).
 */
public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
