// Stand-in for the engine's native library cocos2dlua, which can't be had here: F3's native method,
// recorded as "name argument" for the tests to read.
package org.cocos2dx.lib;

import com.branenor.f3.F3;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(F3.class)
public class ShadowF3 extends ShadowActivity
{
    /**
     * Static and never cleared here, so entries persist until a test clears them.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void onNativeResume(String data)
    {
        calls.add("onNativeResume " + data);
    }
}
