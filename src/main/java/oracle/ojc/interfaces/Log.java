/*
 * Sink for plain text and for errors and warnings tied to a storage position.
 */
package oracle.ojc.interfaces;

public interface Log {
    void print(String s);
    void println(String s);
    void printError(Storage s, int pos, oracle.ojc.compiler.Message m);
    void printWarning(Storage s, int pos, oracle.ojc.compiler.Message m);
    void redirect(String fileName);
}
