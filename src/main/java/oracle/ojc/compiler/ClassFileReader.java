/*
 * Fills a RawClassSymbol from the bytes of its class file. readClassFile fetches the bytes and
 * runs read(), which indexes the constant pool, checks the class name and creates the class scope.
 * It then reads, in order, the class attributes, InnerClasses, the supertypes, the fields, the
 * methods, and an annotation type's retention and target. Descriptors and Signature strings are
 * parsed with one cursor held in sig and sp, which type(), typeArguments(), typeParameters() and
 * skipType() all advance. attributes() overwrites the per-member attribute fields on each call, so
 * each member's values must be used before the next call, and class names go through classFor(),
 * which may read an outer class's file with a new reader to find a member class.
 */
package oracle.ojc.compiler;

import java.util.Hashtable;

import oracle.ojc.interfaces.Storage;

/**
 * Reads a class file into its class symbol. Referenced classes are looked up (nested ones through
 * their outer class, which is read for it) but not loaded. Constant pool tags and attributes that
 * a Java 6 compiler does not use are skipped, and so are the static and private methods of an
 * interface (its default methods are kept: they can be called but need no implementation).
 */
final class ClassFileReader {
    private final Parser parser;
    private final int pos;
    /**
     * The class being filled; unless its internal name matches this_class, nothing is read into
     * it.
     */
    private final RawClassSymbol classSymbol;
    /**
     * Only passed on when member() reads an outer class's file.
     */
    private final boolean pruneErrors;
    private final byte[] b;
    /**
     * Offset of each constant pool entry's tag byte, by pool index; index 0 and the unused second
     * slot of a Long or Double entry stay 0.
     */
    private int[] offsets;
    /**
     * Utf8 entries decoded so far, by pool index, filled on demand by utf8().
     */
    private String[] strings;
    // member classes named in InnerClasses: internal name -> offset of the entry
    private final Hashtable innerClasses = new Hashtable();
    /**
     * The method whose descriptor is being parsed, else null; typeParameters() and typeVariable()
     * compare against it to tell method type parameters from class ones.
     */
    private MethodSymbol method;
    /**
     * Descriptor or signature being parsed; each parsing helper starts at sp and leaves sp just
     * past what it consumed.
     */
    private String sig;
    private int sp;
    // attributes of the member read last: pool indexes, or offsets of the attribute data
    private int signature, constantValue, exceptions, innerClassesAt, annotations;
    /**
     * Flags of the same member, cleared at the start of each attributes() call.
     */
    private boolean deprecated, synthetic, annotationDefault;

    private ClassFileReader(Parser parser, int pos, RawClassSymbol classSymbol, boolean pruneErrors, byte[] b) {
        this.parser = parser;
        this.pos = pos;
        this.classSymbol = classSymbol;
        this.pruneErrors = pruneErrors;
        this.b = b;
    }

    /**
     * Leaves classScope null when there is no class file of the class's name.
     */
    static void readClassFile(Parser p, int pos, RawClassSymbol c, boolean prune) {
        Storage storage = p.options.findStorageOfClass(c);
        if (storage == null)
            return;
        byte[] bytes;
        try {
            storage.open();
            // An IOException from open, read or close returns with nothing read; a failed read
            // also skips close.
            bytes = storage.read();
            storage.close();
        } catch (java.io.IOException e) {
            return;
        }
        // Needs the class file magic number and more than 10 bytes, since read() takes the pool
        // count from offset 8 and the first entry from offset 10.
        if (bytes.length > 10 && (bytes[0] & 0xff) == 0xca && (bytes[1] & 0xff) == 0xfe && (bytes[2] & 0xff) == 0xba && (bytes[3] & 0xff) == 0xbe)
            try {
                // Reading past the end of b or of a signature string throws a subclass of
                // IndexOutOfBoundsException, and the catch clears a class scope that read() may
                // already have created and partly filled.
                new ClassFileReader(p, pos, c, prune, bytes).read();
            } catch (IndexOutOfBoundsException e) {
                // a truncated class file counts as none
                c.classScope = null;
            }
    }

    /**
     * Big-endian unsigned 16 bits; the masks stop sign extension, so bytes 0xff 0x01 give 65281,
     * not a negative number.
     */
    private int u2(int p) {
        return (b[p] & 0xff) << 8 | b[p + 1] & 0xff;
    }

