/*
 * Gson adapter that writes LocalDateTime as text in the pattern yyyy-MM-dd HH:mm:ss, with 24-hour
 * hours, and parses the same pattern back. JSON null maps to null in both directions.
 */
package zx;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

// LocalDateTime 读写为 yyyy-MM-dd HH:mm:ss
public class LocalDateTimeTypeAdapter extends TypeAdapter<LocalDateTime> {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void write(JsonWriter out, LocalDateTime value) throws IOException {
        // Passing a null string to value writes JSON null.
        out.value(value == null ? null : FORMAT.format(value));
    }

    @Override
    public LocalDateTime read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Text that does not match the pattern exactly, such as text with a T separator or
        // fractional seconds, throws DateTimeParseException.
        return LocalDateTime.parse(in.nextString(), FORMAT);
    }
}
