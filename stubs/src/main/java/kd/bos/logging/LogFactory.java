// Stand-in for the platform class: loggers that print warnings and errors to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            // Debug and info are dropped here; the platform logger writes them when its level
            // allows.
            @Override
            public void debug(String message, Object... args) {
            }

            @Override
            public void info(String message, Object... args) {
            }

            @Override
            public void warn(String message, Object... args) {
                print("WARN", message, args);
            }

            // Prints only the throwable's text, without the stack trace the platform logger
            // writes.
            @Override
            public void warn(String message, Throwable e) {
                print("WARN", message + " " + e);
            }

            @Override
            public void error(String message, Object... args) {
                print("ERROR", message, args);
            }

            @Override
            public void error(String message, Throwable e) {
                print("ERROR", message + " " + e);
            }

            @Override
            public void error(Throwable e) {
                print("ERROR", String.valueOf(e));
            }

            private void print(String level, String message, Object... args) {
                StringBuilder line = new StringBuilder(String.valueOf(message));
                for (Object arg : args) {
                    int at = line.indexOf("{}");
                    if (at >= 0) {
                        line.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                System.err.println("[" + level + "] " + name + ": " + line);
            }
        };
    }
}