    /**
     * Big-endian 32 bits, negative when the top bit is set; callers use it for attribute lengths
     * and constant bits.
     */
    private int u4(int p) {
        return u2(p) << 16 | u2(p + 2);
    }

    /**
     * Decodes a Utf8 entry's modified UTF-8 once and caches it: tag at offsets[index], length at
     * +1, bytes from +3. Lead bytes from 0xe0 take three bytes, from 0xc0 two, else one; e.g. 0xc3
     * 0xa9 gives (0x03 << 6) | 0x29 = 0xe9, and 0xc0 0x80 gives char 0. Supplementary characters
     * arrive as two three-byte surrogates.
     */
    private String utf8(int index) {
        if (strings[index] == null) {
            int p = offsets[index] + 3, end = p + u2(p - 2);
            StringBuffer sb = new StringBuffer(end - p);
            while (p < end) {
                int c = b[p++] & 0xff;
                if (c >= 0xe0)
                    c = (c & 0xf) << 12 | (b[p++] & 0x3f) << 6 | b[p++] & 0x3f;
                else if (c >= 0xc0)
                    c = (c & 0x1f) << 6 | b[p++] & 0x3f;
                sb.append((char) c);
            }
            strings[index] = sb.toString();
        }
        return strings[index];
    }

    private Identifier identifier(int index) {
        return Identifier.getIdentifier(utf8(index));
    }

    // the name of a CONSTANT_Class entry
    private String className(int index) {
        // A Class entry holds, after its tag, the pool index of its Utf8 name.
        return utf8(u2(offsets[index] + 1));
    }

    // p at an attribute count; returns the offset after the attributes
    private int skipAttributes(int p) {
        // Each attribute is a u2 name index and a u4 length before its data, so it takes 6 +
        // length bytes; e.g. a 2-byte attribute takes 8.
        int n = u2(p);
        for (p += 2; n > 0; n--)
            p += 6 + u4(p + 2);
        return p;
    }

    // p at a field or method count
    private int skipMembers(int p) {
        // Each field or method has u2 access, name and descriptor (6 bytes) before its attribute
        // count.
        int n = u2(p);
        for (p += 2; n > 0; n--)
            p = skipAttributes(p + 6);
        return p;
    }

    /**
     * Notes the attributes this reader uses of one class, field or method.
     */
    private void attributes(int p) {
        // Clearing first keeps one member from inheriting another's attributes; 0 means absent, as
        // pool index 0 is never an entry and offset 0 holds the magic number.
        signature = constantValue = exceptions = innerClassesAt = annotations = 0;
        deprecated = synthetic = annotationDefault = false;
        int n = u2(p);
        // Stored offsets (p + 6) point at the attribute data; for Signature and ConstantValue that
        // data's first u2 is the pool index kept.
        for (p += 2; n > 0; n--, p += 6 + u4(p + 2)) {
            Identifier name = identifier(u2(p));
            if (name == Identifier.signatureAttribute)
                signature = u2(p + 6);
            else if (name == Identifier.constantValueAttribute)
                constantValue = u2(p + 6);
            else if (name == Identifier.exceptionsAttribute)
                exceptions = p + 6;
            else if (name == Identifier.innerClassesAttribute)
                innerClassesAt = p + 6;
            else if (name == Identifier.runtimeVisibleAnnotationAttribute)
                annotations = p + 6;
            else if (name == Identifier.deprecatedAttribute)
                deprecated = true;
            else if (name == Identifier.syntheticAttribute)
                synthetic = true;
            else if (name == Identifier.annotationDefaultAttribute)
                annotationDefault = true;
        }
        // RuntimeVisibleAnnotations data is a u2 count of annotations, each starting with the Utf8
        // index of its type descriptor; a @Deprecated annotation counts like the Deprecated
        // attribute.
        if (annotations != 0)
            for (int a = annotations + 2, k = u2(annotations); k > 0; k--, a = skipAnnotation(a))
                if (utf8(u2(a)).equals("Ljava/lang/Deprecated;"))
                    deprecated = true;
    }

    /**
     * p at an annotation's type index; the u2 at p + 2 counts element-value pairs, each a u2 name
     * index followed by its value.
     */
    private int skipAnnotation(int p) {
        int n = u2(p + 2);
        for (p += 4; n > 0; n--)
            p = skipElementValue(p + 2);
        return p;
    }

