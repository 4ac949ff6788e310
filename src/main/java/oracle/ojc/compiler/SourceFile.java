package oracle.ojc.compiler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;

final class SourceFile {

    SourceFile next;
    Storage storage;
    /**
     * Cache filled on the first call to getCanonicalPath.
     */
    String canonicalPath;
    // When set, names and paths are taken from this file instead of 'storage'
    File preprocessorFile;
    /**
     * Collected Message objects; printMessages sets this to null after taking its contents.
     */
    ArrayList messageList;
    PackageScope packageScope;
    ImportDescriptor importList;
    Symbol[] importDeclarations;
    /**
     * Head of the pending static imports walked by resolveStaticImports, which sets it to null
     * when it finishes normally.
     */
    UnresolvedStaticImportList usil;
    boolean deprecatedWarningFound;
    // Number of code coach pragmas recorded for this file.
    short codeCoachPragmaCount;
    CodeCoachPragma codeCoachPragmaList;
    /**
     * Tail of codeCoachPragmaList, so each append is a constant-time link instead of a walk from
     * the head.
     */
    private CodeCoachPragma codeCoachPragmaLast;

    SourceFile(Storage storage) {
        this.storage = storage;
        // Starts empty so that printMessages finds a size of zero when nothing was reported.
        messageList = new ArrayList();
    }

    //-----------------------------------------------------------------

    String getName() {
        // A preprocessor output file takes precedence over the storage for the reported name and
        // path.
        if (preprocessorFile != null) {
            return preprocessorFile.getName();
        } else {
            return storage.getName();
        }
    }

    String getPath() {
        if (preprocessorFile != null) {
            return preprocessorFile.getPath();
        } else {
            return storage.getPath();
        }
    }

    String getCanonicalPath() {
        // Computed once; later calls return the cached value.
        if (canonicalPath == null) {
            if (preprocessorFile != null) {
                // An IOException is swallowed, leaving canonicalPath null; this call then returns
                // null, and the next call tries again.
                try {
                    canonicalPath = preprocessorFile.getCanonicalPath();
                } catch (IOException e) {}
            } else {
                canonicalPath = storage.getCanonicalPath();
            }
        }
        return canonicalPath;
    }

    //-----------------------------------------------------------------

    //  Add code coach instrumentation table entry
    void addCodecoachPragma(Parser parser, int range, byte kind, Identifier method){

        if (parser.options.codecoach) {
            CodeCoachPragma node = new CodeCoachPragma(range, kind, method);

            // An empty list means the new node becomes both head and tail.
            if (codeCoachPragmaList == null) {
                codeCoachPragmaLast = node;
                codeCoachPragmaList = node;
            } else {                
                codeCoachPragmaLast.next = node;
                codeCoachPragmaLast = node;
            } 
            ++codeCoachPragmaCount;
        }
    }

    //-----------------------------------------------------------------

    // If 'onDemand' is true, this is an import-on-demand statement,
    // otherwise it is a single-type import statement.
    private void addImportSymbol(Parser parser, ImportDescriptor importDesc, Symbol importedSymbol, boolean onDemand) {
        // Any earlier import with the same identifier and kind is looked up in the current package
        // scope to detect clashes.
        ImportSymbol oldImportSymbol = parser.currentPackageScope.lookupImportSymbol(importedSymbol.identifier,
                                             importedSymbol.kind);
        if (oldImportSymbol != null) {
            // The same symbol is never entered twice. A second declaration at another position
            // (import java.util.List twice) gets a warning. An equal position means the same
            // declaration reached the symbol again, for example through a superclass and a
            // superinterface, so the symbol is skipped silently.
            if (oldImportSymbol.importedSymbol == importedSymbol) {
                if (importDesc.pos != oldImportSymbol.pos) {
                    //  Warning for duplicate import (i.e. import java.util.List twice)
                    parser.warning(null, Message.warningDuplicateImport, importDesc.pos,
                        importedSymbol.errorName());
                }
                return;
            }

            // A field already imported by the same declaration is skipped.
            if ((oldImportSymbol.flags & 4) != 0 || onDemand) {
                if (oldImportSymbol.importedSymbol.kind == 2 && importedSymbol.kind == 2) {
                    if (importDesc.importSymbolList.contains(oldImportSymbol)) {
                        return;
                    }
                }
            }
            // Methods may be overloaded; any other clash is an error.
            else if (importedSymbol.kind != 8) {
                parser.error(Message.errorDoubleImport, importDesc.pos, false, importedSymbol.errorName());
                return;
            }
        }

        ImportSymbol importSymbol = new ImportSymbol(importDesc.pos, importedSymbol, importDesc);

        // Set import flags.
        if (onDemand == false) {
            importSymbol.flags |= 3;
        } else if (importedSymbol.kind == 32 && ((ClassSymbol)importedSymbol).isInnerClass()){
            importSymbol.flags |= 0xb;
        } else {
            importSymbol.flags |= 7;
        }

        // The descriptor's list is what the same-descriptor check above consults. The symbol
        // itself goes into this file's packageScope.
        importDesc.importSymbolList.add(importSymbol);
        packageScope.enterSymbol(importSymbol);
    }

