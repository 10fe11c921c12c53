// Stand-in for the engine's native library cocos2dlua, which can't be had here: NativeUpdate's native
// callbacks, recorded as "name argument" for the tests to read.
package org.cocos2dx.lib;

import com.branenor.f3.NativeUpdate;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUpdate.class)
public class ShadowNativeUpdate
{
    /**
     * All three callbacks append here in call order; it is never cleared here, so entries persist
     * until a test clears them.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void CheckCallback(int result)
    {
        calls.add("CheckCallback " + result);
    }

    @Implementation
    protected static void DownloadCompleteCallback(int result)
    {
        calls.add("DownloadCompleteCallback " + result);
    }

    @Implementation
    protected static void ProgressCallback(int progress)
    {
        calls.add("ProgressCallback " + progress);
    }
}
