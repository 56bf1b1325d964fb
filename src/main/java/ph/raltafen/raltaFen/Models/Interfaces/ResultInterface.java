/*
 * Completion callback receiving result data and an Exception.
 */
package ph.raltafen.raltaFen.Models.Interfaces;

public interface ResultInterface { void onComplete(Object data, Exception error); }
