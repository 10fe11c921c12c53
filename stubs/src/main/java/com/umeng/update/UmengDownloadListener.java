// Stand-in for the Umeng update SDK (see UmengUpdateAgent): a download's progress and end.
package com.umeng.update;

public interface UmengDownloadListener
{
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
