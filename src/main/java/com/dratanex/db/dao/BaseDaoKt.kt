@file:JvmName("BaseDaoKt")

package com.dratanex.db.dao

/**
 * 插入或更新实体
 *
 * 流程：
 * 1. 查询数据库中是否存在
 * 2. 如果存在，用传入实体的映射结果更新现有记录，再插入传入实体并返回其行 id
 * 3. 如果不存在（或上一步未得到行 id），插入映射后的新记录
 *
 * @param dao 目标 Dao
 * @param entity 待插入/更新的实体
 * @param mapper 将实体 T 适配为数据库表对应的 Entity
 * @return 插入或更新的行 id（rowId）
 */
suspend fun <T> insertOrUpdate(
    dao: BaseDao<T>,
    entity: T,
    mapper: (T) -> Any
): Long {
    // 先查询是否存在
    val existingEntity = dao.findExisting(entity)

    // An existing record is updated with the caller's mapped entity, which is then passed to insert;
    // its rowId is returned only when insert gives a non-null value.
    if (existingEntity != null) {
        // 存在则更新
        dao.update(mapper(entity))
        // 插入并返回新行 ID
        dao.insert(entity)?.let { return it }
    }

    // 不存在则插入
    val newEntity = mapper(entity)
    // Reached when no record exists or insert returned null; the mapper then runs on the caller's
    // entity, not the existing one.
    return dao.insertMapped(newEntity)
}

/**
 * 批量插入或更新实体（逐条处理）
 *
 * @param dao 目标 Dao
 * @param entities 待处理的实体列表
 * @param mapper 将实体 T 适配为数据库表对应的 Entity
 * @return 各条记录插入或更新的行 id 列表，索引与 entities 一一对应
 */
suspend fun <T> insertOrUpdate(
    dao: BaseDao<T>,
    entities: ArrayList<T>,
    mapper: (Int, T) -> Any
): List<Long> = entities.mapIndexed { index, entity ->
    insertOrUpdate<T>(dao, entity) { mapper(index, it) }
}
