package config.secondary

/** ProviderBundle's secondary and tertiary provider. */
interface SecondaryProvider
