package com.dratanex.care.domain.repo;

/**
 * 仓库生命周期回调接口
 */
public interface RepositoryLifecycle {
    // region 事件
    default void onLogin(boolean islogin) {

    }
    // endregion 事件

    default void onCleared() {
    }

}
