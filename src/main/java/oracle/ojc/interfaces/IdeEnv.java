/*
 * Lets a host environment allow or refuse a write to a Storage.
 */
package oracle.ojc.interfaces;

public interface IdeEnv {
    boolean authorizeWriting(Storage s, String cls, Object o, int a, int b);
}
