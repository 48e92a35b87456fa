/*
 * Builds lookup maps from thing service and event identifiers to the schema commands and notifies
 * that implement them, after validating the schema. Both maps are filled once during construction,
 * and lookups return null for unknown identifiers.
 */
package com.dratanex.protocol.dynamic.schema

class SchemaThingBindingResolver(schema: ProtocolSchema) {
    init {
        // Init blocks and property initializers run in declaration order, so validation happens
        // before either map below is built.
        ProtocolSchemaValidator.validate(schema)
    }

    /**
     * One command can contribute several bindings. toMap keeps the last pair for a repeated
     * identifier, so a later binding overrides an earlier one. Command keys are parsed to bytes
     * here, so a malformed key throws during construction. A binding's own workflow takes
     * precedence over the command's.
     */
    private val serviceBindings = schema.commands.flatMap { (commandName, command) ->
        command.semanticServiceBindings().map { binding ->
            binding.identifier to SchemaThingServiceBinding(
                thingServiceIdentifier = binding.identifier,
                commandKey = commandName,
                commandByte = schemaKeyToByte(commandName),
                command = command,
                parameterMappings = binding.parameterMappings.orEmpty(),
                requestFields = binding.requestFields?.toSet(),
                fixedParameters = binding.fixedParameters.orEmpty(),
                workflowName = binding.workflow ?: command.workflow
            )
        }
    }.toMap()

    /**
     * Notifies without an event identifier are skipped, and duplicate identifiers again resolve to
     * the last one.
     */
    private val eventBindings = schema.notifies
        .mapNotNull { (eventName, notify) ->
            notify.thingEventIdentifier?.let { identifier ->
                identifier to SchemaThingEventBinding(
                    thingEventIdentifier = identifier,
                    notifyKey = eventName,
                    notifyByte = schemaKeyToByte(eventName),
                    notify = notify
                )
            }
        }
        .toMap()

    fun resolveService(thingServiceIdentifier: String): SchemaThingServiceBinding? {
        return serviceBindings[thingServiceIdentifier]
    }

    fun services(): Collection<SchemaThingServiceBinding> = serviceBindings.values

    fun resolveEvent(thingEventIdentifier: String): SchemaThingEventBinding? {
        return eventBindings[thingEventIdentifier]
    }

    fun events(): Collection<SchemaThingEventBinding> = eventBindings.values
}
