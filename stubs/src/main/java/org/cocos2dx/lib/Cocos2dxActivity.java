// Stand-in for the Cocos2d-x engine's activity, which can't be had here: it shows the view from
// onCreateView and, with no engine renderer and so no GL thread, runs GL-thread work on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView()
    {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable)
    {
        // Called on the UI thread, this runs the runnable at once instead of queueing it.
        runOnUiThread(runnable);
    }
}