    private int skipElementValue(int p) {
        // By element tag: an enum ('e') holds two u2 indexes, 5 bytes with the tag; a nested
        // annotation ('@') and an array ('[', u2 count then values) recurse; every other tag is
        // one u2 index, 3 bytes.
        switch (b[p]) {
        case 'e':
            return p + 5;
        case '@':
            return skipAnnotation(p + 1);
        case '[': {
            int n = u2(p + 1);
            for (p += 3; n > 0; n--)
                p = skipElementValue(p);
            return p;
        }
        default:
            return p + 3;
        }
    }

    private void read() {
        // The pool count is at offset 8, after the magic number and the two version fields, and
        // entries start at offset 10 with index 1, so offsets[0] is never set.
        int count = u2(8), p = 10;
        offsets = new int[count];
        strings = new String[count];
        for (int i = 1; i < count; i++) {
            offsets[i] = p;
            // Entry sizes by tag, tag byte included: Utf8 3 plus its length; Long and Double 9 and
            // two pool slots; Class, String, MethodType, Module and Package 3; MethodHandle 4; all
            // other tags 5.
            switch (b[p]) {
            case 1:
                p += 3 + u2(p + 1);
                break;
            case 5: case 6:
                i++;
                p += 9;
                break;
            case 7: case 8: case 16: case 19: case 20:
                p += 3;
                break;
            case 15:
                p += 4;
                break;
            default:
                p += 5;
            }
        }
        // After the pool come access_flags, this_class, super_class and interfaces_count, then two
        // bytes per interface.
        int access = u2(p), superIndex = u2(p + 4), interfaceCount = u2(p + 6);
        // A file whose this_class names another class leaves the symbol unread.
        if (!className(u2(p + 2)).equals(new String(classSymbol.getInternalName())))
            return;
        // Only the fields have to be walked to find the methods, and the methods to reach the
        // class attributes.
        int interfacesAt = p + 8, fieldsAt = interfacesAt + 2 * interfaceCount, methodsAt = skipMembers(fieldsAt);
        RawClassSymbol c = classSymbol;
        // The scope must exist before InnerClasses, type parameters, fields and methods enter
        // symbols into it.
        c.classScope = new ClassScope(c, c.scope, parser);
        attributes(skipMembers(methodsAt));
        // The class's Signature and annotations are copied out because attributes() runs again for
        // every field and method, and the annotations are used only after those.
        int classSignature = signature, classAnnotations = annotations;
        if (deprecated)
            c.deprecate();
        // 0x1000 is the synthetic access flag; either it or a Synthetic attribute marks the class.
        if (synthetic || (access & 0x1000) != 0)
            c.flags |= RawClassSymbol.CSF_SYNTHETIC;
        // Drops the super and synthetic bits (0x20 and 0x1000) from the stored access.
        c.access = (short) (access & ~0x1020);
        // Each InnerClasses entry has 8 bytes: inner class, outer class, simple name and access
        // flags.
        for (int e = innerClassesAt + 2, n = innerClassesAt == 0 ? 0 : u2(innerClassesAt); n > 0; n--, e += 8) {
            // Entries without an outer class or a name (local and anonymous classes) are skipped.
            if (u2(e + 2) == 0 || u2(e + 4) == 0)
                continue;
            String name = className(u2(e)), outer = className(u2(e + 2));
            // Kept so classFor() can reach a member class through its outer class.
            innerClasses.put(name, Integer.valueOf(e));
            short innerAccess = (short) (u2(e + 6) & ~0x1020);
            // This class's own entry gives its access as a member, which replaces the top-level
            // access flags.
            if (c.isInnerClass() && name.equals(new String(c.getInternalName())))
                c.access = innerAccess;
            else if (outer.equals(new String(c.getInternalName()))) {
                // Each class declared directly in this class becomes an InnerClassSymbol entered
                // by its simple name.
                InnerClassSymbol inner = new InnerClassSymbol(0, identifier(u2(e + 4)), innerAccess, null, null, false);
                c.classScope.enterSymbol(inner);
                c.addInnerClass(inner);
            }
        }
        // 0x2000 marks an annotation type; its data is swapped for an AnnotationClassData, copied
        // from the old data, to hold retention and target.
        if ((c.access & 0x2000) != 0 && !(c.cd instanceof RawClassSymbol.AnnotationClassData)) {
            RawClassSymbol.AnnotationClassData cd = new RawClassSymbol.AnnotationClassData();
            cd.copy(c.cd);
            c.cd = cd;
        }
        ImplementationList interfaces = null, last = null;
        // A class Signature is optional type parameters, the superclass, then the interfaces up to
        // its end; e.g. "<T:Ljava/lang/Object;>Ljava/lang/Object;Ljava/lang/Comparable<TT;>;"
        // gives T, Object and Comparable<T>.
        if (classSignature != 0) {
            c.flags |= RawClassSymbol.CSF_INVOLVES_GENERICS;
            sig = utf8(classSignature);
            sp = 0;
            if (sig.charAt(0) == '<') {
                // The generic data must be in place before typeParameters(), which stores the list
                // in it before parsing bounds.
                c.cd = new RawClassSymbol.GenericClassData(c.cd);
                ((RawClassSymbol.GenericClassData) c.cd).typeParameterList = typeParameters(c);
            }
            c.superClass = (ClassSymbol) type();
            while (sp < sig.length()) {
                ImplementationList l = new ImplementationList((ClassSymbol) type());
                if (last == null)
                    interfaces = l;
                else
                    last.next = l;
                last = l;
            }
        } else {
            // super_class is 0 only for java.lang.Object, whose superClass is then left as it was.
            if (superIndex != 0)
                c.superClass = classType(className(superIndex));
            for (int i = 0; i < interfaceCount; i++) {
                ImplementationList l = new ImplementationList(classType(className(u2(interfacesAt + 2 * i))));
                if (last == null)
                    interfaces = l;
                else
                    last.next = l;
                last = l;
            }
        }
        // null when the class implements no interface.
        c.setImplementationList(interfaces);
        readFields(fieldsAt);
        readMethods(methodsAt);
        // Uses the annotations saved before the fields and methods overwrote the attribute fields.
        if ((c.access & 0x2000) != 0)
            readRetentionAndTarget(classAnnotations, (RawClassSymbol.AnnotationClassData) c.cd);
    }

