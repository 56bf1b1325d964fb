/*
 * Wraps a model with a view type, so one list can hold model rows (0) and header rows (1) that are
 * told apart by viewType.
 */
package ph.raltafen.raltaFen.Views.Recycler;

import ph.raltafen.raltaFen.Models.Model;

public class RecyclerItem<MODEL extends Model> extends Model {
    public static final int RECYCLER_VIEW_TYPE_MODEL = 0;
    public static final int RECYCLER_VIEW_TYPE_HEADER = 1;

    public MODEL item;
    public int viewType;

    public RecyclerItem(MODEL item, int viewType){
        this.item = item;
        this.viewType = viewType;
    }
}