    //  Check whether a member with the given access flags is importable from
    //  the current package scope.
    private static boolean isImportable(Parser parser, Scope scope, RawClassSymbol classSymbol, short access) {
        // Bit 8 of the access flags marks static and bit 1 marks public. A null classSymbol means
        // that a public static member is importable anywhere.
        if ((access & 8) == 0) {
            // Only static symbols can be imported.
            return false;
        } else if ((access & 1) == 0) {
            // Non-public symbols can only be imported within the package scope they 
            // are defined in.
            return (scope == parser.currentPackageScope);
        } else if (classSymbol != null){
            // If an enclosing class is not public, the symbol can only be imported
            // within the package scope it is defined in.
            while ((classSymbol.access & 1) != 0) {
                // The walk climbs through public enclosing classes and succeeds on reaching a
                // public top-level class. If any class on the way is not public, the loop exits
                // and only the same package may import. Example: a public static field of a public
                // nested class inside a package-private top-level class is importable only from
                // that class's package.
                if (classSymbol.isInnerClass() == false) {
                    return true;
                }
                classSymbol = classSymbol.getOuterClass();
            }
            return (scope == parser.currentPackageScope);
        } else {
            return true;
        }
    }

    // Import all static symbols recursively found in 'classSymbol'.  
    private boolean importStaticSymbol(Parser parser, UnresolvedStaticImportList immediateImportList,
                                       ClassSymbol classSymbol) {
        // The class must have been resolved before its members can be imported.
        if (classSymbol instanceof UnresolvedClassSymbol) {
            // The exception propagates out of resolveStaticImports; its finally block still undoes
            // the scope changes.
            throw new UnresolvedSuperClassException(classSymbol);
        }

        boolean foundImportable = false;
        // The raw class symbol supplies the member lists, and its package scope is compared with
        // the current one for non-public access.
        RawClassSymbol rcs = classSymbol.getClassSymbol();
        Scope scope = rcs.getPackageScope();

        // A null identifier marks an import-static-on-demand.
        if (immediateImportList.identifier == null) {
            // If we have an import static on demand, import all static members
            // in the same package and all public static members in different packages.
            foundImportable = true;

            for (MethodSymbol ms = rcs.cd.methodList; ms != null; ms = ms.nextInClass) {
                if (isImportable(parser, scope, rcs, ms.access)) {
                    if (ms.isSynthetic() == false) {
                        // Ignore class initializer methods
                        if (ms.isClassInitializer() == false) {
                            addImportSymbol(parser, immediateImportList.importDesc, ms, true);
                        }
                    }
                }
            }
            for (FieldSymbol fs = rcs.cd.fieldList; fs != null; fs = fs.nextInClass) {
                if (isImportable(parser, scope, rcs, fs.access)) {
                    // Ignore synthetic symbols
                    if (fs.isSynthetic() == false) {
                        addImportSymbol(parser, immediateImportList.importDesc, fs, true);
                    }
                }
            }
            for (TypeSymbolList tsl = rcs.cd.innerClassList; tsl != null; tsl = tsl.next) {
                TypeSymbol innerTypeSymbol = tsl.typeSymbol;
                // Member types are checked only by their own public bit or by same-package use,
                // not through isImportable, so their enclosing classes' access is not considered.
                if (innerTypeSymbol.isStaticInnerClass() || innerTypeSymbol.isInterface()) {
                    if ((innerTypeSymbol.access & 1) != 0 || 
                        scope == parser.currentPackageScope) {
                        addImportSymbol(parser, immediateImportList.importDesc, tsl.typeSymbol, true);
                    }
                }
            }
        } else {
            // Single-static import: fields (kind 2), methods (kind 8) and member types (kind 32)
            // with the given name are each looked up. One name may import several of these kinds.
            Symbol symbol = rcs.classScope.lookupSpecificSymbolInScope(immediateImportList.identifier, 2, true);
            if (symbol != null) {
                FieldSymbol fs = (FieldSymbol)symbol;
                if (isImportable(parser, scope, rcs, fs.access)) {
                    foundImportable = true;
                    addImportSymbol(parser, immediateImportList.importDesc, fs, false);
                }
            }
            symbol = rcs.classScope.lookupSpecificSymbolInScope(immediateImportList.identifier, 8, true);
            if (symbol != null) {
                // Check all the methods with this name, including overloaded ones.
                MethodSymbol ms = (MethodSymbol)symbol;
                
                // The lookup returns one method, and nextWithSameName links the overloads. Each
                // importable overload is entered separately.
                do {
                    if (isImportable(parser, scope, rcs, ms.access)) {
                        foundImportable = true;
                        addImportSymbol(parser, immediateImportList.importDesc, ms, false);
                    }
                    ms = ms.nextWithSameName;
                } while (ms != null);
            }

            symbol = rcs.classScope.lookupSpecificSymbolInScope(immediateImportList.identifier, 32, true);
            if (symbol != null) {
                TypeSymbol innerTypeSymbol = (TypeSymbol)symbol;
            
                if (innerTypeSymbol.isStaticInnerClass() || innerTypeSymbol.isInterface()) {
                    if ((innerTypeSymbol.access & 1) != 0 || 
                        scope == parser.currentPackageScope) {
                        foundImportable = true;
                        addImportSymbol(parser, immediateImportList.importDesc, innerTypeSymbol, false);
                    }
                }
            }
        }
        
        // Import all static symbols of all superinterfaces (immediate and indirect).
        for (ImplementationList il = classSymbol.getImplementationList(); il != null; il = il.next) {
            foundImportable |= importStaticSymbol(parser, immediateImportList, il.interfaceSymbol);
        }
        
        return foundImportable;
    }