    private void readFields(int p) {
        RawClassSymbol c = classSymbol;
        int n = u2(p);
        // Each field: u2 access, name index, descriptor index at p + 4, then attributes at p + 6.
        for (p += 2; n > 0; n--, p = skipAttributes(p + 6)) {
            int access = u2(p);
            attributes(p + 6);
            // A generic Signature, when present, replaces the descriptor.
            sig = utf8(signature != 0 ? signature : u2(p + 4));
            sp = 0;
            TypeSymbol type = type();
            FieldSymbol field = new FieldSymbol(0, c, identifier(u2(p + 2)), type, 0, (short) access, null);
            if (deprecated)
                field.deprecate();
            if (synthetic)
                field.flags |= 1;
            if (constantValue != 0) {
                // The constant is read by the field's declared type, so the same Integer pool
                // entry yields a boolean, char or int constant expression.
                field.initializer = constant(constantValue, type);
                field.flags |= 2;
            }
            c.addField(field);
            c.classScope.enterSymbol(field);
        }
    }

    private ConstantExpression constant(int index, TypeSymbol type) {
        // p skips the tag; Integer and Float entries hold 4 bytes, Long and Double 8 bytes high
        // word first, and a String entry the u2 index of its Utf8.
        int p = offsets[index] + 1;
        switch (type.typeKind) {
        case 2:
            return new BooleanConstantExpression(0, u4(p) != 0);
        case 4:
            return new CharConstantExpression(0, (char) u4(p));
        case 3: case 5: case 6:
            return new IntConstantExpression(0, type, u4(p));
        case 7:
            // The low word is masked so its sign does not spread into the high word; high 0 and
            // low 0xffffffff give 4294967295, not -1.
            return new LongConstantExpression(0, (long) u4(p) << 32 | u4(p + 4) & 0xffffffffL);
        case 8:
            return new FloatConstantExpression(0, Float.intBitsToFloat(u4(p)));
        case 9:
            return new DoubleConstantExpression(0, Double.longBitsToDouble((long) u4(p) << 32 | u4(p + 4) & 0xffffffffL));
        default:
            return new StringConstantExpression(0, utf8(u2(p)));
        }
    }

