// Stand-in for the platform interface: the channel through which a form sends actions to the client.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String name, Object params);
}
