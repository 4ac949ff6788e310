/*
 * Compiles small sources through TestSupport and compares the exact error lines and exit code, or
 * drives Parser directly and inspects the class symbols, member lists and statement and expression
 * trees it builds. The errors helper turns compiler output into position-and-message lines
 * relative to T.java. The direct test sets up the Identifier and Symbol tables, then Options and
 * its boot class path, and only then creates the Parser, adds a file and calls readSources. The
 * private helpers walk the singly linked lists that the symbols keep, following nextInClass for
 * members and next for statements, and print recursive expression shapes.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.ojc.storage.FileStorage;

/** The grammar, its symbols and trees, syntax errors and the compile driver. */
public class ParserTest {

    /**
     * JUnit creates a fresh TemporaryFolder for each test and deletes it afterwards, so files
     * written by one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The error lines of a compile of T.java holding source, with the exit code given. */
    private String errors(int code, String source, String... options) throws Exception {
        // Each call gets its own folder, so two errors calls in one test never share a T.java or
        // its output.
        File dir = tmp.newFolder();
        TestSupport.Result r = TestSupport.compile(dir, TestSupport.write(dir, "T.java", source), options);
        // The whole result is the failure message, so a wrong exit code shows the full compiler
        // output.
        assertEquals(r.toString(), code, r.code);
        StringBuilder sb = new StringBuilder();
        // Only lines that mention T.java are kept, and each is cut just after the 7 characters of
        // "T.java:". For example ".../T.java:3:14: Error: ';' expected" becomes "3:14: Error: ';'
        // expected", which makes the expected strings independent of the temporary path.
        for (String line : r.out.split("\n"))
            if (line.contains("T.java:"))
                sb.append(line.substring(line.indexOf("T.java:") + 7)).append('\n');
        return sb.toString();
    }

    @Test
    public void syntaxErrorIsPrintedAtItsPositionWithExitCode1() throws Exception {
        File src = TestSupport.write(tmp.newFolder(), "T.java", "class T {\n  void m() {\n    int x = 1\n  }\n}\n");
        // This goes through TestSupport.main instead of compile, with -d set to the source's own
        // folder.
        TestSupport.Result r = TestSupport.main("-d", src.getParent(), src.getPath());
        assertEquals(r.toString(), 1, r.code);
        assertTrue(r.out, r.out.contains("T.java:3:14: Error: ';' expected"));
    }

    @Test
    public void everySyntaxErrorOfAFileIsReported() throws Exception {
        assertEquals("2:18: Error: illegal start of expression\n"
                     + "3:7: Error: <identifier> expected\n"
                     + "4:18: Error: ')' expected\n"
                     + "6:1: Error: class, interface or enum expected\n",
                     errors(1, "class T {\n  void a() { x = ; }\n  int ;\n  void b() { b(1 2); }\n}\nnot java;\n"));
        // Counting columns, "class T { " takes 1 to 10, "void m() { " 11 to 21, and the for header
        // and "{ int " run to column 55. The '=' at column 56 stands where the variable's name is
        // missing.
        assertEquals("1:56: Error: <identifier> expected\n", errors(1, "class T { void m() { for (int i = 0; i < 3; i++) { int = 1; } } }"));
    }

