/*
 * Contract for components that need a single initialize call.
 */
package ph.raltafen.raltaFen.Models.Interfaces;

public interface ComponentInterface {
    void initialize();
}
