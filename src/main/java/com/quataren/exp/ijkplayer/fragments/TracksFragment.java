/*
 * Declares only ITrackHolder, the calls through which a holder of the player lists tracks, reports
 * the selected one for a type, and selects or deselects a stream.
 */
package com.quataren.exp.ijkplayer.fragments;

import android.app.Fragment;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The tracks of the playing media; the activity that holds the player answers for them through
 * ITrackHolder.
 */
public class TracksFragment extends Fragment {

    public interface ITrackHolder {
        ITrackInfo[] getTrackInfo();

        int getSelectedTrack(int trackType);

        void selectTrack(int stream);

        void deselectTrack(int stream);
    }
}
