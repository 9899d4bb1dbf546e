// Stand-in for the platform class: the event of a client callback that a form asked for, by its name.
package kd.bos.form.events;

public class ClientCallBackEvent {
    private String name;

    public ClientCallBackEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
