/*
 * Callbacks for removing or editing a given TableItem.
 */
package ph.raltafen.raltaFen.Models.Interfaces;

import ph.raltafen.raltaFen.Models.Components.TableItem;

public interface TableEditableInterface {
    void onRemoveItem(TableItem data);
    void onEditItem(TableItem data);
}
