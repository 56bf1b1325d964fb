/*
 * Callback that CodeEditText invokes after the paste menu action has run.
 */
package ph.raltafen.raltaFen.Components;

public interface OnPasteListener {
    void    onPaste();
}
