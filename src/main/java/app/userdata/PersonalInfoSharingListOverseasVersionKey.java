/*
 * Integer config key "personal_information_sharing_list_overseas_version" built on IntConfigKey;
 * every instance equals every other one of this class and shares a fixed hash.
 */
package app.userdata;

public final class PersonalInfoSharingListOverseasVersionKey extends IntConfigKey {

    public static final PersonalInfoSharingListOverseasVersionKey PERSONAL_INFO_SHARING_LIST_OVERSEAS_VERSION = new PersonalInfoSharingListOverseasVersionKey("personal_information_sharing_list_overseas_version");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof PersonalInfoSharingListOverseasVersionKey);
    }

    @Override
    public final int hashCode() {
        return 27241799;
    }

    @Override
    public final String toString() {
        return "PersonalInfoSharingListOverseasVersion";
    }

    public PersonalInfoSharingListOverseasVersionKey(String key) {
        super(key);
    }
}
