/*
 * A message at a position, formatted from the template and arguments.
 */
package oracle.ojc.compiler;

class Error extends Message {
    Error(Object subject, Message template, int pos, String... args) {
        this.pos = pos;
        format(template, args);
    }
}
