// Stand-in for GsonFactory's parse-error callback holder (GsonFactory is served by no registry here):
// data.json's adapters report a value of the wrong JSON type to the reporter that is set, if any.
package jsonlog;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

public final class AppJsonLogger {
    public interface Reporter {
        void onTypeMismatch(TypeToken<?> typeToken, String fieldName, JsonToken token);
    }

    public static Reporter reporter;

    private AppJsonLogger() {
    }
}
