/*
 * Gson adapter for Number fields: whole numbers read as Long and numbers with a fraction or
 * exponent read as Double. Writing passes the number through, and JSON null maps to null.
 */
package zx;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// Number 字段：整数读为 Long，小数读为 Double
public class NumberTypeAdapter extends TypeAdapter<Number> {

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }

    @Override
    public Number read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also accepts numeric tokens, so 12 and "12" both arrive as text.
        String text = in.nextString();
        // A dot or exponent makes a Double: 3 gives 3L, while 3.0 and 1e3 give Double. A whole
        // number outside the long range makes Long.parseLong throw.
        if (text.contains(".") || text.contains("e") || text.contains("E")) return Double.parseDouble(text);
        return Long.parseLong(text);
    }
}