    private void readMethods(int p) {
        RawClassSymbol c = classSymbol;
        // 0x200 is the interface flag; 0xa below is the private and static bits.
        boolean isInterface = (c.access & 0x200) != 0;
        int n = u2(p);
        for (p += 2; n > 0; n--, p = skipAttributes(p + 6)) {
            int access = u2(p);
            Identifier name = identifier(u2(p + 2));
            // Static initializers never become symbols.
            if (name == Identifier.classInitializerIdentifier || isInterface && (access & 0xa) != 0)
                continue;
            attributes(p + 6);
            // method is set so type variables in this method's signature resolve to its own type
            // parameters first.
            MethodSymbol m = method = new MethodSymbol(0, c, name, null, 0, (short) access, null, false);
            if (synthetic || (access & 0x1000) != 0)
                m.flags |= MethodSymbol.MSF_SYNTHETIC;
            if (annotationDefault)
                m.flags |= MethodSymbol.MSF_DEFAULTVALUE;
            if (deprecated)
                m.deprecate();
            // a member class's constructor takes its outer instance first
            sig = utf8(u2(p + 4));
            // Parsing starts after '('.
            sp = 1;
            if (name == Identifier.initializerIdentifier && c.isNonStaticInnerClass()) {
                RawClassSymbol outer = ((ClassScope) c.scope).classSymbol;
                if (sig.startsWith("(L" + new String(outer.getInternalName()) + ";")) {
                    sp = sig.indexOf(';') + 1;
                    if (((InnerClassSymbol) c).hiddenArgumentList == null)
                        ((InnerClassSymbol) c).addHiddenOuterThisArgument(outer, null);
                    m.actualArgCount++;
                }
            }
            if (signature != 0) {
                String generic = utf8(signature);
                // a signature that leaves out synthetic arguments is not used
                if (count(generic, generic.indexOf('(') + 1) == count(sig, sp)) {
                    m.flags |= MethodSymbol.MSF_INVOLVES_GENERICS;
                    sig = generic;
                    sp = 0;
                    // typeParameters() consumes a '<...>' part if there is one, and sp++ then
                    // steps over '('.
                    m.typeParameterList = typeParameters(m);
                    sp++;
                }
            }
            // Instance methods keep local slot 0 for this, so actualArgCount counts local variable
            // slots, not arguments.
            if ((access & 8) == 0)
                m.actualArgCount++;
            ArgumentVariableList lastArgument = null;
            while (sig.charAt(sp) != ')') {
                TypeSymbol type = type();
                // Each argument gets the slot count reached so far; types with a 0x28 typeClass
                // bit take two slots, so in a static method whose first argument takes two slots
                // the second argument gets slot 2.
                ArgumentVariableList l = new ArgumentVariableList(new ArgumentVariableSymbol(0, m, null, type, 0, (short) 0, null, m.actualArgCount));
                m.actualArgCount += (type.typeClass & 0x28) != 0 ? 2 : 1;
                m.argCount++;
                if (lastArgument == null)
                    m.argumentList = l;
                else
                    lastArgument.next = l;
                lastArgument = l;
            }
            // Steps over ')' to the result type.
            sp++;
            m.resultType = type();
            m.localVarCount = m.actualArgCount;
            // thrown types from the signature when it names them, else from Exceptions
            boolean fromSignature = sp < sig.length();
            MethodSymbol.ThrowsList lastThrows = null;
            // A descriptor ends at its result type, so fromSignature holds only when a generic
            // signature is in use and names thrown types; Exceptions data is a u2 count then u2
            // Class indexes.
            for (int j = 0, k = exceptions == 0 ? 0 : u2(exceptions); fromSignature ? sp < sig.length() : j < k; j++) {
                TypeSymbol type;
                if (fromSignature) {
                    // Each thrown type in a signature is preceded by '^', skipped here.
                    sp++;
                    type = type();
                } else
                    type = classType(className(u2(exceptions + 2 + 2 * j)));
                MethodSymbol.ThrowsList l = new MethodSymbol.ThrowsList(type);
                if (lastThrows == null)
                    m.throwsList = l;
                else
                    lastThrows.next = l;
                lastThrows = l;
            }
            // Methods are pushed onto the head of methodList, which therefore ends up in reverse
            // class file order.
            m.nextInClass = c.cd.methodList;
            c.cd.methodList = m;
            c.classScope.enterSymbol(m);
        }
        // Cleared so later type parsing does not see this method's type parameters.
        method = null;
    }

