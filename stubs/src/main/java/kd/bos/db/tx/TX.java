// Stand-in for the platform class: opens transactions on the in-memory store; a required one inside another joins it.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return TXHandle.open(true);
    }

    public static TXHandle required(String name) {
        return required();
    }

    public static TXHandle requiresNew() {
        return TXHandle.open(false);
    }

    public static TXHandle notSupported() {
        return TXHandle.open(false);
    }

    public static TXHandle notSupported(String name) {
        return notSupported();
    }
}
