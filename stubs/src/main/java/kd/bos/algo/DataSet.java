// Stand-in for the platform class: the rows of a query, read one after the other.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements AutoCloseable, Iterator<Row> {
    private final Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return rows.next();
    }

    @Override
    public void close() {
    }
}
