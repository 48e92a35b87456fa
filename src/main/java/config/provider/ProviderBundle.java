/*
 * Bundles three providers for lookup: one PrimaryProvider and two getters that both return a
 * SecondaryProvider.
 */
package config.provider;

import config.primary.PrimaryProvider;
import config.secondary.SecondaryProvider;

public interface ProviderBundle {
    PrimaryProvider getPrimary();

    SecondaryProvider getSecondary();

    SecondaryProvider getTertiary();
}
