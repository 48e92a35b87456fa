/*
 * Single-method callback that runs a method on a target with arguments.
 */
package com.flyjingfish.android_aop_annotation.utils;

import android.content.pm.PackageManager;

public interface AopMethodInvoker {
    Object invoke(Object target, Object[] args) throws PackageManager.NameNotFoundException;
}