    @Test
    public void declarationAndStatementRules() throws Exception {
        // Each source line from 2 to 15 breaks exactly one declaration or statement rule, giving
        // one error each. 2147483648 is rejected as a plain literal, while everyConstructIsRead
        // accepts -2147483648.
        assertEquals("2:10: Error: repeated modifier static\n"
                     + "3:3: Error: illegal combination of modifiers: public and private\n"
                     + "4:3: Error: illegal combination of modifiers: abstract and final\n"
                     + "5:3: Error: modifier transient not allowed here\n"
                     + "6:8: Error: missing method body, or declare abstract\n"
                     + "7:21: Error: abstract, native and interface methods cannot have a body\n"
                     + "8:3: Error: invalid method declaration; return type required\n"
                     + "9:14: Error: not a statement\n"
                     + "10:14: Error: 'else' without 'if'\n"
                     + "11:14: Error: try without catch or finally\n"
                     + "12:23: Error: x is already defined\n"
                     + "13:23: Error: array dimension missing\n"
                     + "14:11: Error: integer number too large: 2147483648\n"
                     + "15:15: Error: illegal initializer for int\n",
                     errors(1, "abstract class T {\n  static static int a;\n  public private int b;\n"
                            + "  abstract final void c();\n  transient void d() { }\n  void e();\n"
                            + "  abstract void f() { }\n  g() { }\n  void h() { h; }\n  void i() { else; }\n"
                            + "  void j() { try { } }\n  void k(int x) { int x; }\n  void l() { new int[]; }\n"
                            + "  int m = 2147483648;\n  int n[] = { {1} };\n}\n"));
    }

    @Test
    public void java5ConstructsNeedSource15() throws Exception {
        assertEquals("1:8: Error: static imports are not supported in -source 1.4\n"
                     + "2:8: Error: generics are not supported in -source 1.4\n"
                     + "3:1: Error: annotations are not supported in -source 1.4\n"
                     + "4:1: Error: class, interface or enum expected\n"
                     + "5:24: Error: variable-arity methods are not supported in -source 1.4\n"
                     + "5:38: Error: enhanced for loops are not supported in -source 1.4\n",
                     errors(1, "import static java.lang.Math.max;\nclass T<X> { }\n@Deprecated class U { }\n"
                            + "enum V { A }\nclass W { void m(String... a) { for (String s : a); } }\n",
                            "-source", "1.4"));
    }

