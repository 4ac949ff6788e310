package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The constant pool of one class. Entries are serialized as they are entered; a key made of the
 * tag and the contents finds an existing entry.
 */
class ConstantPool {
    TypeSymbolList outOfPackageInnerClassList;
    /** Internal names (String) of the Class entries, in entry order; DepInfo reads them. */
    ArrayList classNames = new ArrayList();
    /** Accessors generated in this class: {target MethodSymbol, Integer invoke mode, accessor}. */
    ArrayList accessMethods;
    /** The extra argument class of this class's constructor accessors. */
    AnonymousClassSymbol dummyClass;
    /** A method of the class has more code than a class file holds: the class is not written. */
    boolean tooLarge;
    private Hashtable entries = new Hashtable();
    private byte[] bytes = new byte[512];
    private int length;
    private int count = 1;

    ConstantPool(Parser p) {
    }

    /** Adds nested classes outside current's package that current refers to, with their outer classes. */
    void checkForOutOfPackageInnerClass(RawClassSymbol current, RawClassSymbol used) {
        for (RawClassSymbol c = used; c != null && c.isInnerClass() && !c.inSamePackage(current); c = c.getOuterClass()) {
            TypeSymbolList l = outOfPackageInnerClassList;
            while (l != null && l.typeSymbol != c)
                l = l.next;
            if (l == null) {
                l = new TypeSymbolList(c);
                l.next = outOfPackageInnerClassList;
                outOfPackageInnerClassList = l;
            }
        }
    }

    private short find(String key) {
        Integer i = (Integer) entries.get(key);
        return i == null ? 0 : (short) i.intValue();
    }

    private short add(String key, int slots) {
        int i = count;
        count += slots;
        entries.put(key, Integer.valueOf(i));
        return (short) i;
    }

    private void put(int v, int n) {
        if (length + n > bytes.length) {
            byte[] b = new byte[bytes.length * 2 + n];
            System.arraycopy(bytes, 0, b, 0, length);
            bytes = b;
        }
        while (--n >= 0)
            bytes[length++] = (byte) (v >> (n * 8));
    }

    short enterConstantPoolUtf8(String s) {
        String key = "\1" + s;
        short i = find(key);
        if (i != 0)
            return i;
        int n = s.length(), len = 0;
        for (int k = 0; k < n; k++) {
            char c = s.charAt(k);
            len += c >= 1 && c <= 0x7f ? 1 : c <= 0x7ff ? 2 : 3;
        }
        put(1, 1);
        put(len, 2);
        for (int k = 0; k < n; k++) {
            char c = s.charAt(k);
            if (c >= 1 && c <= 0x7f)
                put(c, 1);
            else if (c <= 0x7ff)
                put(0xc080 | (c << 2 & 0x1f00) | (c & 0x3f), 2);
            else
                put(0xe08080 | (c << 4 & 0xf0000) | (c << 2 & 0x3f00) | (c & 0x3f), 3);
        }
        return add(key, 1);
    }

    short enterConstantPoolUtf8(char[] s) {
        return enterConstantPoolUtf8(new String(s));
    }

    /** Tag 7 Class and 8 String entries refer to one Utf8 entry. */
    private short enterRef(int tag, short utf) {
        String key = (char) tag + Integer.toString(utf);
        short i = find(key);
        if (i != 0)
            return i;
        put(tag, 1);
        put(utf, 2);
        return add(key, 1);
    }

    short enterConstantPoolClass(char[] s) {
        return enterConstantPoolClass(new String(s));
    }

    short enterConstantPoolClass(String s) {
        short utf = enterConstantPoolUtf8(s);
        if (find((char) 7 + Integer.toString(utf)) == 0)
            classNames.add(s);
        return enterRef(7, utf);
    }

    short enterConstantPoolString(String s) {
        return enterRef(8, enterConstantPoolUtf8(s));
    }

    short enterConstantPoolString(char[] s) {
        return enterConstantPoolString(new String(s));
    }

    private short enterNumber(int tag, long v) {
        String key = (char) tag + Long.toString(v);
        short i = find(key);
        if (i != 0)
            return i;
        put(tag, 1);
        if (tag >= 5)
            put((int) (v >> 32), 4);
        put((int) v, 4);
        return add(key, tag >= 5 ? 2 : 1);
    }

    short enterConstantPoolInteger(int i) {
        return enterNumber(3, i);
    }

    short enterConstantPoolFloat(float f) {
        return enterNumber(4, Float.floatToIntBits(f));
    }

    short enterConstantPoolLong(long l) {
        return enterNumber(5, l);
    }

    short enterConstantPoolDouble(double d) {
        return enterNumber(6, Double.doubleToLongBits(d));
    }

    /** Tag 12 NameAndType and tags 9-11 (field, method, interface method refs) pair two indexes. */
    private short enterPair(int tag, short a, short b) {
        String key = (char) tag + Integer.toString(a & 0xffff) + ':' + (b & 0xffff);
        short i = find(key);
        if (i != 0)
            return i;
        put(tag, 1);
        put(a, 2);
        put(b, 2);
        return add(key, 1);
    }

    short enterConstantPoolNameAndType(char[] name, char[] descriptor) {
        return enterPair(12, enterConstantPoolUtf8(name), enterConstantPoolUtf8(descriptor));
    }

    private short enterMember(int tag, char[] c, char[] name, char[] descriptor) {
        return enterPair(tag, enterConstantPoolClass(c), enterConstantPoolNameAndType(name, descriptor));
    }

    short enterConstantPoolFieldRef(char[] c, char[] name, char[] descriptor) {
        return enterMember(9, c, name, descriptor);
    }

    short enterConstantPoolMethodRef(char[] c, char[] name, char[] descriptor) {
        return enterMember(10, c, name, descriptor);
    }

    short enterConstantPoolInterfaceMethodRef(char[] c, char[] name, char[] descriptor) {
        return enterMember(11, c, name, descriptor);
    }

    /** Thrown, the class file removed, when the entries outnumber what a class file holds. */
    static final class Overflow extends RuntimeException {
    }

    /** Writes constant_pool_count and the entries. */
    void writeConstantPool(ClassFileWriter w) throws java.io.IOException {
        if (count > 0xffff) {
            w.classFile.close();
            new java.io.File(w.classFile.getPath()).delete();
            throw new Overflow();
        }
        int i = w.ensureWriteBufferCapacity(2);
        w.writeBuffer[i] = (byte) (count >> 8);
        w.writeBuffer[i + 1] = (byte) count;
        w.writeBufferIndex = i + 2;
        for (int done = 0; done < length; ) {
            int n = Math.min(length - done, w.writeBuffer.length - 1);
            i = w.ensureWriteBufferCapacity(n);
            System.arraycopy(bytes, done, w.writeBuffer, i, n);
            w.writeBufferIndex = i + n;
            done += n;
        }
    }
}
