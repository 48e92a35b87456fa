/*
 * Declares one required no-argument callback, onConfigurationChanged, for implementers to supply.
 */
package com.dratanex.care.domain.repo;

public interface ConfigChangeListener {
    void onConfigurationChanged();
}
