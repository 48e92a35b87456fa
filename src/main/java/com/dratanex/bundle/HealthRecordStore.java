/*
 * Loads and validates a module's health.json snapshot. readHealthRecord reads the file as UTF-8
 * and parses it with the shared Gson into a HealthRecord. It returns the record only if
 * isHealthRecordValid accepts it, and that check runs isProductConfigListValid on both product
 * config lists. A missing file, a read or parse error, a null parse result or a failed check all
 * yield null, and only exceptions are logged.
 */
package com.dratanex.bundle;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class HealthRecordStore {
    public static final Gson gson = new Gson();

    /**
     * 验证版本配置列表，
     * 1. 保证不包含重复的 productCode，list.size() 和去重后的长度一致
     * 2. 保证每个条目的 productCode 和 publishedVersionNo 都通过 isSafeName 校验
     */
    public static boolean isProductConfigListValid(List<ProductConfigRecord> list) {
        // Presized to the list's size, since exactly one code is added per entry.
        List<String> productCodes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (ProductConfigRecord item : list) {
            productCodes.add(item.getProductCode());
        }
        // Duplicates shrink the set, e.g. codes [A, B, A] give a set of 2 against a list of 3, so
        // the list is rejected; an empty list passes.
        if (CollectionsKt.toSet(productCodes).size() != list.size()) {
            return false;
        }
        // Each entry's product code and published version must both pass BundlePaths.isSafeName,
        // and the first failure rejects the list.
        for (ProductConfigRecord item : list) {
            if (!(BundlePaths.INSTANCE.isSafeName(item.getProductCode()) && BundlePaths.INSTANCE.isSafeName(item.getPublishedVersionNo()))) return false;
        }
        return true;
    }

    /**
     * 是否是有效的 health.json
     */
    public static boolean isHealthRecordValid(HealthRecord record) {
        // 1. 基本字段完整性校验
        if (record.getModuleId() == null || record.getCurrentVersion() == null || record.getHealth() == null
                || record.getLastHealthyVersion() == null || record.getBadVersions() == null || record.getCrashCounts() == null
                || record.getCurrentProductConfigs() == null || record.getLastHealthyProductConfigs() == null) return false;

        // 2. 业务逻辑校验
        return !StringsKt.isBlank(record.getModuleId())
                && record.getSchemaVersion() == 2  // schemaVersion必须为2
                // 当前版本配置列表验证
                && isProductConfigListValid(record.getCurrentProductConfigs())
                // 上个版本配置列表验证
                && isProductConfigListValid(record.getLastHealthyProductConfigs());
    }

    /**
     * 读模块健康数据。
     * 第 1 步：检查是否为文件
     * 第 2 步：读取文本
     * 第 3 步：尝试将 JSON 字符串反序列化为 HealthRecord 对象
     *   - 成功: gson.fromJson() 返回一个 HealthRecord 对象
     *   - 失败: 读取或解析时抛出异常，记录日志并返回 null
     * 第 4 步：对反序列化后的对象进行逻辑验证
     */
    public static HealthRecord readHealthRecord(File file) {
        // Directories and missing paths return null without logging anything.
        if (!file.isFile()) return null;

        try {
            String text = FilesKt.readText(file, Charsets.UTF_8);
            // Gson returns null for empty text, which falls through to the final null return
            // instead of reaching validation.
            HealthRecord snapshot = gson.fromJson(text, HealthRecord.class);
            if (snapshot != null) {
                return isHealthRecordValid(snapshot) ? snapshot : null;
            }
        } catch (Exception e) {
            // Read and JSON syntax failures are both caught here, logged with the file path, and
            // turned into null.
            Log.w("HealthRecordStore", "health.json unreadable: " + file.getPath(), e);
        }
        return null;
    }
}
