// Stand-in for the Umeng update SDK (see UmengUpdateAgent): the result of a check.
package com.umeng.update;

public interface UmengUpdateListener
{
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
