package com.dratanex.db.dao

/**
 * insertOrUpdate treats a null from findExisting as "no record" and a null from insert as a reason
 * to fall back to insertMapped.
 */
interface BaseDao<T> {

    /**
     * 插入一个实体对象到数据库。
     *
     * @param entity 要插入的实体
     * @return 插入行的 rowId，可能为 null
     */
    suspend fun insert(entity: T): Long?

    /**
     * 查询数据库中与 [entity] 对应的已有记录。
     *
     * @return 返回从数据库中查询出来的实体，若不存在则返回 null
     */
    suspend fun findExisting(entity: T): T?

    /**
     * 插入经过映射的对象。
     *
     * @param value 映射后的对象
     * @return 插入行的 rowId
     */
    suspend fun insertMapped(value: Any): Long

    /**
     * 更新单个对象
     *
     * @param value 映射后的对象
     */
    suspend fun update(value: Any): Int
}
