/*
 * Two internal extension functions convert a command result between the protocol model and the
 * domain model by copying each property by name. cmd, cmdName, success and fieldList are assigned
 * as they are, and meta is rebuilt from schemaVersion and parseTime. The data map is rebuilt with
 * mapValues, so the keys stay the same and only the values are converted. The two functions mirror
 * each other, and neither holds any state.
 */
package command.mapper

import com.dratanex.care.domain.model.BitmapFlag as DomainBitmapFlag
import com.dratanex.care.domain.model.CommandResult as DomainResult
import com.dratanex.care.domain.model.FieldValue as DomainFieldValue
import com.dratanex.care.domain.model.ResultMeta as DomainMeta
import com.dratanex.protocol.dynamic.BitmapFlag
import com.dratanex.protocol.dynamic.CommandResult
import com.dratanex.protocol.dynamic.FieldValue
import com.dratanex.protocol.dynamic.ResultMeta

/**
 * 协议 CommandResult -> domain 模型 CommandResult
 */
internal fun CommandResult.toDomainResult(): DomainResult =
    DomainResult(
        cmd = this.cmd,
        cmdName = this.cmdName,
        success = this.success,
        fieldList = this.fieldList,
        data = this.data.mapValues { entry ->
            val field = entry.value
            // Each entry value becomes a new domain FieldValue. A null bitmapFlags list stays
            // null; otherwise every flag is rebuilt in the same order with its bit, name, label
            // and level.
            DomainFieldValue(
                value = field.value,
                display = field.display,
                label = field.label,
                unit = field.unit,
                type = field.type,
                tlvType = field.tlvType,
                enumName = field.enumName,
                bitmapFlags = field.bitmapFlags?.map { flag ->
                    DomainBitmapFlag(
                        bit = flag.bit,
                        name = flag.name,
                        label = flag.label,
                        level = flag.level,
                    )
                },
                // The protocol side allows null component values (an unset priority port).
                components = field.components as Map<String, Any>?,
            )
        },
        meta = DomainMeta(
            schemaVersion = this.meta.schemaVersion,
            parseTime = this.meta.parseTime,
        ),
    )

/**
 * domain 模型 CommandResult -> 协议 CommandResult
 */
internal fun DomainResult.toProtocolResult(): CommandResult =
    CommandResult(
        cmd = this.cmd,
        cmdName = this.cmdName,
        success = this.success,
        fieldList = this.fieldList,
        data = this.data.mapValues { entry ->
            val field = entry.value
            // This mirrors the protocol-to-domain conversion field for field, except that
            // components is passed through without the cast applied there.
            FieldValue(
                value = field.value,
                display = field.display,
                label = field.label,
                unit = field.unit,
                type = field.type,
                tlvType = field.tlvType,
                enumName = field.enumName,
                bitmapFlags = field.bitmapFlags?.map { flag ->
                    BitmapFlag(
                        bit = flag.bit,
                        name = flag.name,
                        label = flag.label,
                        level = flag.level,
                    )
                },
                components = field.components,
            )
        },
        meta = ResultMeta(
            schemaVersion = this.meta.schemaVersion,
            parseTime = this.meta.parseTime,
        ),
    )
