/*
 * Bundles one handshake workflow: policy, fallback triggers and secrets default to null, while
 * materials, steps and sessionMaterial must be given.
 */
package com.dratanex.protocol.dynamic.schema

data class SecurityHandshakeWorkflowSchema(
    val policy: String? = null,
    val plaintextFallbackOn: List<String>? = null,
    val requiredSecrets: List<WorkflowSecretRequirementSchema>? = null,
    val materials: List<WorkflowMaterialDerivationSchema>,
    val steps: List<SecureWorkflowStepSchema>,
    val sessionMaterial: List<WorkflowSessionMaterialSchema>,
)
