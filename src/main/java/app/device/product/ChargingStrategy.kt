package app.device.product

/** How a model charges: smart chargers choose a strategy by kind, power banks have none. */
enum class ChargingStrategy {
    ChargingStrategyKind,
    ChargingStrategyNone,
}