    // the number of arguments in a descriptor or signature from 'at' to ')'
    private int count(String s, int at) {
        // skipType() works on sig and sp, so both are saved and restored around the count; e.g.
        // "(I[JLjava/util/List<TT;>;)V" from index 1 counts 3.
        String savedSig = sig;
        int savedSp = sp, n = 0;
        for (sig = s, sp = at; sig.charAt(sp) != ')'; n++)
            skipType();
        sig = savedSig;
        sp = savedSp;
        return n;
    }

    private void skipType() {
        // '[' recurses for the element, 'L' and 'T' scan to the ';' at nesting depth 0, and any
        // other character is a one-letter base type.
        char c = sig.charAt(sp++);
        if (c == '[')
            skipType();
        else if (c == 'L' || c == 'T')
            for (int depth = 0; ; sp++) {
                char d = sig.charAt(sp);
                // E.g. in "Ljava/util/Map<TK;TV;>;" the ';' after K and V sit at depth 1 and are
                // passed over.
                if (d == '<')
                    depth++;
                else if (d == '>')
                    depth--;
                else if (d == ';' && depth == 0) {
                    sp++;
                    return;
                }
            }
    }

    /**
     * '<' T ':' [bound] {':' interface} ... '>': all names first, as a bound may name a later one.
     */
    private TypeParameterList typeParameters(Symbol definingSymbol) {
        // Returns null and leaves sp alone when there is no '<'.
        if (sig.charAt(sp) != '<')
            return null;
        // First pass: one symbol per name, bounds skipped, so every parameter exists before any
        // bound is parsed; e.g. in "<A:TB;B:Ljava/lang/Object;>" the bound of A names B.
        int start = ++sp;
        TypeParameterList list = null, last = null;
        while (sig.charAt(sp) != '>') {
            int colon = sig.indexOf(':', sp);
            TypeParameterSymbol parameter = new TypeParameterSymbol(0, Identifier.getIdentifier(sig.substring(sp, colon)));
            parameter.definingSymbol = definingSymbol;
            // True for parameters of the method being read.
            parameter.methodTypeParameter = definingSymbol == method;
            TypeParameterList l = new TypeParameterList(parameter);
            if (last == null)
                list = l;
            else
                last.next = l;
            last = l;
            sp = colon + 1;
            // An empty class bound ("T::...") means only interface bounds follow.
            if (sig.charAt(sp) != ':')
                skipType();
            while (sig.charAt(sp) == ':') {
                sp++;
                skipType();
            }
        }
        // Publishing the list here lets typeVariable() find these parameters during the second
        // pass.
        if (definingSymbol == method)
            method.typeParameterList = list;
        else
            ((RawClassSymbol.GenericClassData) classSymbol.cd).typeParameterList = list;
        // Second pass, from just after '<', parses each parameter's bounds.
        sp = start;
        for (TypeParameterList l = list; l != null; l = l.next) {
            TypeParameterSymbol parameter = l.typeParameter;
            // The next ':' ends the name, as a name cannot contain one.
            sp = sig.indexOf(':', sp) + 1;
            // as the parser does, the first interface stands as the bound when there is no class
            if (sig.charAt(sp) == ':')
                sp++;
            parameter.bound = (ClassSymbol) type();
            ClassSymbolList lastBound = null;
            while (sig.charAt(sp) == ':') {
                sp++;
                ClassSymbolList bound = new ClassSymbolList((ClassSymbol) type(), 0);
                if (lastBound == null)
                    parameter.interfaceBounds = bound;
                else
                    lastBound.next = bound;
                lastBound = bound;
            }
            // Only class type parameters are entered into the class scope.
            if (definingSymbol != method)
                classSymbol.classScope.enterSymbol(parameter);
        }
        // Steps over '>'.
        sp++;
        return list;
    }