    void resolveStaticImports(Parser parser) {
        // The file's existing import declarations stay in the current package scope only while
        // static imports resolve; the finally block removes them.
        parser.currentPackageScope.enterDeclarations(parser.sourceFile.importDeclarations);

        // Record the declarations entered while the static imports are resolved.
        ArrayList importNotAllowed = new ArrayList();
        // Passing the list makes the scope record every declaration entered during resolution.
        // Passing null in the finally block stops recording.
        parser.currentPackageScope.recordDeclarations(importNotAllowed);

        try {
            for (UnresolvedStaticImportList usil = this.usil; usil != null; usil = usil.next) {
                // A name with no qualifier cannot denote a class to import from, so it is reported
                // as not found.
                if (usil.unresolvedClass.qualifierList == null) {
                    parser.error(Message.errorNotFound, usil.importDesc.pos, false, usil.unresolvedClass.toString(), "");
                } else {
                    boolean foundImportable = false;

                    TypeSymbol typeSymbol = usil.unresolvedClass.resolveType(parser,
                        usil.importDesc.pos, true, true, false);
                    
                    if (typeSymbol.isErroneous() == false) {

                        // The resolved type must print exactly as written; otherwise the import is
                        // rejected as non-canonical and no members are imported.
                        if (typeSymbol.toString().equals(usil.unresolvedClass.toString()) == false) {                      
                            parser.error(Message.errorNonCanonicalImport, usil.importDesc.pos,
                                         false, usil.unresolvedClass.toString() );
                        } else {
                            // Members are collected from the named class and then each superclass
                            // in turn, until getSuperClassSymbol returns null.
                            for (ClassSymbol classSymbol = (ClassSymbol)typeSymbol;
                                 classSymbol != null; classSymbol = classSymbol.getSuperClassSymbol()) {
                                foundImportable |= importStaticSymbol(parser, usil, classSymbol);
                            }
                            // It is an error to fail to find any symbol with usil.identifier name
                            // accessible to import in the static single-type import declaration.
                            if (foundImportable == false) {
                                parser.error(Message.errorNotFound, usil.importDesc.pos,
                                    typeSymbol.isErroneous(), 
                                    Message.memberString + " " + usil.identifier.toString(),
                                    Message.inString + " " + typeSymbol.errorName());
                            }
                        }
                    }
                }
            }
        } finally {

            parser.currentPackageScope.recordDeclarations(null);

            // The recorded declarations go first, followed by the previous ones, all in one array.
            // Example: 2 recorded and 3 old give an array of 5, with indices 0 to 1 recorded and 2
            // to 4 old. The array is removed from the scope and stored back for later use.
            int importNotAllowedLength = importNotAllowed.size();
            if (importNotAllowedLength > 0) {
                int importDeclarationsLength = 0;
                if (parser.sourceFile.importDeclarations != null) {
                    importDeclarationsLength = parser.sourceFile.importDeclarations.length;
                }
                // The array is larger than the list, so toArray writes null at index
                // importNotAllowedLength; the arraycopy below overwrites that slot when older
                // declarations exist.
                Symbol[] totalImportDeclarations = (Symbol[])importNotAllowed.toArray(new Symbol[importNotAllowedLength + importDeclarationsLength]);
                // Copy old declarations after the recorded ones
                if (importDeclarationsLength > 0) {
                    System.arraycopy(parser.sourceFile.importDeclarations, 0,
                                     totalImportDeclarations, importNotAllowedLength,
                                     importDeclarationsLength);
                }
                parser.currentPackageScope.removeDeclarations(totalImportDeclarations);
                parser.sourceFile.importDeclarations = totalImportDeclarations;

            } else {
                // Nothing was recorded, so only the declarations entered at the start are removed.
                parser.currentPackageScope.removeDeclarations(
                    parser.sourceFile.importDeclarations);
            }
        }
        
        // This runs only on normal completion; an exception from the loop skips it.
        usil = null;   // Release the resolved static imports

    }

