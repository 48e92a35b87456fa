/*
 * String config key "personal_information_sharing_list_overseas_URL", printed as
 * "PersonalInfoSharingListOverseasUrl"; equality depends only on the class, so key strings never
 * distinguish instances.
 */
package app.userdata;

public final class PersonalInfoSharingListOverseasUrlKey extends StringConfigKey {

    public static final PersonalInfoSharingListOverseasUrlKey PERSONAL_INFO_SHARING_LIST_OVERSEAS_URL = new PersonalInfoSharingListOverseasUrlKey("personal_information_sharing_list_overseas_URL");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof PersonalInfoSharingListOverseasUrlKey);
    }

    @Override
    public final int hashCode() {
        return 262923614;
    }

    @Override
    public final String toString() {
        return "PersonalInfoSharingListOverseasUrl";
    }

    public PersonalInfoSharingListOverseasUrlKey(String key) {
        super(key);
    }
}
