package oracle.ojc.compiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import oracle.ojc.interfaces.Storage;

/**
 * Make support (-make file). The file keeps, for each source, its date and the classes it gave;
 * for each class, its class file, that file's date and the classes it refers to. analyzeSources
 * reads it and picks the sources to compile, addClass/addClassDate/addReference record what the
 * compile writes, and clear saves it at the end.
 *
 * Format, one line each: "source-path TAB date", then for each of its classes
 * "TAB internal-name TAB date TAB class-file-path (TAB referenced-internal-name)*".
 */
class DepInfo {
    /** A source (classes set) or a class (file, deps and source set). */
    private static final class Entry {
        String name, file;
        long date;
        ArrayList classes;
        HashSet deps;
        Entry source;

        Entry(String name, long date) {
            this.name = name;
            this.date = date;
        }
    }

    private static Options options;
    private static Hashtable sources = new Hashtable();     // path -> Entry
    private static Hashtable classes = new Hashtable();     // internal name -> Entry
    private static Hashtable references = new Hashtable();  // RawClassSymbol -> HashSet of RawClassSymbol

    private static void load(Storage file) {
        String text;
        try {
            file.open();
            text = new String(file.read(), "UTF-8");
            file.close();
        } catch (Exception e) {
            return; // no make file yet
        }
        try {
            Entry src = null;
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] f = lines[i].split("\t");
                if (f.length == 2) {
                    src = source(f[0], Long.parseLong(f[1]));
                } else if (f.length >= 4 && f[0].length() == 0 && src != null) {
                    Entry c = new Entry(f[1], Long.parseLong(f[2]));
                    c.file = f[3];
                    c.deps = new HashSet();
                    for (int k = 4; k < f.length; k++)
                        c.deps.add(f[k]);
                    enter(src, c);
                }
            }
        } catch (RuntimeException e) {
            // a damaged make file: everything is compiled again
            sources.clear();
            classes.clear();
        }
    }

    /** The source entry of that path, made if new, with that date and (when new) no classes. */
    private static Entry source(String path, long date) {
        Entry src = (Entry)sources.get(path);
        if (src == null) {
            sources.put(path, src = new Entry(path, date));
            src.classes = new ArrayList();
        }
        src.date = date;
        return src;
    }

    private static void enter(Entry src, Entry c) {
        Entry old = (Entry)classes.put(c.name, c);
        if (old != null)
            old.source.classes.remove(old);
        src.classes.add(c);
        c.source = src;
    }

    /** True when the source gave classes and each class file still has the date recorded. */
    private static boolean upToDate(Entry src) {
        for (int i = 0; i < src.classes.size(); i++) {
            Entry c = (Entry)src.classes.get(i);
            if (new File(c.file).lastModified() != c.date)
                return false;
        }
        return src.classes.size() > 0;
    }

    /**
     * Returns the sources to compile, in their order: all of them with -rebuild; else those that
     * are new, changed, or whose class files changed or went, and those whose classes refer to a
     * class of such a source. The class files of the others are put on the class path.
     */
    static ArrayList analyzeSources(ArrayList list, Options o) {
        options = o;
        load(o.makeFile);
        int n = list.size();
        Entry[] src = new Entry[n];
        boolean[] compile = new boolean[n];
        HashSet changed = new HashSet();
        for (int i = 0; i < n; i++) {
            Storage s = (Storage)list.get(i);
            src[i] = (Entry)sources.get(s.getPath());
            compile[i] = o.rebuild || src[i] == null || src[i].date != s.modDate() || !upToDate(src[i]);
            if (compile[i] && src[i] != null)
                for (int k = 0; k < src[i].classes.size(); k++)
                    changed.add(((Entry)src[i].classes.get(k)).name);
        }
        ArrayList result = new ArrayList();
        String roots = "";
        for (int i = 0; i < n; i++) {
            for (int k = 0; !compile[i] && k < src[i].classes.size(); k++) {
                Iterator d = ((Entry)src[i].classes.get(k)).deps.iterator();
                while (!compile[i] && d.hasNext())
                    compile[i] = changed.contains(d.next());
            }
            if (compile[i]) {
                // its classes are recorded anew as they are written
                Storage s = (Storage)list.get(i);
                Entry e = source(s.getPath(), s.modDate());
                while (e.classes.size() > 0)
                    classes.remove(((Entry)e.classes.remove(0)).name);
                result.add(s);
            } else {
                // its classes are read where they were written, from the folder above their package
                Entry c = (Entry)src[i].classes.get(0);
                String root = c.file.substring(0, c.file.length() - c.name.length() - ".class".length());
                roots += o.pathSeparator + (root.length() == 0 ? "." : root);
            }
        }
        if (roots.length() > 0) {
            Storage[] add = o.makeClassPath(roots, Message.classpathString, false, false);
            Storage[] path = o.classpath == null ? new Storage[0] : o.classpath;
            o.classpath = new Storage[path.length + add.length];
            System.arraycopy(path, 0, o.classpath, 0, path.length);
            System.arraycopy(add, 0, o.classpath, path.length, add.length);
        }
        return result;
    }

    /** Records a written class: its source, its file and the classes its constant pool names. */
    static void addClass(RawClassSymbol c, ConstantPool cp, Parser p) {
        Storage s = c.cd.ccd.sourceFile.storage;
        Entry src = source(s.getPath(), s.modDate());
        Entry e = new Entry(new String(c.getInternalName()), 0);
        e.file = p.options.destinationDir != null ? p.options.destinationDir + e.name + ".class"
            : new File(new File(s.getPath()).getParentFile(), new String(c.getClassName()) + ".class").getPath();
        e.deps = new HashSet();
        for (int i = 0; i < cp.classNames.size(); i++) {
            String d = (String)cp.classNames.get(i);
            if (d.startsWith("[")) {
                int k = d.indexOf('L');
                d = k < 0 ? e.name : d.substring(k + 1, d.length() - 1);
            }
            e.deps.add(d);
        }
        HashSet refs = (HashSet)references.remove(c);
        if (refs != null)
            for (Iterator i = refs.iterator(); i.hasNext(); )
                e.deps.add(new String(((RawClassSymbol)i.next()).getInternalName()));
        e.deps.remove(e.name);
        enter(src, e);
    }

    static void addClassDate(RawClassSymbol c, long d) {
        Entry e = (Entry)classes.get(new String(c.getInternalName()));
        if (e != null)
            e.date = d;
    }

    /** A class literal: 'from' depends on 'to' though its constant pool may not name it. */
    static void addReference(RawClassSymbol from, RawClassSymbol to) {
        if (options == null || from == null || to == null)
            return;
        HashSet refs = (HashSet)references.get(from);
        if (refs == null)
            references.put(from, refs = new HashSet());
        refs.add(to);
    }

    /** Saves the make file if this compile used one, then forgets everything. */
    static void clear() {
        if (options != null) {
            StringBuilder b = new StringBuilder();
            for (Enumeration e = sources.elements(); e.hasMoreElements(); ) {
                Entry src = (Entry)e.nextElement();
                b.append(src.name).append('\t').append(src.date).append('\n');
                for (int i = 0; i < src.classes.size(); i++) {
                    Entry c = (Entry)src.classes.get(i);
                    b.append('\t').append(c.name).append('\t').append(c.date).append('\t').append(c.file);
                    for (Iterator d = c.deps.iterator(); d.hasNext(); )
                        b.append('\t').append(d.next());
                    b.append('\n');
                }
            }
            try {
                byte[] bytes = b.toString().getBytes("UTF-8");
                options.makeFile.write(bytes, 0, bytes.length);
                options.makeFile.close();
            } catch (java.io.IOException e) {
                options.log.println(Message.errorColonString + e.getMessage());
            }
        }
        options = null;
        sources.clear();
        classes.clear();
        references.clear();
    }
}
