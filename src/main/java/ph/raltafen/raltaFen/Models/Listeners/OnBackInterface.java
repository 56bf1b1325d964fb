/*
 * Back-press hook; ResultInterface here resolves to this package's callback that takes a Volley
 * error.
 */
package ph.raltafen.raltaFen.Models.Listeners;

public interface OnBackInterface { void onBackPressed(ResultInterface resultCallback); }
