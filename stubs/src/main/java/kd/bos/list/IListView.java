// Stand-in for the platform interface: a list form, with the rows the user selected.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    /** The form id of the bill the list shows. */
    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();
}
