/*
 * Names the one string constant defined here for paged workflow termination.
 */
package com.dratanex.protocol.dynamic.schema

object PagedWorkflowTermination {
    const val ITEM_COUNT_LESS_THAN_PAGE_SIZE = "item_count_less_than_page_size"
}
