package com.dratanex.care.domain.repo;

/**
 * Declares no members; implementing it only tags a type.
 */
public interface MarkerRepository {
}
