package com.bravoto.wanpai.Base;

/**
 * Pull-down and pull-up callbacks of MyTwinklingRefreshLayout.
 */
public interface MyRefreshAndLoadListen {
    void refreshStart();

    void loadMoreStart();
}
