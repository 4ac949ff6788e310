package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class Label {

}
