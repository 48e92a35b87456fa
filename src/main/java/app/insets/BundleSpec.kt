package app.insets

/** A listener that InsetsProvider registers for inset changes. */
interface BundleSpec
