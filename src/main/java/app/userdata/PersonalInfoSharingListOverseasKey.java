/*
 * String config key "personal_information_sharing_list_overseas", printed as
 * "PersonalInfoSharingListOverseas"; all instances compare equal by type and return one constant
 * hash.
 */
package app.userdata;

public final class PersonalInfoSharingListOverseasKey extends StringConfigKey {

    public static final PersonalInfoSharingListOverseasKey PERSONAL_INFO_SHARING_LIST_OVERSEAS = new PersonalInfoSharingListOverseasKey("personal_information_sharing_list_overseas");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof PersonalInfoSharingListOverseasKey);
    }

    @Override
    public final int hashCode() {
        return 364902993;
    }

    @Override
    public final String toString() {
        return "PersonalInfoSharingListOverseas";
    }

    public PersonalInfoSharingListOverseasKey(String key) {
        super(key);
    }
}