    /**
     * Parses one type at sp and leaves sp after it; class types come back as
     * ParameterizedClassSymbol, which callers cast to ClassSymbol.
     */
    private TypeSymbol type() {
        switch (sig.charAt(sp++)) {
        case 'B':
            return TypeSymbol.byteSymbol;
        case 'C':
            return TypeSymbol.charSymbol;
        case 'D':
            return TypeSymbol.doubleSymbol;
        case 'F':
            return TypeSymbol.floatSymbol;
        case 'I':
            return TypeSymbol.intSymbol;
        case 'J':
            return TypeSymbol.longSymbol;
        case 'S':
            return TypeSymbol.shortSymbol;
        case 'Z':
            return TypeSymbol.booleanSymbol;
        case 'V':
            return TypeSymbol.voidSymbol;
        case '[': {
            // Consecutive '[' are counted and the element type parsed once, so "[[I" gives int
            // with 2 dimensions.
            int dimensions = 1;
            while (sig.charAt(sp) == '[') {
                sp++;
                dimensions++;
            }
            return ArraySymbol.getArrayType(type(), dimensions);
        }
        case 'T': {
            // A type variable is the name between 'T' and ';'.
            int end = sig.indexOf(';', sp);
            Identifier name = Identifier.getIdentifier(sig.substring(sp, end));
            sp = end + 1;
            return typeVariable(name);
        }
        default: {
            // L pkg/Outer [<args>] {. Inner [<args>]} ;
            int start = sp;
            while ("<.;".indexOf(sig.charAt(sp)) < 0)
                sp++;
            String name = sig.substring(start, sp);
            ParameterizedClassSymbol type = ParameterizedClassSymbol.getParameterizedClassSymbol(classFor(name), typeArguments(), null);
            // Each '.' step names a member class as Outer$Inner, with the type built so far as its
            // outer; e.g. "Lp/A<TT;>.B;" gives p/A with argument T, then p/A$B inside it.
            while (sig.charAt(sp) == '.') {
                start = ++sp;
                while ("<.;".indexOf(sig.charAt(sp)) < 0)
                    sp++;
                name = name + '$' + sig.substring(start, sp);
                type = ParameterizedClassSymbol.getParameterizedClassSymbol(classFor(name), typeArguments(), type);
            }
            // Steps over the closing ';'.
            sp++;
            return type;
        }
        }
    }

    private TypeVariableList typeArguments() {
        // Returns null for a class type without arguments.
        if (sig.charAt(sp) != '<')
            return null;
        sp++;
        TypeVariableList list = null, last = null;
        while (sig.charAt(sp) != '>') {
            char c = sig.charAt(sp);
            TypeVariableSymbol argument;
            // '*' is an unbounded wildcard with no type; '+' and '-' prefix an extends or super
            // bound; anything else is an exact argument.
            if (c == '*') {
                sp++;
                argument = new TypeVariableSymbol(0, TypeVariableSymbol.TVK_ANY, null);
            } else {
                if (c == '+' || c == '-')
                    sp++;
                // c still holds the prefix read before sp moved.
                byte kind = c == '+' ? TypeVariableSymbol.TVK_UPPERBOUND : c == '-' ? TypeVariableSymbol.TVK_LOWERBOUND : TypeVariableSymbol.TVK_VARIABLE;
                argument = new TypeVariableSymbol(0, kind, (ReferenceTypeSymbol) type());
            }
            TypeVariableList l = new TypeVariableList(argument);
            if (last == null)
                list = l;
            else
                last.next = l;
            last = l;
        }
        sp++;
        return list;
    }

    /**
     * A type parameter of the method, then of the class and its outer classes.
     */
    private TypeSymbol typeVariable(Identifier name) {
        // The search starts with the method's parameters when a method is being read.
        TypeParameterList l = method != null ? method.typeParameterList : null;
        // Each round checks list l, then takes c's own parameters, then moves to the enclosing
        // class of an inner class; a name found nowhere becomes the parser's javaLangObjectPcs.
        for (RawClassSymbol c = classSymbol; ; c = c.isInnerClass() ? ((ClassScope) c.scope).classSymbol : null) {
            for (; l != null; l = l.next)
                if (l.typeParameter.identifier == name)
                    return l.typeParameter;
            if (c == null)
                return parser.javaLangObjectPcs;
            l = c.cd.getTypeParameterList();
        }
    }

    private ParameterizedClassSymbol classType(String name) {
        return ParameterizedClassSymbol.getParameterizedClassSymbol(classFor(name), null, null);
    }

