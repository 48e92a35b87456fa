/*
 * Integer config key "personal_information_collection_list_version" on IntConfigKey; equality and
 * the constant hash ignore the key string, so all PersonalInfoCollectionListVersionKey instances
 * are interchangeable in maps.
 */
package app.userdata;

public final class PersonalInfoCollectionListVersionKey extends IntConfigKey {

    public static final PersonalInfoCollectionListVersionKey PERSONAL_INFO_COLLECTION_LIST_VERSION = new PersonalInfoCollectionListVersionKey("personal_information_collection_list_version");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof PersonalInfoCollectionListVersionKey);
    }

    @Override
    public final int hashCode() {
        return 338433243;
    }

    @Override
    public final String toString() {
        return "PersonalInfoCollectionListVersion";
    }

    public PersonalInfoCollectionListVersionKey(String key) {
        super(key);
    }
}
