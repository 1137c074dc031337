/*
 * Checks with reflection that the four R tables agree and are well formed. The helper fields reads
 * the static values of one nested type by name, and entries flattens a whole table into sorted
 * "type.name" strings so that two tables compare as plain maps. One test checks the ids inside
 * each type, one checks that the tables match entry for entry, and one checks each styleable array
 * against its index fields and the attr table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.junit.Test;

public class RTablesTest {

    /**
     * The first table is the reference that fourTablesHoldTheSameEntries compares the others
     * against.
     */
    private static final Class<?>[] TABLES = {
        android.support.v4.R.class,
        com.google.android.gms.R.class,
        com.google.android.gms.base.R.class,
        com.google.android.gms.maps.R.class,
    };

    /** The static fields of one nested type of a table, by name. */
    private static Map<String, Object> fields(Class<?> type) throws IllegalAccessException {
        // A TreeMap keeps names sorted, so iteration and the first failure reported are the same
        // on every run.
        Map<String, Object> values = new TreeMap<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                values.put(field.getName(), field.get(null));
            }
        }
        return values;
    }

    /** Every entry of a table as "type.name" to its value, arrays written out. */
    private static Map<String, String> entries(Class<?> table) throws IllegalAccessException {
        Map<String, String> all = new TreeMap<>();
        for (Class<?> type : table.getDeclaredClasses()) {
            for (Map.Entry<String, Object> e : fields(type).entrySet()) {
                Object value = e.getValue();
                // An int[] compares by identity, so Arrays.toString is used to make arrays with
                // equal contents produce equal strings.
                all.put(type.getSimpleName() + "." + e.getKey(),
                        value instanceof int[] ? Arrays.toString((int[]) value) : String.valueOf(value));
            }
        }
        return all;
    }

    @Test
    public void eachTypeHasDistinctIdsUnderItsOwnTypeByte() throws Exception {
        for (Class<?> table : TABLES) {
            Map<Integer, String> typeOfByte = new HashMap<>();
            for (Class<?> type : table.getDeclaredClasses()) {
                // styleable holds int[] arrays and indexes rather than ids, so it is skipped; the
                // Integer cast below would fail on an array.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                String where = table.getName() + "." + type.getSimpleName();
                Map<String, Object> ids = fields(type);
                assertTrue(where + " is empty", !ids.isEmpty());
                Set<Integer> seen = new HashSet<>();
                Integer typeByte = null;
                for (Map.Entry<String, Object> e : ids.entrySet()) {
                    int id = (Integer) e.getValue();
                    assertTrue(where + "." + e.getKey() + " repeats an id", seen.add(id));
                    // For the id 0x7f030019, id >>> 24 is 0x7f and (id >>> 16) & 0xff is 0x03.
                    assertEquals(where + "." + e.getKey() + " package byte", 0x7f, id >>> 24);
                    // The first id in name order fixes the type byte, and every other id of the
                    // type must match it.
                    if (typeByte == null) {
                        typeByte = (id >>> 16) & 0xff;
                    }
                    assertEquals(where + "." + e.getKey() + " type byte", (int) typeByte, (id >>> 16) & 0xff);
                }
                // put returns the type name already stored for this byte, so a non-null result
                // means two types share a byte.
                String other = typeOfByte.put(typeByte, type.getSimpleName());
                assertTrue(where + " shares its type byte with " + other, other == null);
            }
        }
    }

    @Test
    public void fourTablesHoldTheSameEntries() throws Exception {
        Map<String, String> expected = entries(TABLES[0]);
        // Pins one known value, so a change made the same way in all four tables still fails.
        assertEquals(0x7f030019, android.support.v4.R.layout.homepage);
        for (Class<?> table : TABLES) {
            Map<String, String> actual = entries(table);
            // Comparing key sets first catches names that exist only in actual, which the loop
            // over expected would never visit.
            assertEquals(table.getName() + " names", expected.keySet(), actual.keySet());
            for (Map.Entry<String, String> e : expected.entrySet()) {
                assertEquals(table.getName() + "." + e.getKey(), e.getValue(), actual.get(e.getKey()));
            }
        }
    }

    @Test
    public void styleableIndexesPointAtTheirAttrsInOrder() throws Exception {
        for (Class<?> table : TABLES) {
            Map<String, Object> styleable = fields(Class.forName(table.getName() + "$styleable"));
            Map<String, Object> attr = fields(Class.forName(table.getName() + "$attr"));
            for (Map.Entry<String, Object> e : styleable.entrySet()) {
                if (!(e.getValue() instanceof int[])) {
                    continue;
                }
                String where = table.getName() + ".styleable." + e.getKey();
                int[] attrs = (int[]) e.getValue();
                int indexes = 0;
                for (Map.Entry<String, Object> index : styleable.entrySet()) {
                    // For an index field Foo_bar with value 2, Foo[2] must equal attr.bar.
                    if (index.getKey().startsWith(e.getKey() + "_")) {
                        String name = index.getKey().substring(e.getKey().length() + 1);
                        assertEquals(where + "[" + index.getKey() + "]",
                                attr.get(name), attrs[(Integer) index.getValue()]);
                        indexes++;
                    }
                }
                // Each array slot needs one index field, so a missing or extra field makes the
                // count differ from the length.
                assertEquals(where + " length", indexes, attrs.length);
                // Strictly ascending order also rules out any attr appearing twice in an array.
                for (int i = 1; i < attrs.length; i++) {
                    assertTrue(where + " is not ascending at " + i, attrs[i - 1] < attrs[i]);
                }
            }
        }
    }
}