    /**
     * The symbol of a class named by its internal name: a member class through its outer class,
     * else in its package, where a placeholder is entered if the package has no such class. A
     * name A$B without an InnerClasses entry (class files list only the member classes of other
     * packages) is member B of an existing class A if A has one.
     */
    private RawClassSymbol classFor(String name) {
        // A name listed in InnerClasses is looked up as a member of its outer class, itself
        // resolved through classFor().
        Integer entry = (Integer) innerClasses.get(name);
        if (entry != null) {
            int e = entry.intValue();
            RawClassSymbol inner = member(classFor(className(u2(e + 2))), identifier(u2(e + 4)));
            if (inner != null)
                return inner;
        }
        // The package is the part before the last '/', e.g. "java/util/Map$Entry" is in java.util;
        // no '/' means the unnamed package.
        int slash = name.lastIndexOf('/'), dollar = name.lastIndexOf('$');
        PackageScope packageScope = slash < 0 ? parser.unnamedPackageScope
            : PackageSymbol.getPackageSymbol(parser, name.substring(0, slash).replace('/', '.')).packageScope;
        // A name with a '$' neither first nor last after the package is tried as a member, but
        // only when the part before its first '$' is already a class there; "p/A$B$C" then becomes
        // member C of classFor("p/A$B").
        if (entry == null && dollar > slash + 1 && dollar < name.length() - 1) {
            int top = name.indexOf('$', slash + 1);
            if (top > slash + 1 && packageScope.lookupClassInScope(Identifier.getIdentifier(name.substring(slash + 1, top))) != null) {
                RawClassSymbol inner = member(classFor(name.substring(0, dollar)), Identifier.getIdentifier(name.substring(dollar + 1)));
                if (inner != null)
                    return inner;
            }
        }
        // Otherwise the whole simple name, '$' included, is looked up in the package.
        Identifier identifier = Identifier.getIdentifier(name.substring(slash + 1));
        RawClassSymbol c = packageScope.lookupClassInScope(identifier);
        if (c == null)
            packageScope.enterSymbol(c = new RawClassSymbol(0, identifier, (short) 1, null, null, false, false));
        return c;
    }

    private RawClassSymbol member(RawClassSymbol outer, Identifier id) {
        // Reads the outer class's file with a separate reader when it has not been read.
        if (outer.classScope == null)
            readClassFile(parser, pos, outer, pruneErrors);
        // null when the outer class has no file or no such member, so classFor() falls back to the
        // package.
        Symbol inner = outer.classScope == null ? null : outer.classScope.lookupSpecificSymbolInScope(id, 32, false);
        return inner instanceof RawClassSymbol ? (RawClassSymbol) inner : null;
    }

    private void readRetentionAndTarget(int annotations, RawClassSymbol.AnnotationClassData cd) {
        // Each annotation: u2 type index, u2 pair count, then pairs; v = a + 6 is the tag of the
        // first pair's value, the only one read.
        for (int a = annotations + 2, n = annotations == 0 ? 0 : u2(annotations); n > 0; n--, a = skipAnnotation(a)) {
            String type = utf8(u2(a));
            // Annotations with no pairs give nothing to read.
            if (u2(a + 2) == 0)
                continue;
            int v = a + 6;
            // An enum value holds its type at v + 1 and constant name at v + 3; the name's place
            // in RETENTIONS is the retention, e.g. RUNTIME gives 2, and an unknown name gives -1.
            if (type.equals("Ljava/lang/annotation/Retention;") && b[v] == 'e')
                cd.retention = (byte) java.util.Arrays.asList(RETENTIONS).indexOf(utf8(u2(v + 3)));
            else if (type.equals("Ljava/lang/annotation/Target;")) {
                // Target replaces any earlier value and is one enum or an array of them, each 5
                // bytes.
                cd.target = RawClassSymbol.AnnotationClassData.TARGET_NONE;
                int k = 1;
                if (b[v] == '[') {
                    k = u2(v + 1);
                    v += 3;
                }
                for (; k > 0; k--, v += 5) {
                    int bit = java.util.Arrays.asList(TARGETS).indexOf(utf8(u2(v + 3)));
                    // Each known name sets the bit of its place in TARGETS, e.g. METHOD and FIELD
                    // OR 1 << 2 | 1 << 1 = 6 into TARGET_NONE; an unknown name sets
                    // TARGET_PACKAGE.
                    cd.target |= bit < 0 ? RawClassSymbol.AnnotationClassData.TARGET_PACKAGE : 1 << bit;
                }
            }
        }
    }

    /**
     * Array order gives the retention values and the target bit numbers.
     */
    private static final String[] RETENTIONS = {"SOURCE", "CLASS", "RUNTIME"};
    private static final String[] TARGETS = {"TYPE", "FIELD", "METHOD", "PARAMETER", "CONSTRUCTOR", "LOCAL_VARIABLE", "ANNOTATION_TYPE"};
}
