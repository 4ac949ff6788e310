package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ImportDescriptor {
    java.util.ArrayList importSymbolList;
    int pos;
}