    //-----------------------------------------------------------------

    boolean printMessages(Parser parser, Log log) {

        int numberOfMessages = messageList.size();
        // Returns true without printing, and leaves messageList in place.
        if (numberOfMessages == 0) {
            return true;
        }

        //  Create messages array
        Message messages[] = new Message[numberOfMessages];
        messages = (Message[]) messageList.toArray(messages);
        messageList = null;

        //  Sort in position order
        for (int i = numberOfMessages; --i >= 0; ) {
            for (int j = 0; j < i; j++) {
                Message m1 = messages[j];
                Message m2 = messages[j + 1];
                if (m1.pos > m2.pos) {
                    messages[j] = m2;
                    messages[j + 1] = m1;
                }
            }
        }

        //  Print messages for this source file
        Message lastMessage = new Error(null, Message.errorCannotCopy, 0);

        for (int i = 0; i < numberOfMessages; ++i) {
            Message message = messages[i];

            //  Do not print duplicated messages
            if (message.pos == lastMessage.pos && message.message.getNumber() == lastMessage.message.getNumber()
                && message.message.getMessage().equals(lastMessage.message.getMessage())) {
                lastMessage = message;
                continue;
            }

            // Errors are always printed and counted. Warnings are printed only while no error has
            // been found or while warnings count as errors.
            if (message instanceof Error) {
                log.printError(storage, message.pos, message.message);
                ++parser.errorCount;
            } else {
                //  If any error found do not print warnings, unless warnings are errors
                if (parser.errorFound == false || parser.options.warningsAreErrors) {
                    log.printWarning(storage, message.pos, message.message);
                    ++parser.warningCount;
                }
            }
            lastMessage = message;

            // The limits are checked after each message, including suppressed warnings. Example:
            // with messageLimit 100, the 100th printed message triggers the notice, and returning
            // false leaves the rest unprinted.
            if (parser.errorCount + parser.warningCount >= parser.options.messageLimit
                || parser.errorCount >= parser.options.errorLimit
                || parser.warningCount >= parser.options.warningLimit) {
                log.println(Message.errorColonString + Message.tooManyErrorsAndWarningsString);
                return false;
            }
        }

        return true;
    }
}
