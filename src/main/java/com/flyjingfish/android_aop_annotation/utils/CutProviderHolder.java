/*
 * Mutable holder for one CutEntry; volatile makes a new entry visible to other threads.
 */
package com.flyjingfish.android_aop_annotation.utils;

import cutentry.CutEntry;

public final class CutProviderHolder {
    public volatile CutEntry cutProvider;
}
