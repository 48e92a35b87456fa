/*
 * Plans which property-query commands to send so that a set of requested identifiers gets read.
 * Both polling and snapshot go through matchingQueries, which greedily picks commands by how many
 * still-unread identifiers each one covers. Polling then merges steps that share a command name
 * and keeps the shortest interval. When snapshot has no usable identifiers, it falls back to every
 * eligible command that is not bound to a thing service. Query fields come from projections when a
 * command has them; otherwise they are the identifiers themselves.
 */
package com.dratanex.protocol.dynamic.schema

object SchemaQueryPlanResolver {
    fun polling(schema: ProtocolSchema, requests: List<SchemaPollingRequest>): List<SchemaQueryStep> {
        // Each request is expanded on its own, so two requests can yield the same command.
        // Grouping by command name merges these into one step whose identifiers and fields are
        // unions. Example: request A (temp, 5000 ms) and request B (temp, humidity, 1000 ms) that
        // both resolve to one command give one step with both identifiers and 1000 ms.
        return requests
            .flatMap { request ->
                matchingQueries(schema, request.identifiers).map { step ->
                    step.copy(pollIntervalMs = request.intervalMs)
                }
            }
            .groupBy { it.commandName }
            .map { (commandName, steps) ->
                val identifiers = steps.flatMap { it.identifiers }.toSet()
                val queryFields = steps.flatMap { it.queryFields }.toSet()
                // The shortest interval wins, so the merged poll runs at least as often as every
                // contributing request asked. The result is null only when no contributing request
                // supplied an interval.
                val pollIntervalMs = steps.mapNotNull { it.pollIntervalMs }.minOrNull()
                SchemaQueryStep(
                    commandName = commandName,
                    identifiers = identifiers,
                    queryFields = queryFields,
                    pollIntervalMs = pollIntervalMs
                )
            }
    }

    fun snapshot(schema: ProtocolSchema, identifiers: Set<String>): List<SchemaQueryStep> {
        // Blank strings do not count as a request, so an empty or all-blank set means reading
        // every default property rather than reading nothing.
        return if (identifiers.any { it.isNotBlank() }) {
            matchingQueries(schema, identifiers)
        } else {
            defaultSnapshotQueries(schema)
        }
    }

    private fun defaultSnapshotQueries(schema: ProtocolSchema): List<SchemaQueryStep> {
        return schema.commands.values.mapNotNull { command ->
            if (!isPropertyQueryCandidate(command) || hasThingServiceBinding(command)) {
                null
            } else {
                val identifiers = thingPropertyIdentifiers(command)
                identifiers.takeIf { it.isNotEmpty() }?.let { SchemaQueryStep(command.name, it, queryFieldsFor(command, it)) }
            }
        }
    }

    /**
     * Null values count as absent; either a non-blank single identifier or a non-empty bindings
     * list is enough.
     */
    private fun hasThingServiceBinding(command: CommandSchema): Boolean {
        return command.thingServiceIdentifier?.isNotBlank() == true ||
            command.thingServiceBindings?.isNotEmpty() == true
    }

    private fun matchingQueries(schema: ProtocolSchema, identifiers: Set<String>): List<SchemaQueryStep> {
        val requested = identifiers.filter { it.isNotBlank() }.toSet()
        if (requested.isEmpty()) return emptyList()

        // Each candidate keeps only the identifiers it shares with the request, and commands
        // sharing none are dropped, so the greedy loop weighs only useful coverage.
        val candidates = schema.commands.values.mapNotNull { command ->
            if (!isPropertyQueryCandidate(command)) return@mapNotNull null
            val commandIdentifiers = thingPropertyIdentifiers(command)
            val matchedCount = commandIdentifiers.intersect(requested).size
            if (matchedCount == 0) null else command to commandIdentifiers.intersect(requested)
        }.toMutableList()

        val remaining = requested.toMutableSet()
        val queries = mutableListOf<SchemaQueryStep>()
        // Greedily pick the command that covers the most still-uncovered identifiers.
        while (remaining.isNotEmpty()) {
            // Example: requested {a,b,c}, candidates X{a,b} then Y{b,c}. Both cover 2, and
            // maxByOrNull keeps the first maximum, so X wins and {c} remains. Y then covers only
            // c, so b is queried once.
            val best = candidates.maxByOrNull { (_, candidateIdentifiers) ->
                candidateIdentifiers.count { it in remaining }
            } ?: break
            val coveredIdentifiers = best.second.filter { it in remaining }.toSet()
            // The loop stops once no candidate covers anything still remaining, so identifiers
            // that no command can supply are simply absent from the plan.
            if (coveredIdentifiers.isEmpty()) break

            queries += SchemaQueryStep(
                commandName = best.first.name,
                identifiers = coveredIdentifiers,
                queryFields = queryFieldsFor(best.first, coveredIdentifiers)
            )
            remaining.removeAll(coveredIdentifiers)
            // Dropping the chosen candidate keeps each command to at most one step and guarantees
            // the loop ends.
            candidates.remove(best)
        }
        return queries
    }

    private fun queryFieldsFor(command: CommandSchema, identifiers: Set<String>): Set<String> {
        val projections = command.thingPropertyProjections.orEmpty()
        // Without projections, the identifiers are themselves the response field names to read.
        if (projections.isEmpty()) return identifiers

        // Each matching projection contributes its source field, if any, plus all member field
        // values, so one identifier can expand to several fields.
        return projections
            .filter { it.identifier in identifiers }
            .flatMap { projection ->
                listOfNotNull(projection.sourceField) + projection.members.orEmpty().values
            }
            .toSet()
    }

    private fun thingPropertyIdentifiers(command: CommandSchema): Set<String> {
        val projections = command.thingPropertyProjections.orEmpty()
        // Projections, when present, fully replace response field names as the identifier set.
        if (projections.isNotEmpty()) {
            return projections.map { it.identifier }.toSet()
        }
        return responseIdentifiers(command)
    }

    private fun isPropertyQueryCandidate(command: CommandSchema): Boolean {
        // A command must be request/response, use a property-query mode and have a non-empty
        // response map. It must also have projections or a thingModel that is not explicitly
        // false; null counts as allowed.
        return command.direction == "request_response" &&
            SchemaRequestModes.isPropertyQuery(command.requestMode) &&
            (command.thingPropertyProjections.orEmpty().isNotEmpty() || command.thingModel != false) &&
            command.responseFieldMap.isNotEmpty()
    }

    private fun responseIdentifiers(command: CommandSchema): Set<String> {
        return buildSet {
            // Top-level field names and their component names both become identifiers, so a single
            // component can be requested on its own.
            for (field in command.responseFieldMap.values) {
                add(field.name)
                for (component in field.components.orEmpty()) {
                    add(component.name)
                }
            }
        }
    }
}
