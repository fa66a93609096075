/*
 * Gson adapter that writes a float[] as a JSON array of numbers and reads such an array back; JSON
 * null maps to a null array in both directions.
 */
package zx;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// float[] 向量读写为数字数组
public class FloatArrayTypeAdapter extends TypeAdapter<float[]> {

    @Override
    public void write(JsonWriter out, float[] value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (float v : value) out.value(v);
        out.endArray();
    }

    @Override
    public float[] read(JsonReader in) throws IOException {
        // The null token must be consumed with nextNull before returning, or the reader would stay
        // positioned on it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Values go into a list first because the array length is only known at endArray. Each
        // value is read as a double and narrowed to float, so [1.5, 2] becomes {1.5f, 2.0f}.
        List<Float> values = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) values.add((float) in.nextDouble());
        in.endArray();
        float[] vector = new float[values.size()];
        for (int i = 0; i < vector.length; i++) vector[i] = values.get(i);
        return vector;
    }
}
