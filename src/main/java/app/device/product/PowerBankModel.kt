/*
 * Defines a closed catalogue of charger and power bank models as singleton objects, each reporting
 * a category code, its BLE profiles, a numeric rating and quick-charge support. The base class
 * turns the rating into a six-digit uppercase hex display name on first use. The companion lazily
 * builds the catalogue list, its enabled subset, and two maps keyed by rating and by display name.
 * Desktop chargers stay enabled while every power bank type switches itself off, so only the five
 * chargers count as supported. PowerBankModelLookup resolves names through the name map, falling
 * back to UnknownDeviceModel or, in getModel, to PowerBankChannelRegistry's BLE models.
 */
package app.device.product

import java.util.Locale

/**
 * Catalogue of power bank, smart charger and desktop charger models.
 *
 * Each model carries:
 *  - [getCode]: the model category ("smart_charger", "power_bank" or "unknown")
 *  - [getProfiles]: the BLE profile(s) used to connect to this model
 *  - [getRating]: the numeric model id
 *
 * Models are registered in [allModels]. [supportedModels] holds the enabled models.
 * [modelsByCode] indexes by [getRating]; [modelsByName] indexes by display name.
 */
sealed class PowerBankModel {
    /**
     * Formats the rating as hex padded with zeros to six digits: 196614 = 0x30006 gives "030006",
     * and 196640 gives "030020". Being lazy, the abstract getRating call runs on first use, after
     * the subclass object exists, not in the base constructor.
     */
    @JvmField val lazyScope: Lazy<String> = lazy { String.format("%06X", getRating()) }
    /**
     * %X already prints uppercase letters, so this holds the same text as lazyScope; the
     * companion's name map and both lookups compare against it.
     */
    @JvmField val displayName: Lazy<String> = lazy { lazyScope.value.uppercase(Locale.ROOT) }
    /**
     * UnknownDeviceModel overrides this and never reads either lazy value.
     */
    open fun getDisplayName(): String = displayName.value
    /** The product id a device advertises, as six hex digits: the display name. */
    val productId: String get() = getDisplayName()
    /**
     * Power bank types override this to false, while the enabled field below still reads true for
     * them, so filtering must go through this method.
     */
    open fun isEnabled(): Boolean = enabled
    val enabled: Boolean = true
    /**
     * The same split applies here: PowerBankType returns ChargingStrategyNone from this method,
     * but its strategy field still holds ChargingStrategyKind.
     */
    open fun getStrategy(): ChargingStrategy = strategy
    @JvmField val strategy: ChargingStrategy = ChargingStrategy.ChargingStrategyKind

    /**
     * Final, so every model prints as its class name and display name, e.g.
     * PowerBankType196614(030006).
     */
    final override fun toString() = "${this::class.java.simpleName}(${getDisplayName()})"

    abstract fun getCode(): String
    abstract fun getProfiles(): List<BleProfileBase>
    /**
     * Feeds both the display name and the modelsByCode key. It is zero for every charger, for
     * UnspecifiedPowerBankType and for UnknownDeviceModel.
     */
    abstract fun getRating(): Int
    abstract fun supportsQuickCharge(): Boolean

    // ------- Sealed subclasses --------------------------------------------------

    /** Smart chargers expose the standard 0xFFE0 BLE service. */
    sealed class SmartChargerModel : PowerBankModel() {
        /**
         * This is an instance property, so each charger object gets its own one-element list. The
         * profile's notify and write UUIDs fall back to the characteristic UUID.
         */
        private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
        abstract val chargerKind: String
        final override fun getCode() = "smart_charger"
        final override fun getProfiles() = profiles
        override fun supportsQuickCharge() = false
        /**
         * Every desktop charger keeps rating 0, so all five share the display name "000000" and
         * collide in the companion's maps.
         */
        override fun getRating() = 0
    }

    object DesktopChargerPlain : SmartChargerModel() {
        override val chargerKind = "desktop_charger"
        override fun getRating() = 0
        /** The device type the chargers are bound as. */
        object ProductConstants { const val deviceNum = "smart_charger" }
    }

