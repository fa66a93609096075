/*
 * Gson adapter that writes LocalDate as yyyy-MM-dd text and parses the same pattern back. JSON
 * null maps to null in both directions.
 */
package zx;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

// LocalDate 读写为 yyyy-MM-dd
public class LocalDateTypeAdapter extends TypeAdapter<LocalDate> {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Override
    public void write(JsonWriter out, LocalDate value) throws IOException {
        // Passing a null string to value writes JSON null.
        out.value(value == null ? null : FORMAT.format(value));
    }

    @Override
    public LocalDate read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Text with a time part or any other layout throws DateTimeParseException.
        return LocalDate.parse(in.nextString(), FORMAT);
    }
}
