/*
 * Immutable model of one whole protocol description: version and project metadata, global
 * settings, frame layout, commands and notifies keyed by name, and named enum, bitmap and
 * transform tables.
 */
package com.dratanex.protocol.dynamic.schema

/**
 * Only executionPolicy, cryptoConfig, workflows and identityProjection default to null; every
 * other property must be given at construction.
 */
data class ProtocolSchema(
    val schemaVersion: String,
    val protocolVersion: Int,
    val minEngineVersion: String,
    val updatedAt: String,
    val project: String,
    val medium: String,
    val globalConfig: GlobalConfig,
    val executionPolicy: ProtocolExecutionPolicySchema? = null,
    val cryptoConfig: CryptoConfig? = null,
    val frameFormat: FrameFormatSchema,
    val commands: Map<String, CommandSchema>,
    val notifies: Map<String, NotifySchema>,
    val enums: Map<String, Map<String, EnumItem>>,
    val bitmaps: Map<String, BitmapSchema>,
    val transforms: Map<String, TransformDef>,
    val cmdNameMapping: Map<String, String>,
    val workflows: Map<String, WorkflowSchema>? = null,
    val identityProjection: IdentityProjectionSchema? = null
)
