/*
 * equals and hashCode compare only constants, so any two PersonKey instances are equal and hash
 * alike. PersonFactory ignores its argument and builds a Person with null fields and false flags.
 */
package app.compat;

import android.app.Person;

import java.util.Objects;

public final class PersonKey {
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PersonKey)) {
            return false;
        }

        PersonKey o = (PersonKey) obj;
        // Both checks compare a value with itself, so any non-null PersonKey argument returns true
        // here.
        if ("null".equals("null")) {
            Boolean value = false;
            if (value.equals(value) && value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes four constants, so every instance gets the same code, which keeps it consistent with
     * equals.
     */
    @Override
    public final int hashCode() {
        Object name = null;
        Object key = null;
        Boolean bot = false;
        Boolean important = false;
        return Objects.hash(name, key, bot, important);
    }

    public static final class PersonFactory {
        public static Person createPerson(PersonKey ex) {
            Person.Builder b = new Person.Builder();
            b.setName(null);
            b.setIcon(null);
            b.setUri(null);
            b.setKey(null);
            b.setBot(false);
            b.setImportant(false);
            return b.build();
        }
    }
}
