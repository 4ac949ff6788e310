package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Library types, generics, static imports and packages of the run, in programs run verified. */
public class LibraryTypesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String run(File dir, String cls, String... args) throws Exception {
        File out = new File(dir, "out");
        out.mkdir();
        String[] all = new String[args.length + 2];
        all[0] = "-d";
        all[1] = out.getPath();
        System.arraycopy(args, 0, all, 2, args.length);
        TestSupport.Result compiled = TestSupport.compile(all);
        assertEquals(compiled.toString(), 0, compiled.code);
        TestSupport.Result result = TestSupport.java(out, cls);
        assertEquals(result.toString(), 0, result.code);
        return result.out.replace("\r", "");
    }

    /**
     * Default interface methods called but not demanded, a single static import over one on
     * demand, methods of two classes imported on demand or singly that overloading tells apart, F-bounded parameters (also of library methods), inferred arguments before boxing,
     * boxing to Number and Object, parameters of supertypes two levels up in a method table,
     * members of a member class of a generic class, a bounded type parameter result cast, and an
     * array argument for a bounded parameter.
     */
    @Test
    public void genericsOfTheLibrary() throws Exception {
        File dir = folder.newFolder();
        File src = TestSupport.write(dir, "Lib.java", "import java.util.*;\n"
            + "import static java.lang.Math.max;\n"
            + "import static java.lang.Integer.*;\n"
            + "import static java.util.concurrent.atomic.AtomicReferenceFieldUpdater.newUpdater;\n"
            + "import static java.util.concurrent.atomic.AtomicIntegerFieldUpdater.newUpdater;\n"
            + "import static java.util.Collections.*;\n"
            + "public class Lib<T extends Comparable<T>> implements Iterator<T> {\n"
            + "    volatile T best;\n    volatile int hits;\n"
            + "    public boolean hasNext() { return false; }\n"
            + "    public T next() { return best; }\n"
            + "    void offer(T t) { if (best == null) best = t; else if (t.compareTo(best) > 0) best = t; }\n"
            + "    static <X extends Comparable<? super X>> X most(X a, X b) { if (a.compareTo(b) >= 0) return a; return b; }\n"
            + "    static <X extends Comparable<? super X>> X top(List<X> l) { sort(l); return l.get(l.size() - 1); }\n"
            + "    static <C extends Cloneable> C same(C c) { return c; }\n"
            + "    class Node { T key; }\n"
            + "    Node node(T k) { Node n = new Node(); n.key = k; return n; }\n"
            + "    static class Pairs<V> extends AbstractMap<Boolean, V> implements Map<Boolean, V> {\n"
            + "        public Set<Map.Entry<Boolean, V>> entrySet() { return new HashSet<Map.Entry<Boolean, V>>(); }\n"
            + "    }\n"
            + "    public static void main(String[] a) {\n"
            + "        List<String> l = new ArrayList<String>(Arrays.asList(\"b\", \"c\", \"a\"));\n"
            + "        Iterator<String> it = l.iterator();\n"
            + "        it.next();\n"
            + "        it.remove();\n"
            + "        Lib<String> b = new Lib<String>();\n"
            + "        b.offer(\"x\");\n"
            + "        b.offer(\"z\");\n"
            + "        b.offer(\"y\");\n"
            + "        Number n = 3;\n"
            + "        Object o = 'c';\n"
            + "        Lib<String>.Node nd = b.node(\"k\");\n"
            + "        String k = nd.key + b.node(\"j\").key;\n"
            + "        System.out.println(l + \" \" + max(1, 2) + emptyList() + b.best + n + o + k);\n"
            + "        System.out.println(most(3, 2) + Collections.max(l) + top(l) + new Pairs<String>().size());\n"
            + "        sort(l, new Comparator<String>() { public int compare(String x, String y) { return y.compareTo(x); } });\n"
            + "        System.out.println(l + \" \" + new Lib<Integer>().hasNext() + same(new int[] { 4 }).length + min(l) + min(4, 5) + parseInt(\"6\")\n"
            + "            + newUpdater(Lib.class, \"hits\").incrementAndGet(b) + newUpdater(Lib.class, Comparable.class, \"best\").get(b));\n"
            + "    }\n"
            + "}\n");
        assertEquals("[c, a] 2[]z3ckj\n3cc0\n[c, a] false1a461z\n", run(dir, "Lib", src.getPath()));
    }

    /**
     * A package whose classes are compiled in this run but lie on no path is a qualifier; a
     * truncated class file is taken as absent, so the class comes from its source.
     */
    @Test
    public void packagesOfTheRunAndTruncatedClassFiles() throws Exception {
        File dir = folder.newFolder();
        File base = TestSupport.write(dir, "pa/Base.java", "package pa;\npublic class Base { public static int y = 3; }\n");
        File sub = TestSupport.write(dir, "pb/Sub.java", "package pb;\npublic class Sub {\n"
            + "    public static void main(String[] a) { System.out.println(pa.Base.y + pa.q.C.Z); }\n}\n");
        File c = TestSupport.write(dir, "pa/q/C.java", "package pa.q;\npublic class C { public static final int Z = 4; }\n");
        assertEquals("7\n", run(dir, "pb.Sub", base.getPath(), sub.getPath(), c.getPath()));

        byte[] whole = Files.readAllBytes(new File(dir, "out/pa/q/C.class").toPath());
        File cut = new File(dir, "lib/pa/q/C.class");
        cut.getParentFile().mkdirs();
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 2));
        assertEquals("7\n", run(dir, "pb.Sub", "-classpath", new File(dir, "lib").getPath(), "-sourcepath", dir.getPath(),
                                 base.getPath(), sub.getPath()));
    }
}
