/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package legacy;

public interface LegacyContract {
}
