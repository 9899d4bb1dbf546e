// Part of the platform stand-in: the in-memory H2 database behind DB/DBRoute/DataSet/Row.
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public final class Sql {
    /**
     * One named in-memory database for every route, kept while the JVM runs. Unquoted names are stored in
     * lower case, so information_schema lookups by the lower-case table and column names find them.
     */
    private static final String URL = "jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";

    private Sql() {
    }

    public static Connection connection() throws SQLException {
        return DriverManager.getConnection(URL, "sa", "");
    }

    /** Drops every table, view and sequence, then runs the run file's statements in order. */
    public static void reset(List<String> statements) {
        try (Connection connection = connection(); Statement statement = connection.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            if (statements != null) {
                for (String sql : statements) {
                    statement.execute(sql);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("sql: " + e.getMessage(), e);
        }
    }
}
