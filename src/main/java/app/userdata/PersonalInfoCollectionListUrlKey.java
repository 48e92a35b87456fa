/*
 * String config key "personal_information_collection_list_URL", printed in camel case as
 * "PersonalInfoCollectionListUrl"; any instance equals any other, because equals checks only the
 * class.
 */
package app.userdata;

public final class PersonalInfoCollectionListUrlKey extends StringConfigKey {

    public static final PersonalInfoCollectionListUrlKey PERSONAL_INFO_COLLECTION_LIST_URL = new PersonalInfoCollectionListUrlKey("personal_information_collection_list_URL");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof PersonalInfoCollectionListUrlKey);
    }

    @Override
    public final int hashCode() {
        return -1205651726;
    }

    @Override
    public final String toString() {
        return "PersonalInfoCollectionListUrl";
    }

    public PersonalInfoCollectionListUrlKey(String key) {
        super(key);
    }
}
