/*
 * Unchecked exception that Parser catches to note a newly found source and redo the work it
 * interrupted.
 */
package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class NewSourceException extends RuntimeException {

}
