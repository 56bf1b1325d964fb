/*
 * Callbacks reporting a list's loading state and its pagination totals.
 */
package ph.raltafen.raltaFen.Models.Interfaces;

@SuppressWarnings("unused")
public interface FragmentListInterface {
    void requesting(boolean isLoading);
    void updatePagination(int page, int totalPages, int totalRows);
}
