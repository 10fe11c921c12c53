/*
 * Plays one video asset over the game: setVideo builds, prepares and starts a MediaPlayer at once,
 * and the SurfaceHolder callbacks attach or detach its display as the surface comes and goes. Both
 * paths share the player field. The completion listener clears that field, so surface events after
 * the end leave the released player alone.
 */
package com.branenor.f3;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays a video asset on its own surface. When playback completes the player is released and
 * the listener is told, so it can remove the view.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback
{
    public interface OnFinishListener
    {
        void onVideoFinish();
    }

    private OnFinishListener listener;
    /**
     * Null before setVideo and after completion; both surface callbacks test it before use.
     */
    private MediaPlayer player;

    public VideoView(Context context)
    {
        super(context);
        // Registers for surface events so the player can draw once the surface exists.
        getHolder().addCallback(this);
    }

    public void setOnFinishListener(OnFinishListener listener)
    {
        this.listener = listener;
    }

    public void setVideo(AssetFileDescriptor afd) throws IOException
    {
        player = new MediaPlayer();
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released and the field cleared before the listener runs, so the
                // listener may drop this view without touching a live player.
                mp.release();
                player = null;
                if( listener != null )
                {
                    listener.onVideoFinish();
                }
            }
        });
        // prepare() is synchronous, so setVideo blocks until the media is ready and throws an
        // IOException for an asset that cannot be read.
        player.prepare();
        player.start();
    }

    // The video is shown once the surface exists; until then only its sound plays.
    public void surfaceCreated(SurfaceHolder holder)
    {
        if( player != null )
        {
            player.setDisplay(holder);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if( player != null )
        {
            // Keeps the player from drawing to a surface that is gone; playback and its completion
            // still go on.
            player.setDisplay(null);
        }
    }
}