    /** The classes, members and trees read from a source using every construct. */
    @Test
    public void everyConstructIsRead() throws Exception {
        // The source sits under p/ to match its package p, and is meant to contain no errors.
        File dir = tmp.newFolder();
        File src = TestSupport.write(dir, "p/A.java", "package p;\n"
            + "import java.util.*;\nimport java.io.Serializable;\nimport static java.lang.Math.max;\nimport static java.lang.Math.*;\n"
            + "/** @deprecated */\n"
            + "public abstract class A<T extends Number & Comparable<T>, U> extends ArrayList<T> implements Serializable, Iterable<T> {\n"
            + "  static final long serialVersionUID = 1L;\n  protected transient volatile int x = 1, y[] = {1, 2};\n"
            + "  static { x(); }\n  { x++; }\n"
            + "  A() { this(0); }\n  A(int a) { super(); x = a; }\n"
            + "  class In<V> { In(int i) { } }\n  static class Nested extends A<Integer, String>.In<Long> { Nested(A<Integer, String> a) { a.super(1); } }\n"
            + "  abstract <R> R f(R r, int... rest) throws Exception, java.io.IOException;\n"
            + "  public static synchronized strictfp native void g();\n"
            + "  final int m(final int n, List<? extends T> l, Map<? super String, ?> q) {\n"
            + "    int i = 0, j[] = new int[3][], k = -2147483648;\n"
            + "    class Loc { int v() { return n; } }\n"
            + "    if (i > 0 && !(n == 1) || i >> 2 >>> 1 << 3 != 4) i += 2 * 3 - 1; else { i -= 1; }\n"
            + "    while (i < 10) i++;\n    do --i; while (i % 2 != 0);\n"
            + "    for (int a = 0, b = 1; a < b; a++, b--) continue;\n    for (T t : l) break;\n"
            + "    L: switch (i) { case 1: break L; default: i = i > 0 ? i : -i; }\n"
            + "    try { throw new RuntimeException(\"x\"); } catch (RuntimeException e) { } catch (Error e) { } finally { i |= 1; }\n"
            + "    synchronized (this) { assert i > 0 : \"i\"; }\n"
            + "    ;\n    Object o = new Object() { int h = n; };\n"
            + "    Class<?> c = int[].class; c = A.class; c = String[][].class;\n"
            + "    List<List<String>> ll = (List<List<String>>) o;\n"
            + "    i = (int) 2L + ~i ^ i & 7 | (byte) +i;\n"
            + "    boolean z = o instanceof String;\n"
            + "    String s = A.this.toString() + super.toString() + this.<String>f(\"a\") + Collections.<String>emptyList();\n"
            + "    new A<Integer, String>() { }.new In<T>(max(1, 2));\n"
            + "    return l.size() + y.length + j[0];\n  }\n}\n"
            + "enum E implements Runnable { P, Q(2) { public void run() { } };\n  E() { this(0); }\n  E(int v) { }\n  public void run() { } }\n"
            + "@interface Ann { int value() default 1; String[] names() default {\"a\", \"b\"}; }\n"
            + "interface I<K> extends Comparable<K> { int C = 2; void z(K k); }\n");
        // The identifier and symbol tables are set up before the class path and the Parser are
        // made, in the same order that ReaderTest.parser uses.
        Options o = new Options(new SystemLog());
        Identifier.initializeIdentifiers(o.targetJDKVersion);
        Symbol.initializeSymbols();
        // Only a boot class path is given, so library classes come from TestSupport.BOOT.
        o.bootClasspath = o.makeClassPath(TestSupport.BOOT, "", false, false);
        Parser parser = new Parser(o);
        parser.addSourceFile(new FileStorage(src));
        parser.readSources();
        SourceFile file = (SourceFile) parser.sourceFileList.get(0);
        // Parse problems collect in the file's messageList; printing it as the assertion message
        // shows any that appear.
        assertEquals(file.messageList.toString(), 0, file.messageList.size());
        StringBuilder names = new StringBuilder();
        for (Object c : parser.classSymbolList)
            names.append(new String(((RawClassSymbol) c).getInternalName())).append(' ');
        // Member classes In and Nested follow A, then the local class (A$1Loc) and the two
        // anonymous classes of m. They are followed by E, the body of constant Q (E$1), Ann and I.
        assertEquals("p/A p/A$In p/A$Nested p/A$1Loc p/A$1 p/A$2 p/E p/E$1 p/Ann p/I ", names.toString());

        RawClassSymbol a = (RawClassSymbol) parser.classSymbolList.get(0);
        // 0x401 is the JVM's ACC_PUBLIC | ACC_ABSTRACT, and the @deprecated javadoc tag alone
        // marks the class deprecated.
        assertEquals(0x401, a.access);
        assertTrue(a.isDeprecated());
        assertEquals("ArrayList<T>", a.superClass.toString());
        assertEquals("Serializable", a.getImplementationList().interfaceSymbol.toString());
        assertEquals("Iterable<T>", a.getImplementationList().next.interfaceSymbol.toString());
        // T carries its class bound Number and its interface bound Comparable<T>; U is the second
        // entry of the type parameter list.
        TypeParameterSymbol t = a.cd.getTypeParameterList().typeParameter;
        assertEquals("T Number Comparable<T> U", t.identifier + " " + t.bound + " " + t.interfaceBounds.classSymbol + " "
                     + a.cd.getTypeParameterList().next.typeParameter.identifier);
        // Fields come out in reverse declaration order, while methods keep source order, with the
        // static and instance initializer bodies first.
        assertEquals("y x serialVersionUID ", fields(a));
        assertEquals("<clinit> $init$ <init> <init> f g m ", methods(a));
        MethodSymbol f = find(a, "f"), g = find(a, "g"), m = find(a, "m");
        // 0x480 is ACC_VARARGS | ACC_ABSTRACT. 0x929 is public (0x1), static (0x8), synchronized
        // (0x20), native (0x100) and strictfp (0x800) added up. throwsList.next is the second
        // throws entry.
        assertEquals("480 2 java.io.IOException 929", Integer.toHexString(f.access) + " " + f.argCount + " "
                     + f.throwsList.next.throwsType + " " + Integer.toHexString(g.access));
        assertEquals("R", f.typeParameterList.typeParameter.identifier.toString());
        // The 23 entries cover each declarator of the first line separately (three entries), then
        // each statement of m's body in order. The nth indexes used below count from zero in this
        // list: 3 is Loc, 4 is the if and 18 is the assignment to i.
        assertEquals("1.1.1.2.4.9.10.11.11.8.17.18.0.1.1.1.1.1.1.1.1.1.14.", kinds(m.cmd.statementList));
        // A declarator with an initializer becomes an assignment expression statement.
        assertEquals("AssignmentExpression(MethodVariableExpression IntConstantExpression)", tree(((ExpressionStatement) m.cmd.statementList.first).expr));
        Statement ifs = nth(m.cmd.statementList, 4);
        // || is the root over the && pair, ! wraps the parenthesized comparison, and the shifts
        // nest left-associatively: ((i >> 2) >>> 1) << 3 is compared with 4.
        assertEquals("LogicalExpression(LogicalExpression(ComparisonExpression(FieldExpression IntConstantExpression) "
                     + "UnaryOperatorExpression(ComparisonExpression(FieldExpression IntConstantExpression))) "
                     + "ComparisonExpression(ShiftExpression(ShiftExpression(ShiftExpression(FieldExpression IntConstantExpression) "
                     + "IntConstantExpression) IntConstantExpression) IntConstantExpression))", tree(((IfStatement) ifs).condition));
        // The tree shows casts binding tighter than +, and precedence rising from | through ^ and
        // & to +: (((int)2L + ~i) ^ (i & 7)) | (byte)+i.
        assertEquals("AssignmentExpression(FieldExpression BitExpression(BitExpression(ArithmeticExpression(CastExpression("
                     + "LongConstantExpression) UnaryOperatorExpression(FieldExpression)) BitExpression(FieldExpression IntConstantExpression)) "
                     + "CastExpression(UnaryOperatorExpression(FieldExpression))))", tree(((ExpressionStatement) nth(m.cmd.statementList, 18)).expr));
        assertEquals("Loc", ((LocalClassStatement) nth(m.cmd.statementList, 3)).classSymbol.identifier.toString());

        // Indexes 2 and 3 follow the class order checked above.
        RawClassSymbol nested = (RawClassSymbol) parser.classSymbolList.get(2), loc = (RawClassSymbol) parser.classSymbolList.get(3);
        assertEquals("A<Integer, String>.In<Long>", nested.superClass.toString());
        ExpressionStatement outerSuper = (ExpressionStatement) find(nested, "<init>").cmd.statementList.first;
        // a.super(1) keeps the qualifying expression a as the outer instance of the super call.
        assertTrue(((SuperExpression) ((InvokeExpression) outerSuper.expr).thisArgument).outerClassExpr != null);
        // Loc, declared in instance method m, reads parameter n and so gets a val$n field as well
        // as this$0. In has only this$0.
        assertEquals("val$n this$0 ", fields(loc));
        assertEquals("this$0 ", fields((RawClassSymbol) parser.classSymbolList.get(1)));

        RawClassSymbol e = (RawClassSymbol) parser.classSymbolList.get(6), q = (RawClassSymbol) parser.classSymbolList.get(7);
        // fields(e) ends with a space and is followed by " ", which gives the double space before
        // "values".
        assertEquals("java.lang.Enum<E> $VALUES Q P  values valueOf <init> <init> run ", e.superClass + " " + fields(e) + " " + methods(e));
        assertEquals("1 0 20", find(e, "valueOf").argCount + " " + find(e, "values").argCount + " " + Integer.toHexString(find(e, "values").flags));
        // Q's class body extends p.E, and its constructor has three arguments.
        assertEquals("p.E 3", q.superClass + " " + ((AnonymousClassSymbol) q).constructorSymbol.argCount);
        MethodSymbol names2 = find((RawClassSymbol) parser.classSymbolList.get(8), "names");
        assertTrue((names2.flags & MethodSymbol.MSF_DEFAULTVALUE) != 0 && ((Annotation) names2.annotation).defaultValue);
        // 0x19 is ACC_PUBLIC | ACC_STATIC | ACC_FINAL, given to the interface constant C that has
        // no modifiers.
        assertEquals(0x19, ((RawClassSymbol) parser.classSymbolList.get(9)).cd.fieldList.access);
        // The single static import records max; the on-demand import of Math.* records a null
        // identifier.
        assertEquals("max null", file.usil.identifier + " " + file.usil.next.identifier);
    }

