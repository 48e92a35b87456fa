/*
 * Describes a paged command workflow as plain immutable data, with no logic of its own.
 */
package com.dratanex.protocol.dynamic.schema

/**
 * pageStep, pageIndexParameter, pageSize, itemsField and termination must be given; every other
 * property, including firstPageIndex and maxPages, defaults to null.
 */
data class PagedWorkflowSchema(
    val initialStep: WorkflowCommandStepSchema? = null,
    val preserveFields: List<String>? = null,
    val continueWhen: WorkflowCollectionConditionSchema? = null,
    val pageStep: WorkflowCommandStepSchema,
    val pageIndexParameter: String,
    val firstPageIndex: Int? = null,
    val pageSize: Int,
    val itemsField: String,
    val outputField: String? = null,
    val termination: String,
    val deduplicateBy: List<String>? = null,
    val sort: WorkflowSortSchema? = null,
    val maxPages: Int? = null,
    val pageCountOutputField: String? = null,
    val derivedOutputs: List<WorkflowDerivedOutputSchema>? = null
)
