/*
 * Checks and emits a super expression. It may be plain, qualified by a class through the inherited
 * outerClassSymbol, or given an outer instance expression. resolveAndCheck rejects static
 * contexts, validates a qualifier against the current class and its enclosing classes, and sets
 * the type to the superclass involved. generateByteCode then loads this, and either walks to the
 * qualifying class's instance or evaluates the outer expression.
 */
package oracle.ojc.compiler;

final class SuperExpression extends ThisExpression {

    Expression outerClassExpr;

    //-----------------------------------------------------------------

    SuperExpression(int pos, RawClassSymbol classSymbol, Expression outerClassExpr) {
        super(pos, classSymbol);
        this.outerClassExpr = outerClassExpr;
    }

    //-----------------------------------------------------------------

    Expression resolveAndCheck(Parser parser) {
        // Inside a static method or a static field initializer there is no instance, so super is
        // undefined.
        if ((parser.currentMethodSymbol != null && (parser.currentMethodSymbol.access & 8) != 0) ||
            (parser.currentFieldSymbol != null && (parser.currentFieldSymbol.access & 8) != 0)) {
            Error error = parser.error(Message.errorUndefinedThis, pos, false, "super");
            return new ErrorExpression(error);
        }

        if (outerClassSymbol != null) {
            // A class qualifier and an outer instance expression never occur together.
            assert outerClassExpr == null;

            TypeSymbol typeSymbol = outerClassSymbol.resolveType(parser, pos, true, true, false);
            // A qualifier that does not resolve to a type kind of 10 is reported as requiring an
            // object.
            if (typeSymbol.typeKind != 10) {
                Error error = parser.error(Message.errorObjectRequired, pos, typeSymbol.isErroneous(), typeSymbol.errorName());
                return new ErrorExpression(error);
            }
            // The qualifier is reduced to its raw class symbol, so the equalTo and isInnerClass
            // checks below compare like with like.
            outerClassSymbol = ((ClassSymbol) typeSymbol).getClassSymbol();
            
            // If current class is not an inner class and the qualifier is another class
            if (classSymbol.isNonStaticInnerClass() == false && !classSymbol.equalTo(outerClassSymbol)) {
                Error error = parser.error(Message.errorIllegalQualifierNotInner, pos, false, classSymbol.errorName());
                return new ErrorExpression(error);
            }
                
            // The qualifier names the current class itself
            else if (classSymbol.equalTo(outerClassSymbol)) {
                outerClassSymbol = null;
                setType(classSymbol.getSuperClassSymbol());
            } else {
                // If an inner class does not have 'outerClassSymbol' accessible through its
                // enclosing instances.
                if (classSymbol.isInnerClass((RawClassSymbol) outerClassSymbol) == false) {
                    Error error = parser.error(Message.errorIllegalQualifierNotInner, pos, false, outerClassSymbol.errorName());
                    return new ErrorExpression(error);
                }
                // A static class between here and the qualifying class has no enclosing instance.
                RawClassSymbol c = classSymbol;
                while (!c.equalTo(outerClassSymbol) && c.isInnerClass()) {
                    if ((c.access & 8) != 0) {
                        Error error = parser.error(Message.errorUndefinedThis, pos, false, "this");
                        return new ErrorExpression(error);
                    }
                    c = c.getOuterClass();
                }                
                // The type is the superclass of the qualifying class, not of the current one.
                setType(((RawClassSymbol) outerClassSymbol).getSuperClassSymbol());
            }
            
        } else {
            if (outerClassExpr != null) {
                outerClassExpr = outerClassExpr.resolveAndCheck(parser);
            }
            // A class with no superclass has nothing for super to refer to.
            if (classSymbol.getSuperClassSymbol() == null) {
                Error error = parser.error(Message.errorNoSuperclass, pos, false); 
                return new ErrorExpression(error);
            }
            setType(classSymbol.getSuperClassSymbol());
        }
        return this;
    }

    //-----------------------------------------------------------------

    void generateByteCode(ByteCodeGenerator generator) {
        // Inside a constructor, a qualified super does not load 'this' first.
        if (generator.parser.currentMethodSymbol.isConstructor() == false || outerClassSymbol == null) {
            // Slot 0 holds this. A qualified super inside a constructor skips this load.
            generator.loadLocalVariable(getType(), (short) 0);
        }
        if (outerClassSymbol != null) {
            // Starting from the current class, the code reaches the instance of the qualifying
            // class.
            generator.generateOuterClassFieldAccessor((RawClassSymbol)outerClassSymbol, this.classSymbol, true);
        } else if (outerClassExpr != null) {
            // The outer expression is evaluated after this, so both values end up on the stack.
            outerClassExpr.generateByteCode(generator);
        }
    }
}
