/*
 * Integer config key "personal_information_collection_list_overseas_version", whose toString is
 * "PersonalInfoCollectionListOverseasVersion" rather than the class name; instances are equal
 * purely by class and share one hash.
 */
package app.userdata;

public final class PersonalInfoCollectionOverseasVersionKey extends IntConfigKey {

    public static final PersonalInfoCollectionOverseasVersionKey PERSONAL_INFO_COLLECTION_OVERSEAS_VERSION = new PersonalInfoCollectionOverseasVersionKey("personal_information_collection_list_overseas_version");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof PersonalInfoCollectionOverseasVersionKey);
    }

    @Override
    public final int hashCode() {
        return -1632610845;
    }

    @Override
    public final String toString() {
        return "PersonalInfoCollectionListOverseasVersion";
    }

    public PersonalInfoCollectionOverseasVersionKey(String key) {
        super(key);
    }
}
