// Part of the platform stand-in: a list view, a view that also knows its bill form and the rows selected in it.
package standin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

public class ListView extends View implements IListView {
    private final String billFormId;
    private final ListSelectedRowCollection selectedRows;

    public ListView(String entityId, IDataModel model, FormShowParameter parameter, IFormView parent,
            String billFormId, ListSelectedRowCollection selectedRows) {
        super(entityId, model, parameter, parent);
        this.billFormId = billFormId;
        this.selectedRows = selectedRows;
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
