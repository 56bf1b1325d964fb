/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

public class AddressFormDataAdapter {

}