    object DesktopChargerFastA : SmartChargerModel() {
        override val chargerKind = "desktop_charger"
        override fun getRating() = 0
        /**
         * Only the two Fast objects report quick-charge; the other chargers inherit false.
         */
        override fun supportsQuickCharge() = true
    }

    object DesktopChargerFastB : SmartChargerModel() {
        override val chargerKind = "desktop_charger"
        override fun getRating() = 0
        override fun supportsQuickCharge() = true
    }

    object DesktopChargerLimited : SmartChargerModel() {
        override val chargerKind = "desktop_charger"
        override fun getRating() = 0
    }

    object DesktopChargerCapped : SmartChargerModel() {
        override val chargerKind = "desktop_charger"
        override fun getRating() = 0
    }

    /** Power banks: none report quick-charge, and none are enabled. */
    sealed class PowerBankType : PowerBankModel() {
        /**
         * These four overrides are final, so no power bank type can report quick-charge, be
         * enabled, or use a strategy other than ChargingStrategyNone.
         */
        final override fun getCode() = "power_bank"
        final override fun supportsQuickCharge() = false
        final override fun isEnabled() = false
        final override fun getStrategy(): ChargingStrategy = ChargingStrategy.ChargingStrategyNone

        object UnspecifiedPowerBankType : PowerBankType() {
            /**
             * Built with no arguments, so every UUID takes the constructor defaults. This type is
             * in neither allTypes nor the registry, so the lookups never return it.
             */
            private val profiles: List<BleProfileBase> = listOf(BleProfileBase.UuidBleProfile())
            override fun getProfiles() = profiles
            override fun getRating() = 0
        }

