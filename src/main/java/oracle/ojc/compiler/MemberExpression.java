package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class MemberExpression extends Expression {
    Expression thisArgument;
    ClassSymbol qualification;
    boolean useAccessor;
    MemberExpression(byte kind, int pos, Expression thisArgument) {
        super(kind, pos);
        this.thisArgument = thisArgument;
    }
    boolean resolveQualifiedName(Parser p, UnresolvedSymbol u) { throw new UnsupportedOperationException("gap"); }
    static ParameterizedClassSymbol getParameterizedSuperType(ClassSymbol c, RawClassSymbol g) { throw new UnsupportedOperationException("gap"); }
}
