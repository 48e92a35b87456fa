package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.model.LocalWifiInfo;

import java.util.List;

import kotlinx.coroutines.flow.s1_2;

public interface WifiListRepository {
    s1_2<List<LocalWifiInfo>> getWifiListFlow();
    /**
     * Returns nothing; both members deal in LocalWifiInfo.
     */
    void rememberWifi(final LocalWifiInfo wifi);
}