        object PowerBankType196625 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196625
            override fun getProfiles() = profiles
        }
        object PowerBankType196626 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196626
            override fun getProfiles() = profiles
        }
        object PowerBankType196635 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196635
            override fun getProfiles() = profiles
        }
        object PowerBankType196633 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196633
            override fun getProfiles() = profiles
        }
        object PowerBankType196634 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196634
            override fun getProfiles() = profiles
        }
        object PowerBankType196637 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196637
            override fun getProfiles() = profiles
        }
        object PowerBankType196640 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196640
            override fun getProfiles() = profiles
        }
        object PowerBankType196620 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196620
            override fun getProfiles() = profiles
        }
        object PowerBankType196621 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196621
            override fun getProfiles() = profiles
        }
        object PowerBankType196617 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196617
            override fun getProfiles() = profiles
        }
        object PowerBankType196618 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196618
            override fun getProfiles() = profiles
        }
        object PowerBankType196622 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196622
            override fun getProfiles() = profiles
        }
        object PowerBankType196616 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196616
            override fun getProfiles() = profiles
        }
        object PowerBankType196619 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196619
            override fun getProfiles() = profiles
        }
        object PowerBankType196614 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196614
            override fun getProfiles() = profiles
        }
        object PowerBankType196623 : PowerBankType() {
            override fun getRating() = 196623
            /**
             * Delegates to PowerBankType196614, so it returns that object's own list instance
             * instead of building one.
             */
            override fun getProfiles() = PowerBankType196614.getProfiles()
        }
        object PowerBankType196624 : PowerBankType() {
            private val profiles = listOf(BleProfileBase.UuidBleProfile(DEFAULT_SERVICE_UUID, DEFAULT_CHARACTERISTIC_UUID))
            override fun getRating() = 196624
            override fun getProfiles() = profiles
        }

        /**
         * Lists the fifteen USB rows of PowerBankChannelRegistry in the same order, but it is
         * written out separately, so a new USB model must be added in both places. setOf keeps
         * insertion order, which fixes the order of allModels. The BLE types 196614 and 196623 are
         * absent, so only getModel's registry fallback finds them.
         */
        companion object {
            /** The power bank types reached over USB, in a fixed order. */
            val allTypes: Set<PowerBankType> = setOf(
                PowerBankType196616,
                PowerBankType196619,
                PowerBankType196620,
                PowerBankType196621,
                PowerBankType196622,
                PowerBankType196618,
                PowerBankType196624,
                PowerBankType196617,
                PowerBankType196625,
                PowerBankType196626,
                PowerBankType196633,
                PowerBankType196634,
                PowerBankType196635,
                PowerBankType196637,
                PowerBankType196640,
            )
        }
    }

    /** Catch-all for unrecognized model names. */
    object UnknownDeviceModel : PowerBankModel() {
        /**
         * Default-constructed profile, as for UnspecifiedPowerBankType.
         */
        private val profiles: List<BleProfileBase> = listOf(BleProfileBase.UuidBleProfile())
        override fun getCode() = "unknown"
        override fun getProfiles() = profiles
        override fun getRating() = 0
        override fun supportsQuickCharge() = false
        /**
         * Yields "000000", the string the base class would derive from rating 0. This object is
         * not in allModels, so a name lookup for "000000" returns the map's desktop charger
         * instead.
         */
        override fun getDisplayName() = String.format("%06X", 0).uppercase()
    }

    // ------- Catalog -----------------------------------------------------------

    companion object {
        /** All models. */
        val allModels: Lazy<List<PowerBankModel>> = lazy {
            // Chargers come first, then allTypes, for twenty entries. Being lazy, the list is
            // built on first use, not while the companion initializes with PowerBankModel, so the
            // subclass objects are not touched during that initialization.
            listOf(
                DesktopChargerPlain,
                DesktopChargerFastA,
                DesktopChargerFastB,
                DesktopChargerLimited,
                DesktopChargerCapped,
            ) +
                PowerBankType.allTypes.toList()
        }

        /**
         * Keeps models whose isEnabled() is true. Since PowerBankType forces false, this holds
         * exactly the five desktop chargers.
         */
        val supportedModels: Lazy<List<PowerBankModel>> = lazy {
            allModels.value.filter { it.isEnabled() }
        }

        /**
         * associateBy keeps the last model for a repeated key, so key 0 maps to
         * DesktopChargerCapped while each power bank rating maps to its own type. Twenty models
         * give sixteen entries.
         */
        val modelsByCode: Lazy<Map<Int, PowerBankModel>> = lazy {
            allModels.value.associateBy { it.getRating() }
        }

        /**
         * Names collapse the same way: "000000" maps to DesktopChargerCapped, and "030008" maps to
         * PowerBankType196616.
         */
        val modelsByName: Lazy<Map<String, PowerBankModel>> = lazy {
            allModels.value.associateBy { it.getDisplayName() }
        }
    }

    // ------- Lookup helpers ----------------------------------------------------

    /** Static lookup helpers. */
    object PowerBankModelLookup {
        /**
         * Never returns null: a null name, or one missing from modelsByName, gives
         * UnknownDeviceModel.
         */
        fun findByName(name: String?): PowerBankModel {
            if (name == null) return UnknownDeviceModel
            // Trimming and uppercasing let " 03000a " match "03000A", which is
            // PowerBankType196618. "03000f" becomes "03000F", a BLE-only type absent from the map,
            // so it resolves to UnknownDeviceModel.
            val key = name.trim().uppercase()
            return modelsByName.value[key] ?: UnknownDeviceModel
        }

        /** The model of a product serial number, the BLE-only types of the channel registry included; null when none. */
        fun getModel(serialNo: String?): PowerBankModel? {
            // Unlike findByName, a null serial gives null, and a miss in both places also gives
            // null instead of UnknownDeviceModel.
            val key = serialNo?.trim()?.uppercase() ?: return null
            // The name map is tried first, and the registry's BLE models are scanned only on a
            // miss, so "03000F" resolves to PowerBankType196623 here.
            return modelsByName.value[key] ?: PowerBankChannelRegistry.bleModels.firstOrNull { it.getDisplayName() == key }
        }

        /**
         * Returns the enabled models, which are the five desktop chargers, not BLE profiles.
         */
        fun getProfiles(): List<PowerBankModel> = supportedModels.value
    }
}
