// Stand-in for the platform class: a business event; its source is the event's JSON text.
package kd.bos.bec.model;

public class KDBizEvent {
    private final String source;

    public KDBizEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
