// Stand-in for the Umeng update SDK (see UmengUpdateAgent): what the update server said.
package com.umeng.update;

import java.util.Properties;

public class UpdateResponse
{
    public final int versionCode;
    public final String version;
    public final String updateLog;
    public final String path;

    UpdateResponse(Properties served)
    {
        versionCode = Integer.parseInt(served.getProperty("version_code").trim());
        version = served.getProperty("version", "");
        updateLog = served.getProperty("update_log", "");
        path = served.getProperty("path");
    }
}
