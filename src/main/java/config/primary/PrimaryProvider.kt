package config.primary

/** ProviderBundle's primary provider. */
interface PrimaryProvider
