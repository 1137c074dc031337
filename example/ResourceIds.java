import java.util.StringJoiner;

/**
 * Reads resource ids from the four R tables by type and name, as library code reads an R class:
 * java -cp target/classes example/ResourceIds.java layout homepage styleable MapAttrs
 */
public class ResourceIds {

    private static final String[] TABLES = {
        "android.support.v4.R",
        "com.google.android.gms.R",
        "com.google.android.gms.base.R",
        "com.google.android.gms.maps.R",
    };

    public static void main(String[] args) {
        // Arguments come in TYPE NAME pairs, so an odd count or no arguments at all is rejected.
        if (args.length == 0 || args.length % 2 != 0) {
            System.err.println("usage: java -cp target/classes example/ResourceIds.java TYPE NAME [TYPE NAME ...]");
            System.exit(2);
        }
        boolean missing = false;
        for (int i = 0; i < args.length; i += 2) {
            String type = args[i];
            String name = args[i + 1];
            for (String table : TABLES) {
                String where = table + "." + type + "." + name;
                Object value;
                try {
                    // A nested R type is the binary name "table$type", and the field is static, so
                    // get takes null. A missing class, a missing field or a denied access all land
                    // in the catch.
                    value = Class.forName(table + "$" + type).getField(name).get(null);
                } catch (ReflectiveOperationException e) {
                    System.out.println(where + ": not found");
                    missing = true;
                    continue;
                }
                System.out.println(where + " = " + format(type, value));
            }
        }
        // Exits 1 if any lookup failed in any table, but only after every pair has been printed.
        System.exit(missing ? 1 : 0);
    }

    /** An id in hex, a styleable array as its attr ids in hex, a styleable index in decimal. */
    private static String format(String type, Object value) {
        // Only styleable arrays are int[]. Each attr id is written as eight hex digits.
        if (value instanceof int[]) {
            StringJoiner ids = new StringJoiner(", ", "[", "]");
            for (int id : (int[]) value) {
                ids.add(String.format("0x%08x", id));
            }
            return ids.toString();
        }
        // A non-array styleable field is an index, such as 3. Every other type holds an id, such
        // as 0x7f030019.
        return type.equals("styleable") ? String.valueOf(value) : String.format("0x%08x", value);
    }
}
