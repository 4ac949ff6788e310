package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.DirectoryStorage;
import org.junit.Before;
import org.junit.Test;

/** Conversion, promotion and substitution rules, on JDK classes found through the program's lookup. */
public class TypesTest {
    private Parser p;

    @Before
    public void setUp() {
        Identifier.initializeIdentifiers(150);
        Symbol.initializeSymbols();
        Options o = new Options(new SystemLog());
        o.bootClasspath = new Storage[] {new DirectoryStorage(new File(TestSupport.BOOT))};
        p = new Parser(o);
        p.currentPackageScope = p.unnamedPackageScope;
    }

    /** "java.util.List<java.lang.String>": a qualified name with class type arguments. */
    private ReferenceTypeSymbol type(String name) {
        return (ReferenceTypeSymbol) unresolved(name).resolveType(p, 1, false, true, false);
    }

    private UnresolvedClassSymbol unresolved(String name) {
        int lt = name.indexOf('<');
        String[] parts = (lt < 0 ? name : name.substring(0, lt)).split("\\.");
        UnresolvedClassSymbol u = new UnresolvedClassSymbol(1, Identifier.getIdentifier(parts[parts.length - 1]));
        u.scope = p.unnamedPackageScope;
        if (parts.length > 1) {
            Identifier[] q = new Identifier[parts.length - 1];
            for (int i = 0; i < q.length; i++)
                q[i] = Identifier.getIdentifier(parts[i]);
            u.qualifierList = q;
        }
        if (lt >= 0) {
            TypeVariableList last = null;
            for (String arg : name.substring(lt + 1, name.length() - 1).split(",")) {
                TypeVariableList l = new TypeVariableList(new TypeVariableSymbol(1, TypeVariableSymbol.TVK_VARIABLE, unresolved(arg.trim())));
                if (last == null)
                    u.typeVariableList = l;
                else
                    last.next = l;
                last = l;
            }
        }
        return u;
    }

    private boolean assignable(String from, String to) {
        return type(from).isAssignmentCompatible(p, type(to));
    }

    private boolean castable(String from, String to) {
        return type(from).isCastCompatible(p, type(to));
    }

    @Test
    public void substitutesTypeArgumentsIntoSupertypes() {
        ParameterizedClassSymbol list = (ParameterizedClassSymbol) type("java.util.ArrayList<java.lang.String>");
        assertSame(list, type("java.util.ArrayList<java.lang.String>"));
        assertEquals("java.util.AbstractList<java.lang.String>", list.getSuperClassSymbol().toString());
        assertEquals("java.util.List<java.lang.String>", list.getImplementationList().interfaceSymbol.toString());
        ClassSymbol raw = (ClassSymbol) type("java.util.ArrayList");
        assertEquals("java.util.AbstractList", raw.getSuperClassSymbol().toString());
        assertEquals("Ljava/util/ArrayList<Ljava/lang/String;>;", new String(list.getGenericSignature()));
        assertEquals("java.util.Map.Entry<java.lang.String, java.lang.Integer>",
                     type("java.util.Map.Entry<java.lang.String, java.lang.Integer>").toString());
    }

    @Test
    public void assignmentFollowsSubtypingOfClassesArraysAndTypeArguments() {
        assertTrue(assignable("java.util.ArrayList<java.lang.String>", "java.util.List<java.lang.String>"));
        assertFalse(assignable("java.util.ArrayList<java.lang.String>", "java.util.List<java.lang.Integer>"));
        assertTrue(assignable("java.util.ArrayList", "java.util.Collection<java.lang.String>"));
        assertTrue(assignable("java.lang.String", "java.lang.Comparable<java.lang.String>"));
        assertFalse(assignable("java.lang.Object", "java.lang.String"));
        assertFalse(assignable("java.lang.Integer", "java.lang.String"));
        ReferenceTypeSymbol strings = (ReferenceTypeSymbol) ArraySymbol.getArrayType(type("java.lang.String"), 1);
        ReferenceTypeSymbol objects = (ReferenceTypeSymbol) ArraySymbol.getArrayType(type("java.lang.Object"), 1);
        ReferenceTypeSymbol ints = (ReferenceTypeSymbol) ArraySymbol.getArrayType(TypeSymbol.intSymbol, 1);
        assertTrue(strings.isAssignmentCompatible(p, objects));
        assertFalse(objects.isAssignmentCompatible(p, strings));
        assertTrue(ints.isAssignmentCompatible(p, type("java.io.Serializable")));
        assertFalse(ints.isAssignmentCompatible(p, objects));
        assertTrue(ReferenceTypeSymbol.nullTypeSymbol.isAssignmentCompatible(p, strings));
        assertFalse(strings.isAssignmentCompatible(p, ReferenceTypeSymbol.nullTypeSymbol));
    }

    @Test
    public void castNeedsRelatedTypes() {
        assertTrue(castable("java.lang.Object", "java.lang.String"));
        assertFalse(castable("java.lang.Integer", "java.lang.String"));
        assertTrue(castable("java.lang.Runnable", "java.util.ArrayList"));
        assertFalse(castable("java.lang.Runnable", "java.lang.String"));
        assertTrue(castable("java.util.List<java.lang.String>", "java.util.ArrayList<java.lang.String>"));
        ReferenceTypeSymbol objects = (ReferenceTypeSymbol) ArraySymbol.getArrayType(type("java.lang.Object"), 1);
        assertTrue(objects.isCastCompatible(p, (ReferenceTypeSymbol) ArraySymbol.getArrayType(type("java.lang.String"), 1)));
        assertFalse(objects.isCastCompatible(p, (ReferenceTypeSymbol) ArraySymbol.getArrayType(TypeSymbol.intSymbol, 1)));
    }

    @Test
    public void numericPromotionWidensToTheCommonType() {
        assertSame(TypeSymbol.intSymbol, TypeSymbol.binaryNumericPromotion(p, TypeSymbol.byteSymbol, TypeSymbol.charSymbol));
        assertSame(TypeSymbol.longSymbol, TypeSymbol.binaryNumericPromotion(p, TypeSymbol.intSymbol, TypeSymbol.longSymbol));
        assertSame(TypeSymbol.floatSymbol, TypeSymbol.binaryNumericPromotion(p, TypeSymbol.longSymbol, TypeSymbol.floatSymbol));
        assertTrue(TypeSymbol.binaryNumericPromotion(p, TypeSymbol.intSymbol, TypeSymbol.booleanSymbol).isErroneous());
        assertSame(TypeSymbol.intSymbol, TypeSymbol.unaryNumericPromotion(p, TypeSymbol.shortSymbol));
        assertTrue(TypeSymbol.isWiderOrSame(TypeSymbol.charSymbol.typeKind, TypeSymbol.shortSymbol.typeKind));
        assertFalse(TypeSymbol.isWider(TypeSymbol.byteSymbol.typeKind, TypeSymbol.charSymbol.typeKind));
        assertTrue(TypeSymbol.isWider(TypeSymbol.floatSymbol.typeKind, TypeSymbol.longSymbol.typeKind));
    }

    @Test
    public void reportsMissingClassesAndArgumentsOutOfBounds() {
        assertTrue(type("java.util.Nothing").isErroneous());
        assertTrue(p.errorFound);
        p.errorFound = false;
        type("java.lang.Enum<java.lang.Enum>");
        assertFalse(p.errorFound);
        type("java.lang.Enum<java.lang.String>");
        assertTrue(p.errorFound);
    }
}
