/*
 * Gson exclusion strategy that skips, in every class, each field whose Java name is in the given
 * set. No class is ever skipped as a whole.
 */
package zx;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

// 按字段名排除序列化属性
public class PropertyExclusionStrategy implements ExclusionStrategy {

    private final Set<String> names;

    public PropertyExclusionStrategy(String... names) {
        this.names = new HashSet<>(Arrays.asList(names));
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Matches the declared field name, not a SerializedName alias.
        return names.contains(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
