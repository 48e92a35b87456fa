/*
 * String config key "personal_information_sharing_list" exposed as a singleton; equals checks only
 * the class, so every instance matches and hashes identically.
 */
package app.userdata;

public final class PersonalInfoSharingListKey extends StringConfigKey {

    public static final PersonalInfoSharingListKey PERSONAL_INFO_SHARING_LIST = new PersonalInfoSharingListKey("personal_information_sharing_list");

    @Override
    public final boolean equals(Object x) {
        return (this == x) || (x instanceof PersonalInfoSharingListKey);
    }

    @Override
    public final int hashCode() {
        return 685866585;
    }

    @Override
    public final String toString() {
        return "PersonalInfoSharingList";
    }

    public PersonalInfoSharingListKey(String key) {
        super(key);
    }
}
