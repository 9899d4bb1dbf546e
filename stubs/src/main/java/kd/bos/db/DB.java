// Stand-in for the platform class: runs SQL on the in-memory H2 database.
package kd.bos.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import standin.Sql;

public class DB {
    /** Runs the query and hands back its rows, columns in order; column names are matched without regard to case. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        List<Row> rows = new ArrayList<>();
        try (Connection connection = Sql.connection(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.put(meta.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                }
                rows.add(new Row(values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("sql [" + route + "] " + sql + ": " + e.getMessage(), e);
        }
        return new DataSet(rows);
    }
}
