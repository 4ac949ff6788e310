package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Generic programs run verified, an unchecked cast, and the errors of misused generics. */
public class GenericsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Methods of an interface reached through a plain sub-interface, with their bridges; a public
     * covariant clone over the protected one; bridges to an inherited implementation and in enums;
     * type parameters as inferred arguments (also two related ones); boxing to a supertype of the
     * wrapper; explicit type arguments; an unchecked cast to a type parameter and an unchecked
     * call through a raw type; supertypes of an inner class of a generic class; a parameter
     * bounded by another; a raw receiver's erased result; a conditional of two types whose least
     * common supertype is an interface.
     */
    @Test
    public void genericPrograms() throws Exception {
        File dir = folder.newFolder(), out = new File(dir, "out");
        TestSupport.write(dir, "T.java", "import java.util.*;\n"
            + "interface S extends Comparable<S> { }\n"
            + "abstract class B implements S { public int compareTo(S o) { return 0; } }\n"
            + "class C extends B { }\n"
            + "class D implements S, Cloneable { public int compareTo(S o) { return 1; } public D clone() { return this; } }\n"
            + "interface Cmp extends Comparator<String> { }\n"
            + "class Rev implements Cmp { public int compare(String a, String b) { return b.compareTo(a); } }\n"
            + "class A { public String get() { return \"a\"; } }\n"
            + "class G extends A implements Iterator<String> { public boolean hasNext() { return true; } public String next() { return get(); } public void remove() { } }\n"
            + "enum Op implements Comparator<Integer> { UP { public int compare(Integer a, Integer b) { return a - b; } } }\n"
            + "public class T<K extends Comparable<K>> {\n"
            + "    List<K> items = new ArrayList<K>();\n"
            + "    static <E> E id(E e) { return (E) (Object) e; }\n"
            + "    static <E> List<E> two(E a, E b) { return Arrays.asList(a, b); }\n"
            + "    void add(K k, K[] ks) { items.add(id(k)); items.addAll(Arrays.asList(ks)); }\n"
            + "    static <X extends Comparable<X>, Y extends X> X most(X x, Y y) { List<X> l = two(x, y); return Collections.max(l); }\n"
            + "    class Bag extends ArrayList<K> { }\n"
            + "    static <N extends M, M extends Number> int sum(N n, Map m) { int s = n.intValue(); m.put(n, n); for (Object e : m.entrySet()) s++; return s; }\n"
            + "    public static void main(String[] a) {\n"
            + "        System.out.print(new C().compareTo(new D()) + new D().compareTo(null) + new D().clone().compareTo(null));\n"
            + "        List<String> l = new ArrayList<String>(Arrays.asList(\"b\", \"c\", \"a\"));\n"
            + "        Collections.sort(l, new Rev()); Iterator<String> g = new G();\n"
            + "        List<Integer> n = new ArrayList<Integer>(Arrays.asList(3, 1, 2)); Collections.sort(n, Op.UP);\n"
            + "        T<String> t = new T<String>(); t.add(\"x\", new String[] { \"y\" });\n"
            + "        Comparable<Integer> c = 5; Object[] o = { 1, 'c' }; java.io.Serializable s = 2L;\n"
            + "        T<String>.Bag bag = t.new Bag(); bag.add(\"z\"); for (String z : bag) System.out.print(z.length());\n"
            + "        Collection<String> both = a == null ? l : new HashSet<String>(); System.out.print(sum(3, new HashMap()) + \"\" + both.size());\n"
            + "        System.out.println(l + g.next() + n + t.items + most(\"p\", \"q\") + c + o[1] + s + T.<Integer>id(4));\n"
            + "    }\n"
            + "}\n");
        TestSupport.Result compiled = TestSupport.compile("-Xlint:unchecked", "-d", out.getPath(), new File(dir, "T.java").getPath());
        assertEquals(compiled.toString(), 0, compiled.code);
        assertEquals(compiled.toString(), 2, compiled.out.split("T.java:(13|18):.*unchecked", -1).length - 1);
        TestSupport.Result result = TestSupport.java(out, "T");
        assertEquals(result.toString(), "2140[c, b, a]a[1, 2, 3][x, y]q5c24\n", result.out.replace("\r", ""));
    }

    /**
     * Shapes met in a real library: the least upper bound of two classes with a self-referencing
     * bound (T extends Member<T>), a bounded type parameter passed on to a generic method, a
     * varargs overload of Matcher<? super T>... beside T..., a final enhanced-for variable read in
     * an anonymous class, a type parameter argument whose bound is resolved after the class's
     * interfaces, an annotation before a generic method, wildcard arguments for a generic method's
     * nested parameter, and a class in an anonymous class's body that extends a generic class and
     * reads a field the anonymous class inherits; a type parameter bounded by the class's passed
     * where that one is expected; ? super T against an exact argument bounding T only from above, which bound
     * serves where no assignment gives T;
     * a generic method overriding one whose bound is the class's type parameter, through a bridge,
     * or with a covariant result in its own type parameters;
     * an array result type inferred from the assignment; Range<?> and Entry<K, ?> as supertypes of
     * Range<K> and Entry<K, V>; an
     * anonymous class as a generic method's argument; a type parameter assigned to its interface
     * bound; an inner class of a generic class extended in a subclass's inner class, whose methods
     * are read with the subclass's type arguments; the erased members of a raw interface implemented;
     * this, and an anonymous class for a bounded type parameter, as a generic method's argument;
     * ? extends Object as ?; an interface inferred from an argument of it and one of a class
     * implementing it.
     */
    @Test
    public void libraryShapes() throws Exception {
        File dir = folder.newFolder(), out = new File(dir, "out");
        TestSupport.write(dir, "L.java", "import java.util.*;\n"
            + "abstract class M<T extends M<T>> { int k = 4; }\n"
            + "@interface Nul { }\n"
            + "abstract class Ord<T> { public <E extends T> E min(E a, E b) { return a; } }\n"
            + "class Rev extends Ord<Comparable> { @Override public <E extends Comparable> E min(E a, E b) { return b; } }\n"
            + "abstract class Ordr<T> implements Comparator<T> { }\nclass Rng<C extends Comparable> { }\n"
            + "interface Getter<T> { T get(); }\n"
            + "class IsMap<K, V> extends ArrayList<Map<? extends K, ? extends V>> { }\n"
            + "interface RMap<K> { List<List<K>> keys(); }\n"
            + "class Filt<K, V> { boolean removeIf(Comparator<? super Map.Entry<K, List<V>>> p) { return p == null; }\n"
            + "    class In { boolean go() { return removeIf(L.<K>byKey()); } } }\n"
            + "class Std<V> { class Row { public V get() { return null; } Map<String, V> backing() { return null; } } }\n"
            + "class Tree<V> extends Std<V> { class TreeRow extends Row implements Getter<V> {\n"
            + "    @Override SortedMap<String, V> backing() { return new TreeMap<String, V>(); } } }\n"
            + "class MB<K0> { public <K extends K0> List<K> build() { return null; } }\n"
            + "class LMB<K0> extends MB<K0> { @Override public <K extends K0> ArrayList<K> build() { return new ArrayList<K>(); } }\n"
            + "class Box<B> { B last; void set(B b) { last = b; } <T extends B> T put(T t) { set(t); return t; } }\n"
            + "class F extends M<F> { public String toString() { return \"f\"; } Set<F> one() { return Collections.singleton(this); } }\n"
            + "class G extends M<G> { public String toString() { return \"g\"; } }\n"
            + "interface Mt<T> { }\n"
            + "interface Vis<T extends Mt<?>> { }\n"
            + "class DVis<T extends Mt<T>> implements Vis<T> { }\n"
            + "public class L {\n"
            + "    static <T> List<T> get(Map<String, List<T>> m) { return m.get(\"k\"); }\n"
            + "    static <T extends M<T>> int add(Map<String, List<T>> m) { return get(m).size(); }\n"
            + "    static <T> String has(T... items) { return \"items\"; }\n"
            + "    static <T> String has(Mt<? super T>... ms) { return \"matchers\"; }\n"
            + "    static <T> String fwd(Mt<? super T>... ms) { return has(ms); }\n"
            + "    static <C extends Comparable> Comparator<C> nat() { return null; }\n"
            + "    static <T> List<T> make(Comparator<? super T> c) { return new ArrayList<T>(); }\n"
            + "    static <T> List<T>[] lists(int n) { return new List[n]; }\n"
            + "    static Ordr<Rng<?>> lexOrder() { return null; }\n"
            + "    static <T> T id(T t) { return t; }\n"
            + "    static <T extends Runnable> T hook(T t) { return t; }\n"
            + "    static <T> T either(T a, T b) { return a != null ? a : b; }\n"
            + "    static <K> List<Map<? extends K, ?>> keyed() { return new IsMap<K, Object>(); }\n"
            + "    static final RMap EMPTY = new RMap() { public List<Integer> keys() { return new ArrayList<Integer>(); } };\n"
            + "    static <K> Comparator<Map.Entry<K, ?>> byKey() { return null; }\n"

            + "    static <E> List<E> pick(boolean b, Comparator<E> c, List<E> other) { return b ? make(c) : other; }\n"
            + "    static <N extends Number & Comparable<N>> Comparable<N> cmp(N n) { Comparable<N> c = n; return c; }\n"
            + "    static <K extends Comparable<?>> int lex(List<Rng<K>> l, Comparator<? super Rng<K>> c) { return l.size(); }\n"
            + "    @Nul static <K, V> K first(Iterator<Map.Entry<K, V>> it) { return it.next().getKey(); }\n"
            + "    static Object anon(final String s) { return new M<F>() {\n"
            + "        class In extends ArrayList<String> { public String toString() { return s + k + size(); } }\n"
            + "        public String toString() { return new In().toString(); } }; }\n"
            + "    public static void main(String[] a) {\n"
            + "        List<? extends M<?>> l = a.length == 0 ? Arrays.asList(new F()) : Arrays.asList(new G());\n"
            + "        Map<String, List<F>> m = new HashMap<String, List<F>>(); m.put(\"k\", new ArrayList<F>());\n"
            + "        Mt<String> mt = new Mt<String>() { };\n"
            + "        for (final String s : Arrays.asList(\"x\")) new Runnable() { public void run() { System.out.print(s); } }.run();\n"
            + "        System.out.println(l + \"\" + add(m) + has(mt) + has(\"y\") + fwd(mt) + first(((Map<?, ?>) m).entrySet().iterator()) + anon(\"s\") + new Box<String>().put(\"z\"));\n"
            + "        List<String> made = make(nat()); Ord<Comparable> o = new Rev(); List<String>[] ls = lists(2); System.out.println(made.size() + o.min(\"a\", \"b\") + ls.length + new LMB<String>().build().size() + lex(new ArrayList<Rng<String>>(), lexOrder())\n"
            + "            + id(new Object() { public String toString() { return \"an\"; } }) + cmp(5).compareTo(5) + pick(true, (Comparator<String>) null, null).size()\n"
            + "            + new Tree<String>().new TreeRow().backing().size()\n"
            + "            + new Filt<String, Integer>().new In().go() + EMPTY.keys().size() + new F().one().size()\n"
            + "            + (hook(new Runnable() { public void run() { } }) != null) + keyed().size());\n"
            + "        CharSequence cs = either((CharSequence) null, \"dflt\"); System.out.println(cs);\n"
            + "    }\n"
            + "}\n");
        TestSupport.Result compiled = TestSupport.compile("-nowarn", "-d", out.getPath(), new File(dir, "L.java").getPath());
        assertEquals(compiled.toString(), 0, compiled.code);
        TestSupport.Result result = TestSupport.java(out, "L");
        assertEquals(result.toString(), "x[f]0matchersitemsmatchersks40z\n0b200an000true01true0\ndflt\n", result.out.replace("\r", ""));
    }

    /** Errors of misused generics and overrides, each at the line javac gives. */
    @Test
    public void misuse() throws Exception {
        File dir = folder.newFolder();
        File src = TestSupport.write(dir, "E.java", "import java.util.*;\n"
            + "class P { public void f() { } protected Object g() { return null; } }\n"
            + "class Q extends P implements Iterable<String> {\n"
            + "    void f() { }\n"
            + "    public String g() { return null; }\n"
            + "    public Iterator<Integer> iterator() { return null; }\n"
            + "}\n"
            + "public class E<T> {\n"
            + "    static T st;\n"
            + "    static <N extends Number> N num(N n) { return n; }\n"
            + "    void a(List<String> l) { }\n"
            + "    void a(List<Integer> l) { }\n"
            + "    void f(Object o, List<String> ls) {\n"
            + "        List<T> lt = ls;\n"
            + "        String s = E.<String>num(\"x\");\n"
            + "        Long w = 1;\n"
            + "        Object c = (Integer) 5L;\n"
            + "        new T().toString();\n"
            + "    }\n"
            + "}\n");
        TestSupport.Result r = TestSupport.compile("-Xlint:unchecked", "-d", new File(dir, "out").getPath(), src.getPath());
        StringBuilder lines = new StringBuilder();
        for (String line : r.out.split("\r?\n"))
            if (line.startsWith(src.getPath()))
                lines.append(line.split(":")[1]).append(' ');
        assertEquals(r.toString(), "4 6 9 12 14 15 16 17 18 ", lines.toString());
    }
}
