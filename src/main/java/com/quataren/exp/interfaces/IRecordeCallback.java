/*
 * Six callbacks with no return value; only getFileName carries data, the File that a recording
 * produced, while the rest only signal an event.
 */
package com.quataren.exp.interfaces;

import java.io.File;

/**
 * What the publish list tells its screen about the attached audio and video: the user agreed to
 * replace them (isPLayingAudio/isPLayingVideo) or gave that up (cancelCoverAudio/cancelCoverVideo),
 * a recording started, and the file a recording produced.
 */
public interface IRecordeCallback {

  void isPLayingAudio();

  void isPLayingVideo();

  void isStartRecoder();

  void getFileName(File file);

  void cancelCoverAudio();

  void cancelCoverVideo();
}