    /** A class found only on the source path restarts the compile; imports name library classes. */
    @Test
    public void sourcePathClassesAndImports() throws Exception {
        File dir = tmp.newFolder();
        TestSupport.write(dir, "q/B.java", "package q;\npublic class B { public static String hi() { return \"hi\"; } }\n");
        File a = TestSupport.write(dir, "A.java", "import java.util.*;\nimport java.io.Serializable;\nimport static java.lang.Math.max;\nimport q.B;\n"
            + "public class A implements Serializable {\n  public static void main(String[] args) {\n"
            + "    List l = new ArrayList();\n    l.add(B.hi());\n    System.out.println(l.get(0) + \" \" + max(2, 3));\n  }\n}\n");
        // q.B is given only as source on -sourcepath, yet the compile succeeds and running A
        // prints B.hi() and max(2, 3).
        TestSupport.Result r = TestSupport.compile("-sourcepath", dir.getPath(), "-d", dir.getPath(), a.getPath());
        assertEquals(r.toString(), 0, r.code);
        assertEquals("hi 3\n", TestSupport.java(dir, "A").out);
        assertTrue(errors(1, "import nosuch.Thing;\nclass A { }\n").startsWith("1:1: Error: cannot find Thing"));
    }

    /**
     * Returns the first method in the class's list with that name, or null if none has it.
     */
    private static MethodSymbol find(RawClassSymbol c, String name) {
        for (MethodSymbol m = c.cd.methodList; m != null; m = m.nextInClass)
            if (m.identifier.toString().equals(name))
                return m;
        return null;
    }

