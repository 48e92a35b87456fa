/*
 * Groups required secrets and steps with optional material and session-material lists, both null
 * unless given.
 */
package com.dratanex.protocol.dynamic.schema

data class AuthenticationWorkflowSchema(
    val requiredSecrets: List<WorkflowSecretRequirementSchema>,
    val materials: List<WorkflowMaterialDerivationSchema>? = null,
    val steps: List<SecureWorkflowStepSchema>,
    val sessionMaterial: List<WorkflowSessionMaterialSchema>? = null
)
