package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class ReferenceTypeSymbol extends TypeSymbol {
    ReferenceTypeSymbol(int pos, Identifier id, byte typeKind, short access, Annotation annotation) {
        super(pos, id, typeKind, access, annotation);
    }
    static ReferenceTypeSymbol nullTypeSymbol;
    boolean isAssignmentCompatible(Parser p, ReferenceTypeSymbol t) { throw new UnsupportedOperationException("gap"); }
    boolean isCastCompatible(Parser p, ReferenceTypeSymbol t) { throw new UnsupportedOperationException("gap"); }
    boolean isReturnSubstitutable(Parser p, ReferenceTypeSymbol t) { throw new UnsupportedOperationException("gap"); }
}
