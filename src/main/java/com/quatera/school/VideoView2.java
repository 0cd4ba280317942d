package com.quatera.school;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.quatera.school.framework.Logger;

import java.io.IOException;

/**
 * VideoView that plays a file from the app's assets: setVideoPath takes an asset path such as
 * "movie/op.mp4", which a plain VideoView cannot open. The video is read through an
 * AssetFileDescriptor by its own MediaPlayer, drawn on this view's surface. The prepared and
 * completion listeners and start work on that player. A video that cannot be played counts as
 * completed, as VideoView does once its error is dismissed.
 */
public class VideoView2 extends VideoView {
    private String assetPath;
    private MediaPlayer player;
    private boolean surfaceReady;
    private boolean prepared;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public VideoView2(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                openVideo();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The player follows the surface by itself.
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                release();
            }
        });
    }

    /**
     * path is relative to the assets folder. Playback is prepared as soon as the surface exists.
     */
    @Override
    public void setVideoPath(String path) {
        assetPath = path;
        openVideo();
    }

    /**
     * A listener set after the video is prepared is called at once.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
        if (prepared && listener != null) {
            listener.onPrepared(player);
        }
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Plays once prepared; earlier calls are ignored, so callers start from onPrepared.
     */
    @Override
    public void start() {
        if (prepared) {
            player.start();
        }
    }

    private void openVideo() {
        if (assetPath == null || !surfaceReady) {
            return;
        }
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                complete(mp);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.debug("VideoView2 error " + what + "/" + extra + ": " + assetPath);
                complete(mp);
                return true;
            }
        });
        try {
            final AssetFileDescriptor afd = getContext().getAssets().openFd(assetPath);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            player.setDisplay(getHolder());
            player.prepareAsync();
        } catch (IOException e) {
            Logger.debug("VideoView2 cannot open " + assetPath, e);
            complete(player);
        }
    }

    private void complete(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }
}
