// Stand-in for the platform class: a field property.
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
    /** Seconds since midnight of an "HH:mm:ss" text. */
    public static int timeToSecond(String time, String format) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }
}
