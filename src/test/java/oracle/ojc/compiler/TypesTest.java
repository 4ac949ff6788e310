/*
 * Resolves JDK types, found under `BOOT`, into the compiler's symbols and checks the type rules on
 * them. Each test starts from fresh global identifier and symbol tables and a new `Parser` whose
 * only boot class path is that directory. `type` turns a dotted string such as
 * "java.util.List<java.lang.String>" into an unresolved class symbol and resolves it through the
 * parser. The tests then check assignment, casts, return substitutability, matching against type
 * parameters, numeric promotion and error reporting. The last test uses the full compiler on
 * source files instead.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.DirectoryStorage;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Conversion, promotion and substitution rules, on JDK classes found through the program's lookup. */
public class TypesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Parser p;

    @Before
    public void setUp() {
        // These static tables are set up again before each test, ahead of building the `Options`
        // and the `Parser`.
        Identifier.initializeIdentifiers(150);
        Symbol.initializeSymbols();
        Options o = new Options(new SystemLog());
        o.bootClasspath = new Storage[] {new DirectoryStorage(new File(TestSupport.BOOT))};
        p = new Parser(o);
        // Names resolve as they would from a file with no package declaration.
        p.currentPackageScope = p.unnamedPackageScope;
    }

    /** "java.util.List<java.lang.String>": a qualified name with class type arguments. */
    private ReferenceTypeSymbol type(String name) {
        // Casts the result to `ReferenceTypeSymbol`, so primitives must be built from `TypeSymbol`
        // constants instead.
        return (ReferenceTypeSymbol) unresolved(name).resolveType(p, 1, false, true, false);
    }

    private UnresolvedClassSymbol unresolved(String name) {
        // For example, in "java.util.List<java.lang.String>" `lt` is 14: the simple name is
        // `List`, the qualifiers are `java` and `util`, and "java.lang.String" is parsed again as
        // the single argument.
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
            // Assumes `>` is the last character, and splits arguments on every comma. So an
            // argument must not have type arguments of its own, since their commas would split it.
            for (String arg : name.substring(lt + 1, name.length() - 1).split(",")) {
                // Each argument is wrapped as a type variable and appended in order to the list
                // that starts at `u.typeVariableList`.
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

    private ReferenceTypeSymbol array(TypeSymbol t) {
        return (ReferenceTypeSymbol) ArraySymbol.getArrayType(t, 1);
    }

    private boolean assignable(String from, String to) {
        return type(from).isAssignmentCompatible(p, type(to));
    }

    private boolean castable(String from, String to) {
        return type(from).isCastCompatible(p, type(to));
    }

    /** The first method of that name in the class, its type parameters resolved. */
    private MethodSymbol method(String cls, String name) {
        // The method must have at least one type parameter; only the first one in the list is
        // resolved.
        ClassScope scope = ((ClassSymbol) type(cls)).getClassScope();
        MethodSymbol m = (MethodSymbol) scope.lookupSpecificSymbolInScope(Identifier.getIdentifier(name), 8, false);
        m.typeParameterList.typeParameter.resolveType(p, 0, false, true, false);
        return m;
    }

    @Test
    public void substitutesTypeArgumentsIntoSupertypes() {
        ParameterizedClassSymbol list = (ParameterizedClassSymbol) type("java.util.ArrayList<java.lang.String>");
        // The same parameterization resolves to the identical symbol.
        assertSame(list, type("java.util.ArrayList<java.lang.String>"));
        assertEquals("java.util.AbstractList<java.lang.String>", list.getSuperClassSymbol().toString());
        assertEquals("java.util.List<java.lang.String>", list.getImplementationList().interfaceSymbol.toString());
        assertEquals("java.util.AbstractList", ((ClassSymbol) type("java.util.ArrayList")).getSuperClassSymbol().toString());
        assertEquals("Ljava/util/ArrayList<Ljava/lang/String;>;", new String(list.getGenericSignature()));
        assertEquals("java.util.Map.Entry<java.lang.String, java.lang.Integer>",
                     type("java.util.Map.Entry<java.lang.String, java.lang.Integer>").toString());
        MethodSymbol singletonList = method("java.util.Collections", "singletonList");
        TypeVariableSymbol string = new TypeVariableSymbol(0, TypeVariableSymbol.TVK_VARIABLE, type("java.lang.String"));
        // `singletonList` returns a `List` of its type parameter; putting `String` in for that
        // parameter yields the same `List<String>` symbol.
        assertSame(type("java.util.List<java.lang.String>"),
                   singletonList.resultType.applyTypeVariable(singletonList.typeParameterList.typeParameter, string));
        // Replacing the type parameter with no argument turns it into a wildcard,
        // "java.util.List<?>".
        assertEquals("java.util.List<?>", singletonList.resultType.replaceTypeParameters(null, singletonList.typeParameterList, null, null).toString());
    }

    @Test
    public void assignmentFollowsSubtypingOfClassesArraysAndTypeArguments() {
        assertTrue(assignable("java.util.ArrayList<java.lang.String>", "java.util.List<java.lang.String>"));
        assertFalse(assignable("java.util.ArrayList<java.lang.String>", "java.util.List<java.lang.Integer>"));
        // A raw `ArrayList` is accepted where `Collection<String>` is required.
        assertTrue(assignable("java.util.ArrayList", "java.util.Collection<java.lang.String>"));
        assertTrue(assignable("java.lang.String", "java.lang.Comparable<java.lang.String>"));
        assertFalse(assignable("java.lang.Object", "java.lang.String"));
        assertFalse(assignable("java.lang.Integer", "java.lang.String"));
        ReferenceTypeSymbol strings = array(type("java.lang.String")), objects = array(type("java.lang.Object"));
        ReferenceTypeSymbol ints = array(TypeSymbol.intSymbol);
        assertTrue(strings.isAssignmentCompatible(p, objects));
        assertFalse(objects.isAssignmentCompatible(p, strings));
        // Every array type, `int[]` included, converts to `Serializable`, but `int[]` does not
        // convert to `Object[]`.
        assertTrue(ints.isAssignmentCompatible(p, type("java.io.Serializable")));
        assertFalse(ints.isAssignmentCompatible(p, objects));
        assertTrue(ReferenceTypeSymbol.nullTypeSymbol.isAssignmentCompatible(p, strings));
        // The null type converts to any reference type, but nothing converts to the null type.
        assertFalse(strings.isAssignmentCompatible(p, ReferenceTypeSymbol.nullTypeSymbol));
        // a method returning the argument's type may override one returning the receiver's
        assertTrue(type("java.lang.Object").isReturnSubstitutable(p, type("java.lang.String")));
        assertFalse(type("java.lang.String").isReturnSubstitutable(p, type("java.lang.Object")));
        // A raw `ArrayList` return may stand in for `List<String>`.
        assertTrue(type("java.util.List<java.lang.String>").isReturnSubstitutable(p, type("java.util.ArrayList")));
    }

    @Test
    public void castNeedsRelatedTypes() {
        assertTrue(castable("java.lang.Object", "java.lang.String"));
        assertFalse(castable("java.lang.Integer", "java.lang.String"));
        // `ArrayList` is not final, so a subclass could implement `Runnable` and the cast is
        // allowed. `String` is final and does not implement it, so that cast is rejected.
        assertTrue(castable("java.lang.Runnable", "java.util.ArrayList"));
        assertFalse(castable("java.lang.Runnable", "java.lang.String"));
        assertTrue(castable("java.util.List<java.lang.String>", "java.util.ArrayList<java.lang.String>"));
        ReferenceTypeSymbol objects = array(type("java.lang.Object"));
        assertTrue(objects.isCastCompatible(p, array(type("java.lang.String"))));
        // An `Object[]` can never hold an `int[]`'s elements, so the cast is rejected.
        assertFalse(objects.isCastCompatible(p, array(TypeSymbol.intSymbol)));
    }

    @Test
    public void classEqualsATypeParameterWhoseBoundsItMeets() {
        TypeParameterSymbol sortT = method("java.util.Collections", "sort").typeParameterList.typeParameter;
        // `Collections.sort`'s type parameter is bounded by `Comparable` of itself or a supertype;
        // `String` meets that bound and `Object` does not.
        assertTrue(type("java.lang.String").equalTo(sortT));
        assertFalse(type("java.lang.Object").equalTo(sortT));
        TypeParameterSymbol enumE = ((ClassSymbol) type("java.lang.Enum")).getClassSymbol().cd.getTypeParameterList().typeParameter;
        // `Enum`'s parameter `E` is bounded by `Enum<E>`: `TimeUnit` is an enum type and meets it,
        // `String` does not.
        assertTrue(type("java.util.concurrent.TimeUnit").equalTo(enumE));
        assertFalse(type("java.lang.String").equalTo(enumE));
        assertTrue(enumE.bound.equalTo(method("java.util.EnumSet", "noneOf").typeParameterList.typeParameter.bound));
    }

    @Test
    public void numericPromotionWidensToTheCommonType() {
        // `byte` with `char` widens to `int`, `Integer` unboxes and widens with `long` to `long`,
        // and `long` with `float` gives `float`. A `boolean` operand makes the result erroneous.
        assertSame(TypeSymbol.intSymbol, TypeSymbol.binaryNumericPromotion(p, TypeSymbol.byteSymbol, TypeSymbol.charSymbol));
        assertSame(TypeSymbol.longSymbol, TypeSymbol.binaryNumericPromotion(p, type("java.lang.Integer"), TypeSymbol.longSymbol));
        assertSame(TypeSymbol.floatSymbol, TypeSymbol.binaryNumericPromotion(p, TypeSymbol.longSymbol, TypeSymbol.floatSymbol));
        assertTrue(TypeSymbol.binaryNumericPromotion(p, TypeSymbol.intSymbol, TypeSymbol.booleanSymbol).isErroneous());
        assertSame(TypeSymbol.intSymbol, TypeSymbol.unaryNumericPromotion(p, type("java.lang.Character")));
        assertTrue(TypeSymbol.unaryNumericPromotion(p, type("java.lang.Boolean")).isErroneous());
        p.options.sourceJDKVersion = 140;
        // With `sourceJDKVersion` set to 140, the boxed `Character` is no longer promoted, unlike
        // two lines above.
        assertTrue(TypeSymbol.unaryNumericPromotion(p, type("java.lang.Character")).isErroneous());
        // `char` counts as wider than or as wide as `short`, `byte` is not wider than `char`, and
        // `float` is wider than `long`.
        assertTrue(TypeSymbol.isWiderOrSame(TypeSymbol.charSymbol.typeKind, TypeSymbol.shortSymbol.typeKind));
        assertFalse(TypeSymbol.isWider(TypeSymbol.byteSymbol.typeKind, TypeSymbol.charSymbol.typeKind));
        assertTrue(TypeSymbol.isWider(TypeSymbol.floatSymbol.typeKind, TypeSymbol.longSymbol.typeKind));
    }

    @Test
    public void reportsMissingClassesAndArgumentsOutOfBounds() {
        assertTrue(type("java.util.Nothing").isErroneous());
        assertTrue(p.errorFound);
        // `errorFound` stays set once an error is reported, so it is cleared before the next case.
        p.errorFound = false;
        // Raw `Enum` meets `Enum`'s own bound, but `String` does not.
        type("java.lang.Enum<java.lang.Enum>");
        assertFalse(p.errorFound);
        type("java.lang.Enum<java.lang.String>");
        assertTrue(p.errorFound);
    }

    @Test
    public void namesInSourcesFollowScopesAndImports() throws Exception {
        File dir = tmp.newFolder();
        // In `G`, the single-type import of `java.text.Annotation` takes precedence over the
        // on-demand `java.lang.annotation.*`. `Bidi` and `Target` come from one on-demand import
        // each, and `K` and `V` come from the class's type parameters.
        File source = TestSupport.write(dir, "G.java", "import java.util.*;\nimport java.text.*;\n"
            + "import java.lang.annotation.*;\nimport java.text.Annotation;\n"
            + "class G<K, V> extends HashMap<K, V> {\n    V v(K k) { V v = get(k); return v; }\n"
            + "    Annotation a;\n    Bidi b;\n    Target t;\n    List<? extends V> l;\n}\n"
            + "class H<T> { void m(Object o) { T t = (T) o; } }\n");
        TestSupport.Result r = TestSupport.compile("-d", dir.getPath(), source.getPath());
        assertEquals(r.toString(), 0, r.code);
        // `I` imports both packages on demand without a single-type import, so `Annotation` is
        // ambiguous. `java.util` is not imported, so `List` and `ArrayList` are not found.
        File other = TestSupport.write(dir, "I.java", "import java.text.*;\nimport java.lang.annotation.*;\n"
            + "class I { Annotation a; List l; Object o = new ArrayList(); }\n");
        r = TestSupport.compile("-d", dir.getPath(), other.getPath());
        assertTrue(r.out, r.out.contains("I.java:3:11: Error: reference to Annotation is ambiguous"));
        assertTrue(r.out, r.out.contains("I.java:3:25: Error: cannot find List in class I"));
        assertTrue(r.out, r.out.contains("I.java:3:44: Error: cannot find ArrayList in class I"));
    }
}