    /**
     * Each name is followed by a space, so the expected strings end in one.
     */
    private static String fields(RawClassSymbol c) {
        StringBuilder sb = new StringBuilder();
        for (FieldSymbol f = c.cd.fieldList; f != null; f = f.nextInClass)
            sb.append(f.identifier).append(' ');
        return sb.toString();
    }

    private static String methods(RawClassSymbol c) {
        StringBuilder sb = new StringBuilder();
        for (MethodSymbol m = c.cd.methodList; m != null; m = m.nextInClass)
            sb.append(m.identifier).append(' ');
        return sb.toString();
    }

    /**
     * n counts from zero and has to be less than the list length, because the loop follows next
     * without checking for null.
     */
    private static Statement nth(StatementList l, int n) {
        Statement s = l.first;
        while (n-- > 0)
            s = s.next;
        return s;
    }

    /**
     * Blocks print as "B"; every other statement prints its numeric kind, and each entry ends with
     * '.'.
     */
    private static String kinds(StatementList l) {
        StringBuilder sb = new StringBuilder();
        for (Statement s = l.first; s != null; s = s.next)
            sb.append(s instanceof BlockStatement ? "B" : s.kind).append('.');
        return sb.toString();
    }

    /**
     * Only binary and unary expressions show their operands; any other node, such as a constant or
     * a variable, prints just its class name.
     */
    private static String tree(Expression e) {
        String n = e.getClass().getSimpleName();
        if (e instanceof BinaryExpression)
            return n + "(" + tree(((BinaryExpression) e).leftOperand) + " " + tree(((BinaryExpression) e).rightOperand) + ")";
        if (e instanceof UnaryExpression)
            return n + "(" + tree(((UnaryExpression) e).operand) + ")";
        return n;
    }
}
