package oracle.ojc.compiler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.DirectoryStorage;
import oracle.ojc.storage.FileStorage;

/**
 * Compiler symbol for a class-like type. The CSF_ constants below are bits of the short flags
 * field, kept apart from the declared modifiers in access; isInterface, isEnum, isAnnotation and
 * isAccessible read access, while progress and inherited facts live in flags.
 */
class RawClassSymbol extends ClassSymbol
{
  /**
   * CSF_ bits are only tested through masks such as (flags & CSF_X) != 0, so
   * CSF_PROPAGATED_INHERITED_FLAGS being negative as a short (0x8000) changes no test.
   */
  static final short CSF_NONE = (short)0x0000;
  static final short CSF_ASSERTIONS = (short)0x0001;
  static final short CSF_CONSTANTVALUES = (short)0x0002;
  static final short CSF_ANONYMOUS_THIS_NOT_INITIALIZED = (short)0x0004;
  static final short CSF_CLASSLOADERMETHOD = (short)0x0008;
  static final short CSF_ERRORFLAGGED = (short)0x0010;
  /**
   * resolveType, getMethodTable, buildMethodTable and hasCompiledSuperclasses branch on this bit;
   * getClassLoaderMethod sets it on the helper class it builds.
   */
  static final short CSF_COMPILED = (short)0x0020;
  /**
   * Set by resolveType before it recurses into supertypes, so a repeated or cyclic call returns at
   * once.
   */
  static final short CSF_RESOLVED = (short)0x0040;
  static final short CSF_LOCALCLASS = (short)0x0080;
  static final short CSF_SYNTHETIC = (short)0x0100;
  static final short CSF_DEPRECATED = (short)0x0200;
  /**
   * Inherited facts: resolveType, propagateFlagsFromSuperclasses and detectCyclicInheritance copy
   * these two bits down from superclasses, and resolveInterfaces sets them from the class's own
   * interface list.
   */
  static final short CSF_IMPLEMENTSINTERFACES = (short)0x0400;
  static final short CSF_SERIALIZABLE = (short)0x0800;
  /**
   * Used by detectCyclicElementTypes as an in-progress mark while it walks annotation element
   * types; that method clears it again before returning.
   */
  static final short CSF_ANNOTATION_USED = (short)0x1000;
  static final short CSF_SPECIAL_ANNOTATION = (short)0x2000;
  /**
   * Set in the constructor for classes with type parameters, and by resolveSuperClass or
   * resolveInterfaces when a supertype is generic.
   */
  static final short CSF_INVOLVES_GENERICS = (short)0x4000;
  /**
   * Set once propagateFlagsFromSuperclasses has finished, so later calls return without walking
   * the hierarchy again.
   */
  static final short CSF_PROPAGATED_INHERITED_FLAGS = (short)0x8000;

  /**
   * Direct superclass. It may hold an UnresolvedClassSymbol until resolution replaces it; the
   * error paths in loadType, pruneUnresolvedClassSymbols, resolveSuperClass and
   * detectCyclicInheritance put parser.javaLangObjectPcs here instead. Walks up the hierarchy stop
   * where it is null.
   */
  ClassSymbol superClass;
  /**
   * Head of a singly linked list of direct superinterfaces. resolveInterfaces,
   * pruneUnresolvedClassSymbols and detectCyclicInheritance unlink entries in place and rewrite
   * this head when the first entry goes.
   */
  private ImplementationList implementationList;
  /**
   * Member scope. A null value means the class has not been loaded yet; loadType and
   * lookupSpecificSymbolInClass test it for exactly that.
   */
  ClassScope classScope;
  /**
   * Per-class member data. Its subclass is chosen in the constructor, and its ccd part exists only
   * for a class being compiled.
   */
  ClassData cd;
  short flags;
  /**
   * Static fields whose initializers must run in the class initializer. It is kept null rather
   * than empty, so flushNonConstStaticInitializers can find pending work with a null check.
   */
  private ArrayList nonConstStaticInitializerList;
  Map nameReferencesTable;

  /**
   * Chooses the ClassData subtype from the declaration. The 0x2000 access bit that isAnnotation
   * tests gives AnnotationClassData; a non-null type parameter list gives GenericClassData and
   * sets CSF_INVOLVES_GENERICS; anything else gets plain ClassData. With noClassData, cd stays
   * null, so every method that reads cd must not be called on such a symbol until cd is set.
   */
  RawClassSymbol(int pos,Identifier identifier,short access,TypeParameterList typeParameterList,Annotation annotation,boolean compiling,boolean noClassData)
    { super(pos,identifier,(byte)10,access,annotation);
      if (!noClassData)
        { if ((access & 0x2000) != 0)
            cd = new AnnotationClassData();
          else if (typeParameterList != null)
            { cd = new GenericClassData(typeParameterList);
              flags |= CSF_INVOLVES_GENERICS;
            }
          else
            cd = new ClassData();
          // Only a compiling class gets CompiledClassData. tpos, sourceFile, the constant pool and
          // the generated initializer methods live there, so error reports and code generation
          // read cd.ccd.
          if (compiling)
            cd.ccd = new CompiledClassData();
        }
      nonConstStaticInitializerList = null;
    }

  // placeholder symbol used for classes that could not be found
  private RawClassSymbol()
    { super(0,Identifier.getIdentifier("1"),(byte)10,(short)1,null);
      // It starts out erroneous, so resolveType and loadType leave it untouched. The access value
      // 1 is the case isAccessible's switch accepts from anywhere, and the empty scope and
      // zero-length internal name let lookups and name queries run without loading anything.
      flags |= CSF_ERRORFLAGGED;
      classScope = new ClassScope(this,null,null);
      cd = new ClassData();
      cd.internalName = new char[0];
      nonConstStaticInitializerList = null;
    }

  boolean isSynthetic() { return (flags & CSF_SYNTHETIC) != 0; }
  boolean isDeprecated() { return (flags & CSF_DEPRECATED) != 0; }

  void deprecate()
    { flags |= CSF_DEPRECATED;
      return;
    }

  boolean isErroneous() { return (flags & CSF_ERRORFLAGGED) != 0; } 

  /**
   * Returns an empty string for a symbol with no scope; otherwise the kind word from kindName, a
   * space and the dotted name that toString builds.
   */
  String errorName()
    { if (scope == null)
        return "";
      else
        return kindName() + " " + toString();
    }

  /**
   * Because of the test order, a type whose access has both the annotation and interface bits is
   * reported as an annotation.
   */
  String kindName()
    { if (isAnnotation())
        return Message.annotationString;
      else if (isInterface())
        return Message.interfaceString;
      else if (isEnum())
        return Message.enumString;
      else
        return Message.classString;
    }

  /**
   * Builds the slash-separated internal name once and caches it in cd. In a named package it is
   * the package signature, '/' and the class name: a package signature "a/b" (length 3) and class
   * name "C$D" (length 3) give length 3+1+3 = 7 and "a/b/C$D". A scope that is not a package scope
   * (kind 1), or a package scope with no package symbol, leaves just the class name.
   */
  char []getInternalName()
    { if (cd.internalName == null)
        { char []className = getClassName();
          Scope packageScope = getPackageScope();
          if (packageScope.kind == 1)
            { PackageSymbol packageSymbol = ((PackageScope)packageScope).packageSymbol;
              if (packageSymbol != null)
                { char []signature = packageSymbol.getSignature();
                  int length = signature.length + 1 + className.length;
                  cd.internalName = new char[length];
                  System.arraycopy(signature,0,cd.internalName,0,signature.length);
                  cd.internalName[signature.length] = '/';
                  System.arraycopy(className,0,cd.internalName,signature.length+1,className.length);
                }
              else
                cd.internalName = className;
            }
          else
            cd.internalName = className;
        }
      return cd.internalName;
    }

  /**
   * Wraps the internal name as a class-file type descriptor of 'L', the internal name and ';'. An
   * internal name of 7 chars gives 1+7+1 = 9 chars, such as "La/b/C$D;". The result is cached in
   * cd.signature after the first call.
   */
  char []getSignature()
    { if (cd.signature == null)
        { char []internalName = getInternalName();
          int length = 1 + internalName.length + 1;
          cd.signature = new char[length];
          cd.signature[0] = 'L';
          System.arraycopy(internalName,0,cd.signature,1,internalName.length);
          cd.signature[internalName.length+1] = ';';
        }
      return cd.signature;
    }

  Annotation getAnnotations() { return annotation; }

  /**
   * An annotation type may carry both annotation-type and plain type annotations, so both bits are
   * returned (64|1 = 65). The package-info class, recognised by its identifier, takes package
   * annotations instead.
   */
  byte getAnnotationTarget()
    { if (isAnnotation())
        return AnnotationClassData.TARGET_ANNOTATION_TYPE|AnnotationClassData.TARGET_TYPE;
      else if (getClassSymbol().identifier == Identifier.packageInfoIdentifier)
        return AnnotationClassData.TARGET_PACKAGE;
      else
        return AnnotationClassData.TARGET_TYPE;
    }

  /**
   * Compares identities after unwrapping the argument with getClassSymbol, so a parameterized form
   * of this class counts as equal to it. promotedType is not consulted.
   */
  boolean equalTo(TypeSymbol typeSymbol,TypeSymbol promotedType)
    { if (typeSymbol instanceof ClassSymbol)
        return this == ((ClassSymbol)typeSymbol).getClassSymbol();
      else
        return false;
    }

  boolean isCompiled() { return (flags & CSF_COMPILED) != 0; }
  boolean isRawClass() { return true; }
  /**
   * These test class-file access bits: 0x200 interface, 0x4000 enum and 0x2000 annotation.
   */
  boolean isInterface() { return (access & 0x200) != 0; }
  boolean isEnum() { return (access & 0x4000) != 0; } 
  boolean isAnnotation() { return (access & 0x2000) != 0; } 
  boolean isLocalInnerClass() { return (flags & CSF_LOCALCLASS) != 0; }
  /**
   * Decided by the runtime type of cd, which the constructor makes GenericClassData when type
   * parameters were declared.
   */
  boolean isGenericType() { return cd instanceof GenericClassData; }
  boolean involvesGenerics() { return (flags & CSF_INVOLVES_GENERICS) != 0; }

  /**
   * Finishes linking a class once. Erroneous or already resolved classes return at once. A class
   * without CSF_COMPILED is loaded first if its scope is missing; otherwise, unless errors are
   * suspended, its superclass and interfaces are resolved and the superclass's interface and
   * serializable bits are inherited. A class with CSF_COMPILED only gets the resolved bit plus two
   * checks on its superclass. The result is always this, so callers can store it back in place of
   * the symbol they called.
   */
  TypeSymbol resolveType(Parser parser,int tpos,boolean inheritedFlags,boolean uncheckedWarning,boolean suspendErrors)
    { if ((flags & (CSF_ERRORFLAGGED|CSF_RESOLVED)) == 0)
        if ((flags & CSF_COMPILED) == 0)
          try
            { parser.currentClassesBeingResolved.add(this);
              // loadType is given methodTable false here, so it does not push this class a second
              // time.
              if (classScope == null)
                { loadType(parser,tpos,suspendErrors,false);
                }
              else if (!suspendErrors)
                { flags |= CSF_RESOLVED;
                  // CSF_RESOLVED is already set at this point, so if the superclass chain leads
                  // back here the inner call returns this instead of recursing forever.
                  if (superClass != null)
                    superClass = (ClassSymbol)superClass.resolveType(parser,tpos,false,false,false);
                  // Only the two inherited bits are copied; the superclass's other flags, such as
                  // its resolved state, stay with it.
                  if (superClass != null)
                    flags |= superClass.getClassSymbol().flags & (CSF_IMPLEMENTSINTERFACES|CSF_SERIALIZABLE);
                  ImplementationList iListElement = implementationList;
                  // Any declared interface sets CSF_IMPLEMENTSINTERFACES, and each entry is
                  // replaced in place by its resolved symbol.
                  if (iListElement != null)
                    { flags |= CSF_IMPLEMENTSINTERFACES;
                      do
                        { iListElement.interfaceSymbol = (ClassSymbol)iListElement.interfaceSymbol.resolveType(parser,tpos,false,false,false);
                          iListElement = iListElement.next;
                        }
                      while (iListElement != null);
                    }
                }
            }
          finally
            { int numElements = parser.currentClassesBeingResolved.size();
              parser.currentClassesBeingResolved.remove(numElements-1);
            }
        else
          { flags |= CSF_RESOLVED;
            // A superclass other than the one equal to parser.javaLangObjectSymbol must match this
            // type in being an interface or not; the error is placed at cd.ccd.tpos.
            if (superClass != null && !superClass.equalTo(parser.javaLangObjectSymbol) && isInterface() != superClass.isInterface())
              parser.error(Message.errorNoInterfaceAllowed,cd.ccd.tpos,false);
            // 0x10 is the class-file final bit, so extending a final class is reported here.
            if (superClass != null && (superClass.access & 0x10) != 0)
              parser.error(Message.errorFinalCannotBeInherited,cd.ccd.tpos,superClass.isErroneous(),superClass.errorName());
          }
      return this;
    }

  /**
   * Writes the dotted source name into sb: the package name and '.' when the class sits in a named
   * package, then getClassName, giving for example "p.Outer$Inner". Nothing is written when scope
   * is null.
   */
  protected void toString(StringBuffer sb)
    { if (scope == null)
        return;
      Scope packageScope = getPackageScope();
      if (packageScope.kind == 1)
        { PackageSymbol packageSymbol = ((PackageScope)packageScope).packageSymbol;
          if (packageSymbol != null)
            { packageSymbol.toString(sb);
              sb.append('.');
            }
        }
      sb.append(getClassName());
    }

  /**
   * Access rules on the low three modifier bits. 1 (public) is always accessible; 2 (private) only
   * to the same class, which the equalTo test handles first; 4 (protected) also when
   * isSuperclass(classSymbol) holds. Any other value, and protected without that relation, falls
   * through to the same-package test.
   */
  boolean isAccessible(ClassSymbol classSymbol)
    { if (equalTo(classSymbol))
        return true;
      switch (access & 7)
        { case 1:
              return true;
          case 2:
              return false;
          case 4:
              if (isSuperclass(classSymbol))
                return true;
        }
      return inSamePackage(classSymbol);
    }

  RawClassSymbol getClassSymbol() { return this; }
  ClassSymbol getSuperClassSymbol() { return superClass; }

  ClassSymbol getInterface(RawClassSymbol topClassSymbol)
    { assert(false);
      return null;
    }

  ImplementationList getImplementationList() { return implementationList; }

  /**
   * Finds the enclosing class. A member class's scope is the outer ClassScope (kind 2). A local or
   * anonymous class sits in method or block scopes (kind 3 and above), which are walked outward to
   * the first class scope. It may only be used on inner classes, as the assert states.
   */
  RawClassSymbol getOuterClass()
    { assert(isInnerClass());
      if (scope.kind == 2)
        return ((ClassScope)scope).classSymbol;
      else
        { assert(scope.kind >= 3);
          Scope scp = scope;
          do
            scp = scp.getOuterScope();
          while (scp.kind >= 3);
          assert(scp.kind == 2);
          return ((ClassScope)scp).classSymbol;
        }
    }

  /**
   * Follows getOuterClass until a class that is not inner; for A$B$C this gives A.
   */
  RawClassSymbol getTopLevelClass()
    { RawClassSymbol clazz = this;
      while (clazz.isInnerClass())
        clazz = clazz.getOuterClass();
      return clazz;
    }

  /**
   * Only this class's type parameters are passed along, and each checks itself against the
   * constant pool and the enclosing class.
   */
  void checkForOutOfPackageInnerClasses(ConstantPool constantPool,RawClassSymbol enclosingClazz)
    { for (TypeParameterList typeParameterList = cd.getTypeParameterList(); typeParameterList != null; typeParameterList = typeParameterList.next)
        typeParameterList.typeParameter.checkForOutOfPackageInnerClasses(constantPool,enclosingClazz);
    }

  /**
   * Returns a new placeholder on each call, so flag or scope changes made to one error symbol
   * never reach another.
   */
  static RawClassSymbol getErrorClassSymbol()
    { return new RawClassSymbol();
    }

  static void initializeStatics(){}

  static void releaseStatics(){}

  /**
   * Walks up the superclass chain, not counting this class, and answers whether any ancestor
   * carries CSF_COMPILED. A class with no superclass gets false.
   */
  boolean hasCompiledSuperclasses()
    { RawClassSymbol aClass = this;
      while (aClass.superClass != null)
        { aClass = aClass.superClass.getClassSymbol();
          if ((aClass.flags & CSF_COMPILED) != 0)
            return true;
        }
      return false;
    }

  /**
   * Makes this class's CSF_IMPLEMENTSINTERFACES and CSF_SERIALIZABLE include those of all its
   * ancestors. The superclass is processed first, so its bits already hold its own ancestors' bits
   * when they are copied; for C extends B extends A with A serializable, B is marked and then C.
   */
  void propagateFlagsFromSuperclasses()
    { if ((flags & CSF_PROPAGATED_INHERITED_FLAGS) != 0)
        return;
      ClassSymbol superClassSymbol = getSuperClassSymbol();
      // An unresolved superclass aborts with UnresolvedSuperClassException before the done-bit is
      // set, so a later call tries again.
      if (superClassSymbol != null)
        { if (superClassSymbol instanceof UnresolvedClassSymbol)
            throw new UnresolvedSuperClassException(superClassSymbol);
          RawClassSymbol rawSymbol = superClassSymbol.getClassSymbol();
          rawSymbol.propagateFlagsFromSuperclasses();
          flags |= rawSymbol.flags & (CSF_IMPLEMENTSINTERFACES|CSF_SERIALIZABLE);
        }
      flags |= CSF_PROPAGATED_INHERITED_FLAGS;
      return;
    }

  void setImplementationList(ImplementationList iList) { implementationList = iList; }
  /**
   * Prepends the field and numbers it with the running count, so the list runs newest first while
   * index follows the order of addition: adding x then y gives the list y, x with indexes 1, 0.
   */
  void addField(FieldSymbol field) { assert(cd != null); field.nextInClass = cd.fieldList; cd.fieldList = field; field.index = cd.fieldCount++; }

  /**
   * Prepends, so cd.innerClassList holds inner classes in reverse order of addition;
   * getClassNumber depends on that order.
   */
  void addInnerClass(ClassSymbol innerClassSymbol)
    { assert(cd != null);
      TypeSymbolList typeSymbolList = new TypeSymbolList(innerClassSymbol);
      typeSymbolList.next = cd.innerClassList;
      cd.innerClassList = typeSymbolList;
    }

  /**
   * No warning when the deprecated class is the parser's current class.
   */
  void checkDeprecated(Parser parser,int tpos)
    { if (isDeprecated() && this != parser.currentClassSymbol)
        parser.warning(this,Message.warningIsDeprecated,tpos,errorName());
    }

  /**
   * Returns the cached table, building it on first use. A class with CSF_COMPILED whose table is
   * still null gets null back instead of a build, so callers must handle a null result.
   */
  MethodSymbol []getMethodTable(Parser parser)
    { MethodSymbol []methodTable = cd.methodTable;
      if (methodTable == null)
        { if ((flags & CSF_COMPILED) != 0)
            return null;
          buildMethodTable(parser);
          methodTable = cd.methodTable;
        }
      return methodTable;
    }

  /**
   * Builds cd.methodTable from the class's own methods, passing the list to mergeIntoMethodTable
   * for each supertype. For a class without CSF_COMPILED it first loads the class if needed and
   * resolves the types in its method signatures. For a class with CSF_COMPILED whose hierarchy
   * involves type arguments, bridge methods are added afterwards. This class stays on
   * parser.currentClassesBeingResolved for the whole build.
   */
  void buildMethodTable(Parser parser)
    { try
        { parser.currentClassesBeingResolved.add(this);
          // A table that is already present is kept; the push and pop around it still happen.
          if (cd.methodTable == null)
            { if ((flags & (CSF_COMPILED|CSF_RESOLVED)) == 0)
                { loadType(parser,0,false,true);
                }
              // Class-file classes arrive with unresolved signature types. Static-context checking
              // is suspended while the result, argument and throws types are resolved, and its
              // previous value is restored after the loop.
              if ((flags & CSF_COMPILED) == 0)
                { boolean suspendStaticContextChecking = parser.suspendStaticContextChecking;
                  parser.suspendStaticContextChecking = true;
                  resolveTypeParameters(parser);
                  MethodSymbol methodList = cd.methodList;
                  while (methodList != null)
                    { methodList.resolveTypeParameters(parser);
                      TypeSymbol resultType = methodList.resultType;
                      if (resultType.isUnresolvedType())
                        methodList.resultType = resultType.resolveType(parser,0,false,true,false);
                      ArgumentVariableList argumentList = methodList.argumentList;
                      while (argumentList != null)
                        { ArgumentVariableSymbol argumentVariableSymbol = argumentList.argSymbol;
                          TypeSymbol type = argumentVariableSymbol.type;
                          if (type.isUnresolvedType())
                            argumentVariableSymbol.type = type.resolveType(parser,0,false,true,false);
                          argumentList = argumentList.next;
                        }
                      MethodSymbol.ThrowsList throwsList = methodList.throwsList;
                      while (throwsList != null)
                        { TypeSymbol throwsType = throwsList.throwsType;
                          if (throwsType.isUnresolvedType())
                            throwsList.throwsType = throwsType.resolveType(parser,0,false,true,false);
                          throwsList = throwsList.next;
                        }
                      methodList = methodList.nextInClass;
                    }
                  parser.suspendStaticContextChecking = suspendStaticContextChecking;
                }
              // Initial capacity only: own methods plus the superclass's count, for example 3 + 10
              // = 13; the list grows if interfaces add more.
              int size = cd.methodCount;
              if (superClass != null)
                size += superClass.getClassSymbol().cd.methodCount;
              ArrayList methodList = new ArrayList(size);
              MethodSymbol methodSymbolElement = cd.methodList;
              while (methodSymbolElement != null)
                { methodList.add(methodSymbolElement);
                  methodSymbolElement = methodSymbolElement.nextInClass;
                }
              // The dangling elses bind to the nearest if. An interface merges each
              // superinterface, or, with none, its superclass (asserted non-null), and any other
              // class takes the final else. The casts require each supertype link to be a
              // ParameterizedClassSymbol by this point.
              if (this.isInterface())
                  if (this.implementationList != null)
                    { ImplementationList superInterfaces = this.implementationList;
                      do
                        { mergeIntoMethodTable(parser,methodList,(ParameterizedClassSymbol)superInterfaces.interfaceSymbol);
                          superInterfaces = superInterfaces.next;
                        }
                      while (superInterfaces != null);
                    }
                  else
                    { assert(superClass != null);
                      mergeIntoMethodTable(parser,methodList,(ParameterizedClassSymbol)superClass);
                    }
                else
                  { boolean genericSuper = false;
                    // genericSuper collects the boolean results of every merge; a true result
                    // leads to addBridgeMethods for a class with CSF_COMPILED.
                    if (superClass != null)
                      genericSuper |= mergeIntoMethodTable(parser,methodList,(ParameterizedClassSymbol)superClass);
                    ImplementationList superInterfaces = this.implementationList;
                    while (superInterfaces != null)
                      { genericSuper |= mergeIntoMethodTable(parser,methodList,(ParameterizedClassSymbol)superInterfaces.interfaceSymbol);
                        superInterfaces = superInterfaces.next;
                      }
                    // Below source level 1.5 no bridges are made, whatever the merges reported.
                    // Otherwise, when the merges reported nothing, two more searches look for type
                    // arguments in the hierarchy.
                    if (parser.options.sourceJDKVersion < Options.JDK_1_5_0)
                      genericSuper = false;
                    else if (!genericSuper)
                      { RawClassSymbol aClass = getClassSymbol();
                        // Checks this class's interface trees, then moves up and continues while
                        // the class reached is abstract (0x400). For C extends abstract B extends
                        // concrete A, C and B are checked and the walk stops at A without checking
                        // it.
                        do
                          { genericSuper |= aClass.checkInterfacesForBridgesNeeded();
                            if (aClass.superClass != null)
                              aClass = aClass.superClass.getClassSymbol();
                            else
                              break;
                          }
                        while ((aClass.access & 0x400) != 0);
                        // Any parameterized superclass in the chain with a non-null
                        // typeVariableList also asks for bridges.
                        ParameterizedClassSymbol parameterizedClass = (ParameterizedClassSymbol)this.superClass;
                        while (parameterizedClass != null)
                          if (parameterizedClass.typeVariableList != null)
                            { genericSuper = true;
                              break;
                            }
                          else
                            parameterizedClass = (ParameterizedClassSymbol)parameterizedClass.getSuperClassSymbol();
                      }
                    if (this.isCompiled() && genericSuper)
                      addBridgeMethods(parser);
                  }
              // The table is an array snapshot of the list built above.
              cd.methodTable = (MethodSymbol [])methodList.toArray(new MethodSymbol[methodList.size()]);
            }
        }
      finally
        { int numElements = parser.currentClassesBeingResolved.size();
          parser.currentClassesBeingResolved.remove(numElements-1);
        }
    }

  /**
   * Answers whether any interface in this class's interface tree, directly or through
   * superinterfaces, is parameterized with a non-null typeVariableList. The casts require every
   * interface link to be a ParameterizedClassSymbol.
   */
  private boolean checkInterfacesForBridgesNeeded()
    { boolean genericSuper = false;
      ImplementationList superInterfaces = this.implementationList;
      while (superInterfaces != null)
        { if (((ParameterizedClassSymbol)superInterfaces.interfaceSymbol).typeVariableList != null
              || superInterfaces.interfaceSymbol.getClassSymbol().checkInterfacesForBridgesNeeded())
            genericSuper |= true;
          superInterfaces = superInterfaces.next;
        }
      return genericSuper;
    }

  /**
   * Adds a call to the instance-initializer method to constructors, and does nothing if
   * getDynamicInitializer never created that method. Constructors carrying
   * MSF_CONSTRUCTOR_CALL_THIS are skipped; resolveMethodBodies treats those as constructors whose
   * first statement invokes another constructor.
   */
  void fixConstructors(Parser parser)
    { if (cd.ccd.dynamicInitializer == null)
        return;
      MethodSymbol constructor = (MethodSymbol)classScope.lookupSpecificSymbolInScope(Identifier.initializerIdentifier,8,true);
      // Same-named constructors are chained through nextWithSameName, so the loop visits every
      // constructor found in classScope.
      for ( ; constructor != null; constructor = constructor.nextWithSameName)
        if ((constructor.flags & MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS) == 0)
          { StatementList statementList = constructor.cmd.statementList;
            // A constructor without a statement list gets an empty one so the new statement has
            // somewhere to go.
            if (statementList == null)
              { constructor.cmd.statementList = statementList = new StatementList();
              }
            Statement stat = new DynamicInitializationStatement(statementList);
            stat.resolveAndCheck(parser);
            // An empty body just receives the statement. Otherwise it goes after the first
            // statement when the defining class has a superclass, and before it when not.
            if (statementList.first == null)
              statementList.add(stat);
            else
              { if (constructor.definingClass.superClass != null)
                  statementList.first.insertAfter(stat);
                else
                  statementList.first.insertBefore(stat);
              }
          }
    }

  /**
   * Reports and removes every unresolved link left after resolution. An unresolved superclass or
   * type-parameter bound becomes parser.javaLangObjectPcs, and unresolved interfaces are unlinked.
   * Inner classes are processed recursively, and the parser's resolution state saved for this
   * class is restored at the end.
   */
  void pruneUnresolvedClassSymbols(Parser parser)
    { Object state = parser.saveResolutionState(this);
      if (superClass instanceof UnresolvedClassSymbol)
        { parser.error(Error.errorNotFound,cd.ccd.tpos,false,superClass.errorName(),"");
          superClass = parser.javaLangObjectPcs;
        }
      ImplementationList iList = getImplementationList();
      // Unlinking keeps prevElement on the last kept entry. For A(unresolved) -> B ->
      // C(unresolved), A is dropped by moving the head to B, B becomes prevElement, and C is
      // dropped by setting B.next to C.next, leaving just B. A removed node's next is still
      // intact, so the loop can advance after a removal.
      if (iList != null)
        { ImplementationList iListHead = iList, prevElement = null, iListElement = iList;
          do
            if (iListElement.interfaceSymbol instanceof UnresolvedClassSymbol)
              { parser.error(Error.errorNotFound,cd.ccd.tpos,false,iListElement.interfaceSymbol.errorName(),"");
                if (prevElement == null)
                  iListHead = iListElement.next;
                else
                  prevElement.next = iListElement.next;
              }
            else
              prevElement = iListElement;
          while ((iListElement = iListElement.next) != null);
          setImplementationList(iListHead);
        }
      TypeParameterList tParmElement = cd.getTypeParameterList();
      while (tParmElement != null)
        { if (tParmElement.typeParameter.bound instanceof UnresolvedClassSymbol)
            { parser.error(Error.errorNotFound,tParmElement.typeParameter.boundPos,false,tParmElement.typeParameter.bound.errorName(),"");
              tParmElement.typeParameter.bound = parser.javaLangObjectPcs;
            }
          tParmElement = tParmElement.next;
        }
      TypeSymbolList typeSymbolElement = cd.innerClassList;
      while (typeSymbolElement != null)
        { ((RawClassSymbol)typeSymbolElement.typeSymbol).pruneUnresolvedClassSymbols(parser);
          typeSymbolElement = typeSymbolElement.next;
        }
      parser.restoreResolutionState(state);
    }

  /**
   * Resolves the superclass link and checks how it may be extended. It returns 1 when
   * UnresolvedSuperClassException is raised, and superClass keeps its old value if resolveType
   * raised it. Otherwise, including when there is no superclass, it returns 0. An erroneous result
   * is replaced by parser.javaLangObjectPcs so later phases see a usable class.
   */
  int resolveSuperClass(Parser parser,boolean inheritedFlags)
    { if (superClass != null)
        { boolean deferTypeBoundCheck = parser.resolutionRound > 0 && superClass instanceof UnresolvedClassSymbol;
          // In a later resolution round with a still unresolved superclass, type-bound checks are
          // off during resolution and run explicitly afterwards on the parameterized superclass.
          // The finally block switches them back on even if resolution throws.
          try
            { if (deferTypeBoundCheck)
                parser.suspendTypeBoundsChecking = true;
              TypeSymbol superClassSymbol = superClass.resolveType(parser,superClass.pos,inheritedFlags,true,false);
              if (superClassSymbol.isErroneous())
                superClassSymbol = parser.javaLangObjectPcs;
              superClass = (ClassSymbol)superClassSymbol;
              if (deferTypeBoundCheck)
                { parser.suspendTypeBoundsChecking = false;
                  if (superClass.isParameterizedClass())
                    ((ParameterizedClassSymbol)superClass).checkActualTypeParameters(parser,superClass.pos);
                }
              // At most one of these four errors is reported: directly extending the class equal
              // to parser.javaLangEnumSymbol outside an enum, extending a final (0x10) class,
              // extending a type parameter, or a static inner class extending a non-static inner
              // class.
              if (superClass.getClassSymbol() == parser.javaLangEnumSymbol)
                { if (!isEnum())
                    parser.error(Message.errorExtendingEnum,cd.ccd.tpos,false);
                }
              else if ((superClass.access & 0x10) != 0)
                parser.error(Message.errorFinalCannotBeInherited,cd.ccd.tpos,superClass.isErroneous(),superClass.errorName());
              else if (superClass.isTypeParameter())
                parser.error(Message.errorFinalTypeParameter,cd.ccd.tpos,false);
              else if (isStaticInnerClass() && superClass.isNonStaticInnerClass())
                parser.error(Message.errorUndefinedThis,cd.ccd.tpos,superClass.isErroneous(),superClass.errorName());
              // A deprecated superclass causes a warning only when this class is not deprecated
              // itself.
              if (superClass.isDeprecated() && !isDeprecated())
                parser.warning(this,Message.warningOverridesDeprecated,pos,superClass.errorName(),Message.classString);
              // Reported when this class is generic and
              // parser.javaLangThrowableSymbol.isSuperclass(this) holds.
              if (isGenericType() && parser.javaLangThrowableSymbol.isSuperclass(this))
                parser.error(Message.errorGenericExtendingThrowable,cd.ccd.tpos,false);
              if (superClass.isGenericType())
                flags |= CSF_INVOLVES_GENERICS;
              // The interface bit is inherited whatever the superclass is; the generics bit only
              // from a generic superclass.
              flags |= superClass.getClassSymbol().flags & CSF_IMPLEMENTSINTERFACES;
            }
          catch (UnresolvedSuperClassException e)
            { return 1;
            }
          finally
            { if (deferTypeBoundCheck)
                parser.suspendTypeBoundsChecking = false;
            }
        }
      return 0;
    }

  /**
   * Reports a cycle that passes through one of this class's inner classes; erroneous classes are
   * skipped. For an interface inner class, every implementation list along this class's superclass
   * chain is scanned for it, with at most one error per class in the chain. For a class inner
   * class, each class in the chain and its enclosing class are tested against the inner class and
   * its superclasses, and the first hit ends the walk.
   */
  private void checkComplexCyclicInheritance(Parser parser,InnerClassSymbol innerClassSymbol)
    { if (isErroneous())
        return;
      ClassSymbol aClass = this;
      if (innerClassSymbol.isInterface())
        do
          { ImplementationList iListElement = aClass.getImplementationList();
            while (iListElement != null)
              { if (innerClassSymbol.equalTo(iListElement.interfaceSymbol))
                  { parser.error(Message.errorCyclicInheritance,pos,false,errorName());
                    break;
                  }
                iListElement = iListElement.next;
              }
            aClass = aClass.getSuperClassSymbol();
          }
        while (aClass != null);
      else
        do
          { if (innerClassSymbol.equalTo(aClass) || innerClassSymbol.isSuperclass(aClass))
              { parser.error(Message.errorCyclicInheritance,pos,false,errorName());
                break;
              }
            if (aClass.isInnerClass())
              { RawClassSymbol enclosingClass = aClass.getOuterClass();
                if (innerClassSymbol.equalTo(enclosingClass) || innerClassSymbol.isSuperclass(enclosingClass))
                  { parser.error(Message.errorCyclicInheritance,pos,false,errorName());
                    break;
                  }
              }
            aClass = aClass.getSuperClassSymbol();
          }
        while (aClass != null);
    }

  /**
   * Resolves each direct interface in place and returns how many raised
   * UnresolvedSuperClassException; those entries stay in the list for a later attempt. Erroneous
   * results become TypeSymbol.errorSymbol, and any result that is not a ClassSymbol is unlinked. A
   * direct interface equal to parser.javaIoSerializableSymbol sets CSF_SERIALIZABLE, a generic one
   * sets CSF_INVOLVES_GENERICS, and a deprecated one warns unless this class is deprecated.
   */
  int resolveInterfaces(Parser parser)
    { int numUnresolved = 0;
      // The local of the same name walks the list, while removing the first entry must rewrite the
      // field, hence the explicit this.
      ImplementationList implementationList = this.implementationList;
      // CSF_IMPLEMENTSINTERFACES is set as soon as the list is non-empty, even if every entry is
      // later unlinked.
      if (implementationList != null)
        { flags |= CSF_IMPLEMENTSINTERFACES;
          ImplementationList prevImplPtr = null;
          do
            { try
                { int tpos = implementationList.interfaceSymbol.pos;
                  TypeSymbol aTypeSymbol = implementationList.interfaceSymbol.resolveType(parser,tpos,true,true,false);
                  if (aTypeSymbol.isErroneous())
                    aTypeSymbol = TypeSymbol.errorSymbol;
                  if (!(aTypeSymbol instanceof ClassSymbol))
                    { if (prevImplPtr == null)
                        this.implementationList = implementationList.next;
                      else
                        prevImplPtr.next = implementationList.next;
                    }
                  else
                    { if (aTypeSymbol.equalTo(parser.javaIoSerializableSymbol))
                        flags |= CSF_SERIALIZABLE;
                      implementationList.interfaceSymbol = (ClassSymbol)aTypeSymbol;
                      { ClassSymbol interfaceSymbol = (ClassSymbol)aTypeSymbol;
                        if (interfaceSymbol.isDeprecated() && !isDeprecated())
                          parser.warning(this,Message.warningOverridesDeprecated,this.pos,interfaceSymbol.errorName(),Message.implementedString,Message.classString);
                        if (interfaceSymbol.isGenericType())
                          flags |= CSF_INVOLVES_GENERICS;
                      }
                      prevImplPtr = implementationList;
                    }
                }
              catch (UnresolvedSuperClassException e)
                { numUnresolved++;
                }
              implementationList = implementationList.next;
            }
          while (implementationList != null);
        }
      return numUnresolved;
    }

  /**
   * Returns the unresolved count from the type parameter list, or 0 for a class without one.
   */
  int resolveTypeParameters(Parser parser)
    { TypeParameterList tPListElement = cd.getTypeParameterList();
      if (tPListElement != null)
        return tPListElement.resolve(parser);
      else
        return 0;
    }

  /**
   * Resolves every named inner class, then its superclass, interfaces, type parameters and own
   * inner classes, depth first, summing the unresolved counts. Each inner class is handled under
   * parser resolution state saved for it and restored afterwards, and the list entry is replaced
   * by the resolved symbol. Anonymous classes are skipped.
   */
  int resolveInnerClasses(Parser parser)
    { int numUnresolved = 0;
      TypeSymbolList typeSymbolElement = cd.innerClassList;
      while (typeSymbolElement != null)
        { TypeSymbol innerClass = typeSymbolElement.typeSymbol;
          if (!innerClass.isAnonymousInnerClass())
            { RawClassSymbol innerClassSymbol = (RawClassSymbol)innerClass.resolveType(parser,0,true,true,false);
              Object state = parser.saveResolutionState(innerClassSymbol);
              numUnresolved += innerClassSymbol.resolveSuperClass(parser,false);
              numUnresolved += innerClassSymbol.resolveInterfaces(parser);
              numUnresolved += innerClassSymbol.resolveTypeParameters(parser);
              numUnresolved += innerClassSymbol.resolveInnerClasses(parser);
              typeSymbolElement.typeSymbol = innerClassSymbol;
              parser.restoreResolutionState(state);
            }
          typeSymbolElement = typeSymbolElement.next;
        }
      return numUnresolved;
    }

  /**
   * Runs checkComplexCyclicInheritance for each named inner class; the cast requires those entries
   * to be InnerClassSymbol.
   */
  void checkInnerClasses(Parser parser)
    { TypeSymbolList typeSymbolElement = cd.innerClassList;
      while (typeSymbolElement != null)
        { TypeSymbol innerClass = typeSymbolElement.typeSymbol;
          if (!innerClass.isAnonymousInnerClass())
            checkComplexCyclicInheritance(parser,(InnerClassSymbol)innerClass);
          typeSymbolElement = typeSymbolElement.next;
        }
    }

  /**
   * Resolves each field type while the field and its position are published on the parser, so
   * errors raised deeper down, such as the not-found message in loadType, can point at the field.
   * The finally block clears both even on failure, before the serialVersionUID check runs.
   */
  void resolveFields(Parser parser)
    { try
        { FieldSymbol fieldList = cd.fieldList;
          while (fieldList != null)
            { parser.currentFieldSymbol = fieldList;
              parser.currentResolveTypePos = fieldList.tpos;
              fieldList.type = fieldList.type.resolveType(parser,fieldList.tpos,true,true,false);
              fieldList = fieldList.nextInClass;
            }
        }
      finally
        { parser.currentFieldSymbol = null;
          parser.currentResolveTypePos = 0;
        }
      // Enums, anonymous classes, interfaces and non-serializable classes are not checked for
      // serialVersionUID.
      if (isEnum() || isAnonymousInnerClass() || isInterface() || !isAssignmentCompatible(parser,parser.javaIoSerializableSymbol))
        return;
      FieldSymbol serialVersionUIDVariable = (FieldSymbol)classScope.lookupSpecificSymbolInScope(Identifier.serialVersionUIDIdentifier,2,false);
      // serialVersionUID has to be a static final long
      if (serialVersionUIDVariable == null || (serialVersionUIDVariable.access & 0x18) != 0x18 || serialVersionUIDVariable.type != TypeSymbol.longSymbol)
        parser.warning(this,Message.warningNoSerialVersionUID,pos,errorName());
    }

  /**
   * Resolves and checks each declared method's signature: type parameters, throws types, the
   * result type, the parameter count, then the local variable slots. MSF_INVOLVES_GENERICS is set
   * when the method declares type parameters or when a throws, result or parameter type involves
   * generics. The current method and position are published on the parser for error reports and
   * cleared in finally.
   */
  void resolveMethods(Parser parser)
    { try
        { MethodSymbol methodList = cd.methodList;
          while (methodList != null)
            { parser.currentMethodSymbol = methodList;
              TypeParameterList tParmElement = methodList.typeParameterList;
              if (tParmElement != null)
                { methodList.flags |= MethodSymbol.MSF_INVOLVES_GENERICS;
                  do
                    { parser.currentResolveTypePos = tParmElement.typeParameter.pos;
                      TypeSymbol resolvedTypeParameter = tParmElement.typeParameter.resolveType(parser,0,true,true,false);
                      // An erroneous type parameter keeps its slot but gets
                      // parser.javaLangObjectPcs as its bound and no interface bounds, so later
                      // checks see a usable bound.
                      if (resolvedTypeParameter.isErroneous())
                        { tParmElement.typeParameter.bound = parser.javaLangObjectPcs;
                          tParmElement.typeParameter.interfaceBounds = null;
                        }
                      else
                        tParmElement.typeParameter = (TypeParameterSymbol)resolvedTypeParameter;
                      tParmElement = tParmElement.next;
                    }
                  while (tParmElement != null);
                }
              MethodSymbol.ThrowsList throwsElement = methodList.throwsList;
              while (throwsElement != null)
                { parser.currentResolveTypePos = throwsElement.getPos();
                  TypeSymbol resolvedType = throwsElement.throwsType.resolveType(parser,throwsElement.getPos(),true,true,false);
                  if (resolvedType.involvesGenerics())
                    methodList.flags |= MethodSymbol.MSF_INVOLVES_GENERICS;
                  throwsElement.throwsType = resolvedType;
                  throwsElement = throwsElement.next;
                }
              parser.currentResolveTypePos = methodList.tpos;
              { TypeSymbol resolvedType = methodList.resultType.resolveType(parser,methodList.tpos,false,true,false);
                if (resolvedType.involvesGenerics())
                  methodList.flags |= MethodSymbol.MSF_INVOLVES_GENERICS;
                methodList.resultType = resolvedType;
              }
              // More than 255 declared parameters (actualArgCount) is reported as
              // errorTooManyParameters.
              if (methodList.actualArgCount > 255)
                parser.error(Error.errorTooManyParameters,methodList.pos,methodList.isErroneous(),methodList.errorName());
              // Local variable types are resolved and checked for access. Only parameter types,
              // the first actualArgCount slots, set MSF_INVOLVES_GENERICS. Null slots are skipped.
              for (int i = 0; i < methodList.localVarCount; i++)
                { MethodVariableSymbol methodVariable = (MethodVariableSymbol)methodList.cmd.localVariables.get(i);
                  if (methodVariable != null)
                    { parser.currentResolveTypePos = methodVariable.tpos;
                      TypeSymbol resolvedType = methodVariable.type.resolveType(parser,methodVariable.tpos,false,true,false);
                      methodVariable.type = resolvedType;
                      if (i < methodList.actualArgCount && resolvedType.involvesGenerics())
                        methodList.flags |= MethodSymbol.MSF_INVOLVES_GENERICS;
                      // Accessibility is checked on the base type of an array type.
                      if (resolvedType.isArrayType())
                        resolvedType = ((ArraySymbol)resolvedType).baseType;
                      // An inaccessible class type is still allowed when both classes share a
                      // top-level class, or when the type is protected (bit 4) and
                      // topClass2.isSuperclass(topClass1) holds; continue then skips the error.
                      // For example, a private member class Outer$A used as a parameter type in
                      // Outer$B passes because both top-level classes are Outer.
                      if (resolvedType.isClass() && !resolvedType.isAccessible(this))
                        { if (resolvedType.isInnerClass() || isInnerClass())
                            { RawClassSymbol topClass1 = this.getTopLevelClass();
                              RawClassSymbol topClass2 = ((ClassSymbol)resolvedType).getTopLevelClass();
                              if (topClass1 == topClass2)
                                continue;
                              if ((resolvedType.access & 4) != 0 && topClass2.isSuperclass(topClass1))
                                continue;
                            }
                          // The message names "private" when bit 2 of the type's access is set,
                          // and "protected" otherwise.
                          parser.error(Message.errorAccessError,methodVariable.pos,resolvedType.isErroneous(),resolvedType.errorName(),(resolvedType.access & 2) != 0 ? "private" : "protected",Message.inString + " " + errorName());
                        }
                    }
                }
              methodList = methodList.nextInClass;
            }
        }
      finally
        { parser.currentMethodSymbol = null;
          parser.currentResolveTypePos = 0;
        }
    }

  /**
   * Checks the interface lists of this class and every superclass, and, recursively, of every
   * interface reached; unresolved entries are resolved in place first and erroneous ones skipped.
   * Each entry is compared with the entries after it, so implements A, B, A gives one
   * repeated-inheritance error. An entry that is not an interface is also reported. All errors use
   * the caller's pos.
   */
  void checkInterfaces(Parser parser,int pos)
    { ClassSymbol aClassSymbol = this;
      do
        { ImplementationList iListElement = aClassSymbol.getImplementationList();
          do
            { if (iListElement == null)
                break;
              ClassSymbol interfaceSymbol = iListElement.interfaceSymbol;
              if (interfaceSymbol instanceof UnresolvedClassSymbol)
                iListElement.interfaceSymbol = interfaceSymbol = (ClassSymbol)interfaceSymbol.resolveType(parser,0,true,true,false);
              if (!interfaceSymbol.isErroneous())
                { RawClassSymbol rawSymbol = interfaceSymbol.getClassSymbol();
                  ImplementationList ilistElement2 = iListElement.next;
                  while (ilistElement2 != null)
                    { if (rawSymbol.equalTo(ilistElement2.interfaceSymbol.getClassSymbol()))
                        parser.error(Message.errorRepeatedInheritance,pos,false,rawSymbol.errorName());
                      ilistElement2 = ilistElement2.next;
                    }
                  if (!rawSymbol.isInterface())
                    parser.error(Message.errorNotInterface,pos,false,rawSymbol.errorName());
                  rawSymbol.checkInterfaces(parser,pos);
                }
              iListElement = iListElement.next;
            }
          while (true);
          aClassSymbol = aClassSymbol.getSuperClassSymbol();
        }
      while (aClassSymbol != null);
    }

  /**
   * For an abstract class (asserted), copies into this class's method list each abstract table
   * method that an interface defines and that is not defined here. The copy keeps the name, result
   * type, access, argument list object and counts, with one null local-variable slot per
   * parameter. cd.methodTable must already be built, and the table itself is left unchanged.
   */
  void addInheritedInterfaceMethods(Parser parser)
    { assert((access & 0x400) != 0);
      int index = cd.methodTable.length;
      while (--index >= 0)
        { MethodSymbol methodTableEntry = cd.methodTable[index];
          if ((methodTableEntry.access & 0x400) != 0 && this != methodTableEntry.definingClass)
            if (methodTableEntry.definingClass.isInterface())
              { MethodSymbol aMethodSymbol = new MethodSymbol(0,this,methodTableEntry.identifier,methodTableEntry.resultType
                ,0,methodTableEntry.access,null,true);
                aMethodSymbol.argumentList = methodTableEntry.argumentList;
                aMethodSymbol.argCount = methodTableEntry.argCount;
                aMethodSymbol.localVarCount = aMethodSymbol.actualArgCount = methodTableEntry.actualArgCount;
                int localIndex = aMethodSymbol.localVarCount;
                while (--localIndex >= 0)
                  aMethodSymbol.cmd.localVariables.add(null);
                aMethodSymbol.nextInClass = cd.methodList;
                cd.methodList = aMethodSymbol;
              }
        }
    }

  /**
   * Reports errorShouldBeAbstract for each abstract (0x400) table entry that is declared here or
   * comes from an interface this class implements directly or indirectly. When the direct
   * superclass is abstract, every abstract entry is reported. cd.methodTable must already be
   * built.
   */
  void checkImplementationsOfAbstractMethods(Parser parser)
    { boolean abstractSuperclass = false;
      ClassSymbol superClass = getSuperClassSymbol();
      if (superClass != null && (superClass.access & 0x400) != 0)
        abstractSuperclass = true;
      int index = cd.methodTable.length;
      while (--index >= 0)
        { MethodSymbol methodTableEntry = cd.methodTable[index];
          if ((methodTableEntry.access & 0x400) != 0 && (methodTableEntry.definingClass == this
            || implementsInterfaceDirectlyIndirectly(methodTableEntry.definingClass) || abstractSuperclass))
            parser.error(Message.errorShouldBeAbstract,pos,methodTableEntry.isErroneous(),errorName(),methodTableEntry.errorName(),methodTableEntry.definingClass.errorName());
        }
    }

  /**
   * Shorter form that names parser.currentClassSymbol at the end of a not-found message.
   */
  final void loadType(Parser parser,int tpos,boolean pruneErrors,boolean methodTable)
    { loadType(parser,tpos,parser.currentClassSymbol,pruneErrors,methodTable);
    }

  /**
   * Fills in a class that has no scope yet. A class file is tried first. If that leaves no scope,
   * the options are asked for a source file, and if the parser accepts it a NewSourceException
   * unwinds the caller. If neither works, the class is reported as not found and given empty
   * contents. With methodTable true, this call pushes and pops this class on
   * parser.currentClassesBeingResolved itself.
   */
  final void loadType(Parser parser,int tpos,ClassSymbol currentlyResolvedClass,boolean pruneErrors,boolean methodTable)
    { if (classScope == null && (flags & CSF_ERRORFLAGGED) == 0)
        { if (methodTable)
            parser.currentClassesBeingResolved.add(this);
          try
            { boolean saveSuspendStaticContextChecking = parser.suspendStaticContextChecking;
              // Static-context checking is suspended during the read, and the saved value is
              // restored right after it.
              parser.suspendStaticContextChecking = true;
              ClassFileReader.readClassFile(parser,tpos,this,pruneErrors);
              parser.suspendStaticContextChecking = saveSuspendStaticContextChecking;
              if (classScope == null)
                { Storage source = parser.options.findStorageOfSource(this);
                  // A source file found for the class is added to the compilation, and the
                  // exception hands control to whoever handles NewSourceException.
                  if (source != null)
                    if (parser.addSourceFile(source))
                      throw new NewSourceException();
                }
              // From here on the class is marked erroneous, so no later call tries to load it
              // again.
              if (classScope == null)
                { flags |= CSF_ERRORFLAGGED;
                  StringBuffer sb = new StringBuffer();
                  Set visitedClassNames = new HashSet();
                  // The message lists the classes being resolved from innermost outward, skipping
                  // the top entry, which is this class when methodTable pushed it. Null entries
                  // and repeated names are dropped: a stack [A, B, A, this] appends " in A" then "
                  // in B" using Message.inString, and the second A is dropped. The currently
                  // resolved class comes last.
                  int i = parser.currentClassesBeingResolved.size()-2;
                  while (i >= 0)
                    { ClassSymbol parserClassElement = (ClassSymbol)parser.currentClassesBeingResolved.get(i);
                      if (parserClassElement != null)
                        { String currentClassName = parserClassElement.errorName();
                          if (!visitedClassNames.contains(currentClassName))
                            { visitedClassNames.add(currentClassName);
                              sb.append(" ");
                              sb.append(Message.inString);
                              sb.append(" ");
                              sb.append(currentClassName);
                            }
                        }
                      --i;
                    }
                  if (currentlyResolvedClass != null)
                    { sb.append(" ");
                      sb.append(Message.inString);
                      sb.append(" ");
                      sb.append(currentlyResolvedClass.errorName());
                    }
                  // A zero position falls back to the parser's current resolve position, then to
                  // the current statement's position.
                  if (tpos == 0)
                    if (parser.currentResolveTypePos != 0)
                      tpos = parser.currentResolveTypePos;
                    else if (parser.currentStatement != null)
                      tpos = parser.currentStatement.pos;
                  parser.error(Message.errorNotFound,tpos,false,identifier.toString(),sb.toString());
                  // The class gets an empty scope, parser.javaLangObjectPcs as superclass, access
                  // bit 1 (which isAccessible accepts from anywhere) and an empty method table, so
                  // later lookups and table reads can work on it.
                  classScope = new ClassScope(this,scope,parser);
                  superClass = parser.javaLangObjectPcs;
                  access |= 1;
                  cd.methodTable = new MethodSymbol[0];
                }
            }
          finally
            { if (methodTable)
                { int numElements = parser.currentClassesBeingResolved.size();
                  parser.currentClassesBeingResolved.remove(numElements-1);
                }
            }
        }
    }

  /**
   * Resolves field initializers with data-flow checking suspended and new def/pos/use bit sets
   * sized by the number of such fields. addField prepends, so cd.fieldList runs newest first and
   * the collected list does too; walking it from the last index down to 0 visits fields in the
   * order they were added. Each resolved initializer replaces the old one, and bit 4 is set on the
   * field.
   */
  void resolveFieldInitializers(Parser parser)
    { try
        { ArrayList fieldsWithInitializer = new ArrayList();
          FieldSymbol fieldSymbolElement = cd.fieldList;
          while (fieldSymbolElement != null)
            { if (fieldSymbolElement.initializer != null)
                fieldsWithInitializer.add(fieldSymbolElement);
              fieldSymbolElement = fieldSymbolElement.nextInClass;
            }
          parser.suspendDataFlowChecking = true;
          int numFieldsWithInitializer = fieldsWithInitializer.size();
          parser.defSet = new BitSet(numFieldsWithInitializer);
          parser.posSet = new BitSet(numFieldsWithInitializer);
          parser.useSet = new BitSet(numFieldsWithInitializer);
          // static initializers first, then instance initializers
          int i = numFieldsWithInitializer;
          while (--i >= 0)
            { FieldSymbol thisFieldSymbol = (FieldSymbol)fieldsWithInitializer.get(i);
              assert(thisFieldSymbol.initializer != null);
              if ((thisFieldSymbol.access & 8) != 0)
                { parser.currentFieldSymbol = thisFieldSymbol;
                  // takeAssignmentContext decides whether the initializer gets the field type as
                  // assignment context, which is set on the parser before resolving.
                  if (thisFieldSymbol.initializer.takeAssignmentContext())
                    parser.assignmentContext = thisFieldSymbol.type;
                  parser.currentResolveTypePos = thisFieldSymbol.initializer.pos;
                  Expression initializer = thisFieldSymbol.initializer.resolveAndCheck(parser);
                  // Static initializers are tested for constant-ness right away, so a final field
                  // that becomes constant leaves the pending class-initializer list.
                  makeNonConstInitializerConst(parser,thisFieldSymbol,initializer);
                  thisFieldSymbol.initializer = initializer;
                  thisFieldSymbol.flags |= 4;
                }
            }
          i = numFieldsWithInitializer;
          while (--i >= 0)
            { FieldSymbol thisFieldSymbol = (FieldSymbol)fieldsWithInitializer.get(i);
              if ((thisFieldSymbol.access & 8) == 0)
                { parser.currentFieldSymbol = thisFieldSymbol;
                  if (thisFieldSymbol.initializer.takeAssignmentContext())
                    parser.assignmentContext = thisFieldSymbol.type;
                  parser.currentResolveTypePos = thisFieldSymbol.initializer.pos;
                  thisFieldSymbol.initializer = thisFieldSymbol.initializer.resolveAndCheck(parser);
                  thisFieldSymbol.flags |= 4;
                }
            }
        }
      finally
        { parser.currentResolveTypePos = 0;
          // The finally block resets every parser field used here, including the bit sets, even if
          // resolution throws.
          parser.suspendDataFlowChecking = false;
          parser.defSet = null;
          parser.posSet = null;
          parser.useSet = null;
          parser.currentStatement = null;
          parser.currentFieldSymbol = null;
        }
    }

  /**
   * Folds the initializer of each static field not yet marked constant (bit 2). When folding
   * returns a different expression, it replaces the initializer and makeNonConstInitializerConst
   * decides whether the field is now constant. Returns true when at least one field newly became
   * constant in this pass.
   */
  boolean findConstantFields(Parser parser)
    { boolean changed = false;
      FieldSymbol fieldSymbolElement = cd.fieldList;
      while (fieldSymbolElement != null)
        { Expression initializer = fieldSymbolElement.initializer;
          if (initializer != null && (fieldSymbolElement.access & 8) != 0 && (fieldSymbolElement.flags & 2) == 0)
            { Expression constExpr = initializer.constantFolding();
              if (constExpr != fieldSymbolElement.initializer)
                { if (makeNonConstInitializerConst(parser,fieldSymbolElement,constExpr))
                    changed = true;
                  fieldSymbolElement.initializer = constExpr;
                }
            }
          fieldSymbolElement = fieldSymbolElement.nextInClass;
        }
      return changed;
    }

  /**
   * Marks a final (0x10) field as constant when its initializer is a constant expression of a
   * fitting type. That means a string constant for a field whose type equals
   * parser.javaLangStringSymbol, or an initializer type and field type whose typeClass both have
   * no bits outside 0x3f. On success it sets CSF_CONSTANTVALUES on the class and bit 2 on the
   * field, drops the field from the pending class-initializer list and returns true.
   */
  private boolean makeNonConstInitializerConst(Parser parser,FieldSymbol field,Expression initializer)
    { boolean isConst = false;
      if ((field.access & 0x10) != 0 && initializer.kind == Expression.EK_CONSTANT)
        { if (initializer instanceof StringConstantExpression && field.type.equalTo(parser.javaLangStringSymbol))
            isConst = true;
          else if ((initializer.getType().typeClass & ~0x3f) == 0)
            if ((field.type.typeClass & ~0x3f) == 0)
              isConst = true;
          if (isConst)
            { this.flags |= CSF_CONSTANTVALUES;
              field.flags |= 2;
              removeNonConstStaticInitializer(field);
              return true; 
            }
        }
      return false;
    }

  /**
   * Checks each initializer against its field type. An erroneous initializer or field type becomes
   * the shared ErrorExpression.errorExpression. Between reference types, an incompatible
   * initializer is replaced by an ErrorExpression holding the reported error and skipped, and a
   * compatible one gets an unchecked-conversion check. Every other surviving initializer is
   * converted to the field type with promoteType.
   */
  void assignFieldInitializers(Parser parser)
    { for (FieldSymbol fieldSymbolElement = cd.fieldList; fieldSymbolElement != null; fieldSymbolElement = fieldSymbolElement.nextInClass)
        { Expression initializer = fieldSymbolElement.initializer;
          if (initializer != null)
            { TypeSymbol fieldType = fieldSymbolElement.type;
              TypeSymbol initializerType = initializer.getType();
              parser.currentFieldSymbol = fieldSymbolElement;
              if (initializerType.isErroneous() || fieldType.isErroneous())
                fieldSymbolElement.initializer = ErrorExpression.errorExpression;
              else
                { if (fieldType.isReferenceType() && initializerType.isReferenceType())
                    if (((ReferenceTypeSymbol)initializerType).isAssignmentCompatible(parser,(ReferenceTypeSymbol)fieldType))
                      fieldType.checkUncheckConversion(parser,initializer.pos,initializerType,false);
                    else
                      { Error error = parser.error(Message.errorIncompatibleTypes,initializer.pos,false,initializerType.errorName(),fieldType.errorName());
                        fieldSymbolElement.initializer = new ErrorExpression(error);
                        continue;
                      }
                  fieldSymbolElement.initializer = initializer.promoteType(parser,fieldType);
                }
            }
        }
      parser.currentFieldSymbol = null;
      // Creates the class initializer only when static initializers are still pending after the
      // loop.
      flushNonConstStaticInitializers();
    }

  /**
   * Resolves method bodies: first every non-constructor, then, for classes but not interfaces, the
   * constructors, which are skipped in anonymous classes unless they are enums. Then come
   * fixConstructors for named classes, checks on final and static fields and static member
   * classes, and detection of constructors that call each other. With verbose on, the time taken
   * is logged.
   */
  void resolveMethodBodies(Parser parser)
    { long msecs = System.currentTimeMillis();
      MethodSymbol methodSymbolElement = cd.methodList;
      while (methodSymbolElement != null)
        { if (!methodSymbolElement.isConstructor())
            methodSymbolElement.resolveMethod(parser);
          methodSymbolElement = methodSymbolElement.nextInClass;
        }
      if ((access & 0x200) == 0)
        { methodSymbolElement = cd.methodList;
          while (methodSymbolElement != null)
            { if (methodSymbolElement.isConstructor())
                if (isEnum() || !isAnonymousInnerClass())
                  methodSymbolElement.resolveMethod(parser);
              methodSymbolElement = methodSymbolElement.nextInClass;
            }
        }
      if (!isAnonymousInnerClass())
        fixConstructors(parser);
      FieldSymbol fieldSymbol = cd.fieldList;
      while (fieldSymbol != null)
        { if (!fieldSymbol.isSynthetic())
            { if ((fieldSymbol.access & 0x10) != 0 && (fieldSymbol.flags & ~0x7fff) == 0)
                if ((fieldSymbol.access & 8) != 0)
                  parser.error(Message.errorNotInitialized,fieldSymbol.pos,fieldSymbol.isErroneous(),fieldSymbol.errorName());
                else if ((fieldSymbol.flags & 0x4000) != 0)
                  parser.error(Message.errorNotInitialized,fieldSymbol.pos,fieldSymbol.isErroneous(),fieldSymbol.errorName());
              // A static field that is not constant (bit 2 clear) is an error in a non-static
              // inner or local class; enums and interfaces are exempt.
              if ((fieldSymbol.access & 8) != 0 && (fieldSymbol.flags & 2) == 0)
                if (!isEnum())
                  if (!isInterface())
                    if (isNonStaticInnerClass() || isLocalInnerClass())
                      parser.error(Message.errorInnerCannotHaveStatics,fieldSymbol.pos,false);
            }
          fieldSymbol = fieldSymbol.nextInClass;
        }
      // follow the chain of this(...) calls to detect constructors invoking each other
      MethodSymbol initializer = (MethodSymbol)classScope.lookupSpecificSymbolInScope(Identifier.initializerIdentifier,8,true);
      // A constructor whose flags carry MSF_CONSTRUCTOR_CALL_THIS is followed through the method
      // invoked by its first statement. Reaching the starting constructor again means the
      // constructors call each other in a loop. A null body, an empty body, an error expression or
      // a target without that flag ends the walk without an error.
      nextInitializer:
      for ( ; initializer != null; initializer = initializer.nextWithSameName)
        if ((initializer.flags & MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS) != 0)
          { MethodSymbol calledConstructor = initializer;
            // Trace: A() starts with this(1) and A(int) starts with this(). From A() the walk
            // reaches A(int), then A(), which is the start, so an error is reported on A(); the
            // outer loop later repeats the walk from A(int) and reports it too.
            do
              { StatementList statList = calledConstructor.cmd.statementList;
                if (statList == null)
                  continue nextInitializer;
                ExpressionStatement firstStat = (ExpressionStatement)statList.first;
                if (firstStat == null || firstStat.expr instanceof ErrorExpression)
                  continue nextInitializer;
                calledConstructor = (MethodSymbol)((InvokeExpression)firstStat.expr).method;
                if (calledConstructor == null || (calledConstructor.flags & MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS) == 0)
                  continue nextInitializer;
              }
            while (calledConstructor != initializer);
            parser.error(Error.errorCyclicConstructors,initializer.pos,false,initializer.errorName());
          }
      // Non-static inner and local classes may not declare static member classes; synthetic and
      // local ones are exempt.
      if (!isInterface() && (isNonStaticInnerClass() || isLocalInnerClass()))
        { TypeSymbolList typeSymbolElement = cd.innerClassList;
          while (typeSymbolElement != null)
            { if ((typeSymbolElement.typeSymbol.access & 8) != 0)
                if (!typeSymbolElement.typeSymbol.isSynthetic() && !typeSymbolElement.typeSymbol.isLocalInnerClass())
                  parser.error(Message.errorInnerCannotHaveStatics,typeSymbolElement.typeSymbol.pos,false);
              typeSymbolElement = typeSymbolElement.next;
            }
        }
      if (parser.options.verbose)
        parser.options.log.println("[" + Message.resolvingString + " " + toString() + " " + (System.currentTimeMillis() - msecs) + "ms ]");
    }

  /**
   * Decides whether an annotation element may have this type. Allowed are numeric types, typeKind
   * 2, types equal to parser.javaLangStringSymbol or parser.javaLangClassSymbol, types with an
   * enum or annotation bit (0x6000), and one-dimensional arrays of these. int[] passes through its
   * base type, while int[][] fails on dimension 2.
   */
  private static boolean isValidElementType(Parser parser,TypeSymbol type)
    { if (type.isArrayType())
        { ArraySymbol arraySymbol = (ArraySymbol)type;
          if (arraySymbol.dimension > 1)
            return false;
          type = arraySymbol.baseType;
        }
      return type.isNumericType() || type.typeKind == 2 || type.equalTo(parser.javaLangStringSymbol)
        || type.equalTo(parser.javaLangClassSymbol) || (type.access & 0x6000) != 0;
    }

  /**
   * Resolves only the annotation types, not their values, on the class, each method, each
   * local-variable slot of each method and each field. A method gets MSF_HAS_PARAMETER_ANNOTATIONS
   * as soon as any of its slots carries an annotation, and empty slots are null and skipped.
   */
  void resolveAnnotationTypes(Parser parser)
    { if (annotation != null)
        annotation.resolveAnnotationType(parser,this);
      MethodSymbol methodList = cd.methodList;
      while (methodList != null)
        { Annotation methodAnnotation = methodList.getAnnotations();
          if (methodAnnotation != null)
            methodAnnotation.resolveAnnotationType(parser,methodList);
          for (int i = 0; i < methodList.localVarCount; i++)
            { MethodVariableSymbol localVariableSymbol = (MethodVariableSymbol)methodList.cmd.localVariables.get(i);
              if (localVariableSymbol != null && localVariableSymbol.annotation != null)
                { localVariableSymbol.annotation.resolveAnnotationType(parser,localVariableSymbol);
                  methodList.flags |= MethodSymbol.MSF_HAS_PARAMETER_ANNOTATIONS;
                }
            }
          methodList = methodList.nextInClass;
        }
      FieldSymbol fieldList = cd.fieldList;
      while (fieldList != null)
        { if (fieldList.annotation != null)
            fieldList.annotation.resolveAnnotationType(parser,fieldList);
          fieldList = fieldList.nextInClass;
        }
    }

  /**
   * Resolves and checks annotation values on the same members as resolveAnnotationTypes, with
   * data-flow checking suspended and bit sets sized by cd.fieldCount. In an annotation type, each
   * method other than the class initializer must return a valid element type. The parser fields
   * are reset at the end.
   */
  void resolveAnnotations(Parser parser)
    { parser.suspendDataFlowChecking = true;
      short numFields = cd.fieldCount;
      parser.defSet = new BitSet(numFields);
      parser.posSet = new BitSet(numFields);
      parser.useSet = new BitSet(numFields);
      if (annotation != null)
        annotation.resolveAndCheck(parser,this);
      MethodSymbol methodList = cd.methodList;
      while (methodList != null)
        { if (isAnnotation() && !methodList.isClassInitializer())
            { TypeSymbol returnType = methodList.resultType;
              if (!isValidElementType(parser,returnType))
                parser.error(Message.errorTypeNotAllowed,methodList.tpos,returnType.isErroneous(),returnType.errorName());
            }
          Annotation methodAnnotation = methodList.getAnnotations();
          if (methodAnnotation != null)
            methodAnnotation.resolveAndCheck(parser,methodList);
          for (int i = 0; i < methodList.localVarCount; i++)
            { MethodVariableSymbol localVariableSymbol = (MethodVariableSymbol)methodList.cmd.localVariables.get(i);
              if (localVariableSymbol != null && localVariableSymbol.annotation != null)
                localVariableSymbol.annotation.resolveAndCheck(parser,localVariableSymbol);
            }
          methodList = methodList.nextInClass;
        }
      FieldSymbol fieldList = cd.fieldList;
      while (fieldList != null)
        { if (fieldList.annotation != null)
            fieldList.annotation.resolveAndCheck(parser,fieldList);
          fieldList = fieldList.nextInClass;
        }
      parser.suspendDataFlowChecking = false;
      parser.defSet = null;
      parser.posSet = null;
      parser.useSet = null;
    }
        
  /**
   * Finds a non-synthetic method with this name and argument list, first among this class's
   * methods, then up the superclass chain. In superclasses, methods with the private (2), static
   * (8) or abstract (0x400) bit are passed over. compareMethod is given a null result type.
   */
  private MethodSymbol findMethod(Identifier identifier,ArgumentVariableList argumentList)
    { for (RawClassSymbol c = this; c != null; c = c.superClass == null ? null : c.superClass.getClassSymbol())
        { MethodSymbol methodList = c.cd.methodList;
          while (methodList != null)
            { if (!methodList.isSynthetic() && (c == this || (methodList.access & 0x40a) == 0))
                if (methodList.compareMethod(identifier,argumentList,null))
                  return methodList;
              methodList = methodList.nextInClass;
            }
        }
      return null;
    }

  /**
   * True when this class already declares a bridge with the candidate's name, arguments and result
   * type.
   */
  private boolean findBridgeMethod(MethodSymbol candidate)
    { for (MethodSymbol methodList = cd.methodList; methodList != null; methodList = methodList.nextInClass)
        { if (methodList.isBridgeMethod())
            if (methodList.compareMethod(candidate.identifier,candidate.argumentList,candidate.resultType))
              return true;
        }
      return false;
    }

  /**
   * Adds to this class a bridge for candidate, a method of a generic supertype, when the
   * parameterization tVarList changes its signature; static methods, constructors and generated or
   * synthetic methods never get one. Without type variables, the candidate's own arguments are
   * used unchanged. Otherwise each argument type that mentions a type parameter goes through
   * applyTypeVariables, and if neither the result nor any argument mentions one, no bridge is
   * made.
   */
  private void checkForAndCreateBridgeMethod(MethodSymbol candidate,TypeParameterList tParmList,TypeVariableList tVarList)
    { if ((candidate.access & 8) != 0 || candidate.isConstructor())
        return;
      if (candidate.isGenerated() || candidate.isSynthetic())
        return;
      ArgumentVariableList argList;
      if (tVarList == null)
        argList = candidate.argumentList;
      else
        { boolean needBridge = false;
          if (candidate.resultType.containsTypeParameterDefinedBy(null))
            needBridge = true;
          ArgumentVariableList lastArgumentListElement = null;
          argList = null;
          short argNr = 1;
          for (ArgumentVariableList orgArgumentList = candidate.argumentList; orgArgumentList != null; orgArgumentList = orgArgumentList.next)
            { TypeSymbol type = orgArgumentList.argSymbol.type;
              // a type parameter of the method itself stands for its bound (<E extends T> m(E))
              if (type.isTypeParameter() && ((TypeParameterSymbol)type).definingSymbol == candidate)
                type = ((TypeParameterSymbol)type).bound;
              if (type.containsTypeParameterDefinedBy(null))
                { type = type.applyTypeVariables(tParmList,tVarList);
                  needBridge = true;
                }
              // The substituted arguments are numbered from 1 and only serve to match this class's
              // methods in findMethod.
              ArgumentVariableSymbol symbol = new ArgumentVariableSymbol(0,null,null,type,0,(short)0,null,argNr++);
              ArgumentVariableList argElement = new ArgumentVariableList(symbol);
              if (argList == null)
                lastArgumentListElement = argList = argElement;
              else
                lastArgumentListElement = lastArgumentListElement.next = argElement;
            }
          if (!needBridge)
            return;
        }
      // A bridge is needed only when this class declares or inherits (concrete) a non-synthetic
      // method matching the substituted arguments whose signature differs from the candidate's. An existing bridge
      // with the same name, arguments and result prevents a duplicate.
      MethodSymbol bridgeCandidate = findMethod(candidate.identifier,argList);
      // Example: with S<T> declaring m(T) and C extends S<String> declaring m(String), the
      // substituted list is (String) and findMethod finds C.m(String). Since its signature differs
      // from S.m's, C receives a bridge m with S.m's argument list.
      if (bridgeCandidate == null || Identifier.compare(bridgeCandidate.getSignature(),candidate.getSignature()))
        return;
      if (findBridgeMethod(candidate))
        return;
      // bridge methods are neither abstract nor native, and are marked bridge and synthetic
      MethodSymbol bridgeMethod = new MethodSymbol(0,this,candidate.identifier,candidate.resultType
        ,0,(short)((candidate.access & ~0x500) | 0x40 | 0x1000),null,true);
      // The bridge copies candidate's argument list, counts and a compiled copy of its throws
      // list, and gets one null local slot per parameter.
      bridgeMethod.argumentList = candidate.argumentList;
      bridgeMethod.argCount = candidate.argCount;
      bridgeMethod.localVarCount = bridgeMethod.actualArgCount = candidate.actualArgCount;
      bridgeMethod.flags |= MethodSymbol.MSF_SYNTHETIC;
      bridgeMethod.throwsList = MethodSymbol.ThrowsList.copyIntoCompiledThrowsList(candidate.throwsList);
      short index = bridgeMethod.localVarCount;
      while (--index >= 0)
        bridgeMethod.cmd.localVariables.add(null);
      // The annotation field holds the method the bridge forwards to; generateCode casts it back
      // to MethodSymbol and passes it to generateBridgeMethod.
      bridgeMethod.annotation = bridgeCandidate;
      // The bridge is prepended to cd.methodList, so findBridgeMethod sees it when later
      // candidates are checked.
      bridgeMethod.nextInClass = cd.methodList;
      cd.methodList = bridgeMethod;
    }

  /**
   * Offers every method of the generic declaration behind genericClass as a bridge candidate,
   * using that declaration's type parameters and genericClass's type arguments.
   */
  private void addBridgeMethodsToClass(Parser parser,ParameterizedClassSymbol genericClass)
    { TypeParameterList tParmList = genericClass.genericClassSymbol.cd.getTypeParameterList();
      TypeVariableList tVarList = genericClass.typeVariableList;
      MethodSymbol candidate = genericClass.genericClassSymbol.cd.methodList;
      while (candidate != null)
        { checkForAndCreateBridgeMethod(candidate,tParmList,tVarList);
          candidate = candidate.nextInClass;
        }
    }

  /**
   * Recurses through the whole interface tree of genericClass. An interface reached twice is
   * offered again, and findBridgeMethod keeps duplicate bridges out.
   */
  private void addBridgeMethodsToInterface(Parser parser,ClassSymbol genericClass)
    { ImplementationList iListElement = genericClass.getImplementationList();
      while (iListElement != null)
        { ParameterizedClassSymbol interfaceSymbol = (ParameterizedClassSymbol)iListElement.interfaceSymbol;
          addBridgeMethodsToClass(parser,interfaceSymbol);
          addBridgeMethodsToInterface(parser,interfaceSymbol);
          iListElement = iListElement.next;
        }
    }

  /**
   * Interfaces get no bridges. For a class, each superclass up the chain contributes its own
   * methods and interface tree, then this class's own interfaces are processed. The casts require
   * superclass links to be ParameterizedClassSymbol.
   */
  private void addBridgeMethods(Parser parser)
    { if (isInterface())
        return;
      ParameterizedClassSymbol genericClass = (ParameterizedClassSymbol)superClass;
      while (genericClass != null)
        { addBridgeMethodsToClass(parser,genericClass);
          addBridgeMethodsToInterface(parser,genericClass);
          genericClass = (ParameterizedClassSymbol)genericClass.getSuperClassSymbol();
        }
      addBridgeMethodsToInterface(parser,this);
    }

  /**
   * Warns about private members that are never used. A field is skipped when flag 0x2000 is set,
   * when it is synthetic, or when it is serialVersionUID. A method is skipped when MSF_USED is
   * set, or when it is synthetic, a constructor or the class initializer.
   */
  void checkPrivateFieldAndMethodUsage(Parser parser)
    { FieldSymbol fieldList = cd.fieldList;
      while (fieldList != null)
        { if ((fieldList.access & 2) != 0)
            if ((fieldList.flags & 0x2000) == 0)
              if (!fieldList.isSynthetic())
                if (fieldList.identifier != Identifier.serialVersionUIDIdentifier)
                  parser.warning(fieldList,Message.warningVariableNeverUsed,fieldList.pos,fieldList.errorName());
          fieldList = fieldList.nextInClass;
        }
      MethodSymbol methodList = cd.methodList;
      while (methodList != null)
        { if ((methodList.access & 2) != 0)
            if ((methodList.flags & MethodSymbol.MSF_USED) == 0)
              if (!methodList.isSynthetic())
                if (!methodList.isConstructor())
                  if (!methodList.isClassInitializer())
                    parser.warning(methodList,Message.warningMethodNeverCalled,methodList.pos,methodList.errorName());
          methodList = methodList.nextInClass;
        }
    }

  /**
   * Asserts that the method exists, then walks the chain of same-named methods to the first one
   * whose flags carry MSF_GENERATED.
   */
  private MethodSymbol findGeneratedMethod(Identifier identifier)
    { MethodSymbol methodSymbol = (MethodSymbol)classScope.lookupSpecificSymbolInScope(identifier,8,true);
      assert(methodSymbol != null);
      while ((methodSymbol.flags & MethodSymbol.MSF_GENERATED) == 0)
        { methodSymbol = methodSymbol.nextWithSameName;
          assert(methodSymbol != null);
        }
      return methodSymbol;
    }

  /**
   * Generates bytecode for the class's methods, creating cd.ccd.constantPool first if absent. The
   * class$ method comes first when CSF_CLASSLOADERMETHOD is set, then the generated values and
   * valueOf bodies for named enums. Bridge methods become forwarders to the method stored in their
   * annotation field, and every other method generates itself.
   */
  void generateCode(Parser parser)
    { long msecs = System.currentTimeMillis();
      if (cd.ccd.constantPool == null)
        { cd.ccd.constantPool = new ConstantPool(parser);
        }
      // Tracks the method being generated so an internal error can name it; it stays null if the
      // failure comes before any method is reached.
      MethodSymbol methodSymbolElement = null;
      try
        { if ((flags & CSF_CLASSLOADERMETHOD) != 0)
            { cd.ccd.classLoaderMethod = methodSymbolElement = getClassLoaderMethod(parser);
              methodSymbolElement.cmd.estimatedLineCount++;
              ByteCodeGenerator byteCodeGenerator = new ByteCodeGenerator(parser,methodSymbolElement);
              byteCodeGenerator.generateClassDollarMethod();
              byteCodeGenerator.finish();
            }
          if (isEnum() && !this.isAnonymousInnerClass())
            { { MethodSymbol generatedMethod = findGeneratedMethod(Identifier.valuesIdentifier);
                generatedMethod.cmd.estimatedLineCount++;
                ByteCodeGenerator byteCodeGenerator = new ByteCodeGenerator(parser,generatedMethod);
                byteCodeGenerator.generateEnumValuesMethod();
                byteCodeGenerator.finish();
              }
              { MethodSymbol generatedMethod = findGeneratedMethod(Identifier.valueOfIdentifier);
                generatedMethod.cmd.estimatedLineCount++;
                ByteCodeGenerator byteCodeGenerator = new ByteCodeGenerator(parser,generatedMethod);
                byteCodeGenerator.generateEnumValueOfMethod();
                byteCodeGenerator.finish();
              }
            }
          methodSymbolElement = cd.methodList;
          while (methodSymbolElement != null)
            { if (methodSymbolElement.isBridgeMethod())
                { ByteCodeGenerator byteCodeGenerator;
                  methodSymbolElement.cmd.estimatedLineCount++;
                  byteCodeGenerator = new ByteCodeGenerator(parser,methodSymbolElement);
                  byteCodeGenerator.generateBridgeMethod((MethodSymbol)methodSymbolElement.annotation);
                  byteCodeGenerator.finish();
                }
              else
                { methodSymbolElement.generateMethod(parser);
                }
              methodSymbolElement = methodSymbolElement.nextInClass;
            }
        }
      catch (RuntimeException e)
        { parser.stateAtInternalError = new Parser.ResolutionState();
          // A RuntimeException records the class, method, statement and source file in
          // parser.stateAtInternalError, then propagates unchanged.
          parser.stateAtInternalError.currentClassSymbol = this;
          parser.stateAtInternalError.currentMethodSymbol = methodSymbolElement;
          parser.stateAtInternalError.currentStatement = parser.currentStatement;
          parser.stateAtInternalError.sourceFile = cd.ccd.sourceFile;
          throw e;
        }
      if (parser.options.verbose)
        parser.options.log.println("[" + Message.generatingString + " " + toString() + " " + (System.currentTimeMillis() - msecs) + "ms ]");
    }

  /**
   * Writes the class file. With a destination directory, one DirectoryStorage is created for it on
   * first use and cached in options.destinationFile, and each package segment of the internal name
   * becomes a subdirectory. Otherwise the file goes next to the source file under getClassName. An
   * IOException becomes errorWriteError.
   */
  void generateClass(Parser parser)
    { long msecs = System.currentTimeMillis();
      Options options = parser.options;
      try
        { String fileNameToCreate;
          Storage folder;
          if (options.destinationDir != null)
            { if (options.destinationFile == null)
                { File root = new File(options.destinationDir);
                  if (!root.exists() && !root.mkdirs())
                    parser.error(Message.errorUnableToCreateOutputDir,0,false,options.destinationDir);
                  options.destinationFile = new DirectoryStorage(root);
                }
              Storage destinationFile = options.destinationFile;
              folder = destinationFile;
              fileNameToCreate = new String(getInternalName());
              // Splits at each '/': for "a/b/C$D" the loop creates folders a and b, and the
              // remaining "C$D" names the file C$D.class.
              int i = 0, j;
              while ((j = fileNameToCreate.indexOf('/',i)) >= 0)
                { folder = folder.createDir(fileNameToCreate.substring(i,j));
                  i = j+1;
                }
              fileNameToCreate = fileNameToCreate.substring(i);
            }
          else
            { folder = new DirectoryStorage(new File(cd.ccd.sourceFile.getPath()).getParentFile());
              fileNameToCreate = new String(getClassName());
            }
          Storage classFile = folder.create(fileNameToCreate + ".class");
          ClassFileWriter classFileWriter = new ClassFileWriter(parser,this,classFile,parser.writeBuffer);
          boolean written = false;
          try
            { classFileWriter.createClassFile(cd.ccd.sourceFile.getName());
              written = true;
            }
          finally
            { classFile.close();
              // a class file cut short by an error is not left behind
              if (!written)
                new File(classFile.getPath()).delete();
            }
          long modifiedDate = -1;
          // When the system property resetClassTimestampToSource is present and the storage is a
          // FileStorage, the class file takes the source file's modification time; modifiedDate
          // stays -1 otherwise.
          if (System.getProperty("resetClassTimestampToSource") != null)
            if (classFile instanceof FileStorage)
              { modifiedDate = cd.ccd.sourceFile.storage.modDate();
                ((FileStorage)classFile).setLastModified(modifiedDate);
              }
          // With a make file configured, the class file's date is recorded in DepInfo, and a reset
          // date that did not take effect is printed.
          if (parser.options.makeFile != null)
            { DepInfo.addClassDate(this,classFile.modDate());
              if (modifiedDate != -1)
                if (modifiedDate != classFile.modDate())
                  System.out.println("ojc error: modified date for " + classFile.getPath() + " should be " + modifiedDate + " instead of " + classFile.modDate());
            }
          parser.classFileCount++;
          // An IDE host may refuse each write. The class name passed to it has '/' turned into '.'
          // and '+' into '$', and a refusal stops with a RuntimeException.
          if (options.ideEnv != null)
            { String className = new String(this.getInternalName()).replace('/','.').replace('+','$');
              boolean authorized = options.ideEnv.authorizeWriting(classFile,className,null,0,0);
              if (!authorized)
                throw new RuntimeException("user aborted");
            }
          if (options.verbose)
            options.log.println("[" + Message.writingString + " " + classFile.getPath() + " " + (System.currentTimeMillis() - msecs) + "ms ]");
        }
      catch (IOException e)
        { parser.error(Message.errorWriteError,0,false,errorName());
        }
    }

  /**
   * Returns the class initializer, creating it on the first call as a static (8) void method with
   * an empty body that copies the class's 0x800 access bit and is prepended to cd.methodList. Each
   * call then moves all pending static field initializers into it in the order they were stored
   * and clears the list, so none is added twice.
   */
  MethodSymbol getClassInitializer()
    { MethodSymbol methodSymbol = cd.ccd.classInitializer;
      if (methodSymbol == null)
        { short access = 8;
          if ((this.access & 0x800) != 0)
            access |= 0x800;
          methodSymbol = new MethodSymbol(0,this,Identifier.classInitializerIdentifier,voidSymbol,0,access,null,true);
          methodSymbol.cmd.statementList = new StatementList();
          methodSymbol.nextInClass = cd.methodList;
          cd.methodList = methodSymbol;
          cd.ccd.classInitializer = methodSymbol;
        }
      if (nonConstStaticInitializerList != null)
        { for (int index = 0; index < nonConstStaticInitializerList.size(); ++index)
            { FieldSymbol fieldSymbol = (FieldSymbol)nonConstStaticInitializerList.get(index);
              methodSymbol.addFieldInitializer(fieldSymbol,fieldSymbol.pos);
            }
          nonConstStaticInitializerList = null;
        }
      return methodSymbol;
    }

  boolean hasClassInitializer() { return cd.ccd.classInitializer != null; }
  void storeNonConstStaticInitializer(FieldSymbol initializerField) { if (nonConstStaticInitializerList == null) nonConstStaticInitializerList = new ArrayList(); nonConstStaticInitializerList.add(initializerField); }

  /**
   * Removes the first entry identical to initializerField, if any. An emptied list goes back to
   * null, so flushNonConstStaticInitializers does not create a class initializer with nothing
   * pending.
   */
  void removeNonConstStaticInitializer(FieldSymbol initializerField)
    { if (nonConstStaticInitializerList == null)
        return;
      for (int index = 0; index < nonConstStaticInitializerList.size(); ++index)
        { if (nonConstStaticInitializerList.get(index) == initializerField)
            { nonConstStaticInitializerList.remove(index);
              break;
            }
        }
      if (nonConstStaticInitializerList.isEmpty())
        nonConstStaticInitializerList = null;
    }

  /**
   * getClassInitializer both creates the initializer and drains the pending list, so the call
   * alone is enough.
   */
  void flushNonConstStaticInitializers()
    { if (nonConstStaticInitializerList != null)
        getClassInitializer();
    }

  /**
   * Returns the instance-initializer method, creating it on the first call. It is private (2),
   * synthetic and void, has localVarCount and actualArgCount of 1 with one null local slot, copies
   * the class's 0x800 bit and is prepended to cd.methodList. fixConstructors only acts once this
   * method exists.
   */
  MethodSymbol getDynamicInitializer()
    { MethodSymbol methodSymbol = cd.ccd.dynamicInitializer;
      if (methodSymbol == null)
        { short access = 2;
          if ((this.access & 0x800) != 0)
            access |= 0x800;
          methodSymbol = new MethodSymbol(0,this,Identifier.dynamicInitializerIdentifier,voidSymbol,0,access,null,true);
          methodSymbol.cmd.statementList = new StatementList();
          methodSymbol.flags |= MethodSymbol.MSF_SYNTHETIC;
          methodSymbol.localVarCount = 1;
          methodSymbol.actualArgCount = 1;
          methodSymbol.cmd.localVariables.add(null);
          methodSymbol.nextInClass = cd.methodList;
          cd.methodList = methodSymbol;
          cd.ccd.dynamicInitializer = methodSymbol;
        }
      return methodSymbol;
    }

  /**
   * Puts index dollar signs before prefix: index 0 gives "class$", index 2 gives "$$class$".
   */
  private Identifier getSyntheticName(String prefix,int index)
    { StringBuffer sb = new StringBuffer();
      while (--index >= 0)
        sb.append(Identifier.dollarCharacter);
      sb.append(prefix);
      return Identifier.getIdentifier(sb.toString());
    }

  /**
   * Creates the static class$ method, which takes a String and returns parser.javaLangClassSymbol.
   * A class holds it itself; an interface gets a new helper class instead, and the method goes
   * there. The helper is marked compiled, extends parser.javaLangObjectPcs, shares the interface's
   * source file, has its scope nested in the interface's class scope and has its own constant
   * pool. It is marked synthetic by access bit 0x1000 at target 1.5 or higher, or by CSF_SYNTHETIC
   * below, and added to parser.classSymbolList and to this class's inner classes.
   */
  private MethodSymbol getClassLoaderMethod(Parser parser)
    { RawClassSymbol ownerClass = null;
      if (isInterface())
        { ownerClass = new AnonymousClassSymbol(0,(short)25);
          ((AnonymousClassSymbol)ownerClass).superClass = parser.javaLangObjectPcs;
          ownerClass.flags |= CSF_COMPILED;
          ownerClass.cd.ccd.sourceFile = cd.ccd.sourceFile;
          ownerClass.scope = this.classScope;
          ownerClass.classScope = new ClassScope(ownerClass,classScope,parser);
          ownerClass.cd.ccd.constantPool = new ConstantPool(parser);
          if (parser.options.targetJDKVersion >= Options.JDK_1_5_0)
            ownerClass.access |= 0x1000;
          else
            ownerClass.flags |= CSF_SYNTHETIC;
          parser.classSymbolList.add((AnonymousClassSymbol)ownerClass);
          TypeSymbolList typeSymbolElement = new TypeSymbolList(ownerClass);
          typeSymbolElement.next = cd.innerClassList;
          cd.innerClassList = typeSymbolElement;
        }
      else
        ownerClass = this;        
      short i = (short)(0);
      // Tries "class$", "$class$", "$$class$" and so on until the name is free in this class's
      // scope. The method is static, takes a String and returns Class. Its flags include the
      // MSF_GENERATED bit that findGeneratedMethod looks for.
      do
        { Identifier identifier = getSyntheticName("class\044",i);
          // Names are checked in this class's scope, even when the method goes into the helper
          // class.
          Symbol symbol = classScope.lookupSpecificSymbolInScope(identifier,8,true);
          if (symbol == null)
            { MethodSymbol classloaderMethod = new MethodSymbol(0,ownerClass,identifier,parser.javaLangClassSymbol,0,(short)8,null,true);
              classloaderMethod.flags |= MethodSymbol.MSF_GENERATED | MethodSymbol.MSF_SYNTHETIC;
              classloaderMethod.addArgument(parser.javaLangStringSymbol);
              classloaderMethod.nextInClass = ownerClass.cd.methodList;
              ownerClass.cd.methodList = classloaderMethod;
              return classloaderMethod;
            }
          ++i;
        }
      while (true);
    }

  /**
   * Reuses a field created here earlier, recognised by bit 1, which is part of 0xffffa001. A
   * same-named field without that bit belongs to the source, so the next name with one more '$' is
   * tried. New fields have access 8 (static), so the interface a helper class serves can read them.
   */
  FieldSymbol getClassFieldSymbol(Parser parser,String prefix)
    { short index = (short)(0);
      do
        { Identifier identifier = getSyntheticName(prefix,index);
          FieldSymbol symbol = (FieldSymbol)classScope.lookupSpecificSymbolInScope(identifier,2,true);
          if (symbol == null)
            { FieldSymbol fieldSymbol = new FieldSymbol(0,this,identifier,parser.javaLangClassPcs,0,(short)8,null);
              // generated, used and initialized
              fieldSymbol.flags |= 0xffffa001;
              // The new field goes into the field list, taking the next index, and into the class
              // scope, so the next lookup of this name finds it and returns it through the bit-1
              // test.
              this.addField(fieldSymbol);
              classScope.enterSymbol(fieldSymbol);
              return fieldSymbol;
            }
          else if ((symbol.flags & 1) != 0)
            return symbol;
          ++index;
        }
      while (true);
    }

  /**
   * Counts local classes with this identifier from this class to the tail of the outer class's
   * inner list. addInnerClass prepends, so the first declared is 1.
   */
  private int getClassNumber(RawClassSymbol topLevelClassSymbol)
    { assert(topLevelClassSymbol.cd.innerClassList != null);
      // Example: if local classes X (first), Y and X (second) were added in that order, the list
      // is X2, Y, X1. For X2 the count restarts at X2 and counts X2 and X1, giving 2; for X1 it
      // restarts at X1 and gives 1.
      int index = 0;
      TypeSymbolList typeSymbolElement = topLevelClassSymbol.cd.innerClassList;
      while (typeSymbolElement != null)
        { if (this.equalTo(typeSymbolElement.typeSymbol))
            index = 0;
          if (typeSymbolElement.typeSymbol.identifier == this.identifier && typeSymbolElement.typeSymbol.isLocalInnerClass())
            index++;
          typeSymbolElement = typeSymbolElement.next;
        }
      return index;
    }

  /**
   * Builds the binary class name. A top-level class uses its identifier, and a named member class
   * uses the outer class's name, '$' and its identifier, such as "Outer$Inner". A local or
   * anonymous class uses the nearest enclosing class's name, '$', the number from getClassNumber
   * and the identifier, so the first local Helper in Outer gives "Outer$1Helper".
   */
  char []getClassName()
    { if (!isInnerClass())
        return identifier.name;
      else if (scope.kind == 2 && !isAnonymousInnerClass())
        { char []classScopeClassName = ((ClassScope)scope).classSymbol.getClassName();
          char []mangledClassName = new char[classScopeClassName.length + 1 + identifier.name.length];
          System.arraycopy(classScopeClassName,0,mangledClassName,0,classScopeClassName.length);
          mangledClassName[classScopeClassName.length] = '$';
          System.arraycopy(identifier.name,0,mangledClassName,classScopeClassName.length+1,identifier.name.length);
          return mangledClassName;
        }
      else
        { Scope scp = scope;
          while (scp.kind >= 3)
            scp = scp.getOuterScope();
          RawClassSymbol topLevelClassSymbol = ((ClassScope)scp).classSymbol;
          String classNumberString = Integer.toString(getClassNumber(topLevelClassSymbol));
          int classNumberLength = classNumberString.length();
          char []classScopeClassName = topLevelClassSymbol.getClassName();
          // Length is the enclosing name plus '$', the digits and the identifier: 5 + 1 + 1 + 6 =
          // 13 for "Outer$1Helper".
          char []mangledClassName = new char[classScopeClassName.length + 1 + classNumberLength + identifier.name.length];
          System.arraycopy(classScopeClassName,0,mangledClassName,0,classScopeClassName.length);
          int index = classScopeClassName.length;
          mangledClassName[index++] = Identifier.dollarCharacter;
          System.arraycopy(classNumberString.toCharArray(),0,mangledClassName,index,classNumberLength);
          System.arraycopy(identifier.name,0,mangledClassName,index+classNumberLength,identifier.name.length);
          return mangledClassName;
        }
    }

  /**
   * Detects a cycle in the superclass chain with two pointers, one moving one step and one moving
   * two; meeting means a cycle and reaching null means none. On a cycle, the error is reported and
   * superClass is cut to parser.javaLangObjectPcs. While walking, the interface and serializable
   * bits of each class the fast pointer passes are copied onto this class. Then any interface
   * entry equal to this class or implementing it is reported and unlinked.
   */
  void detectCyclicInheritance(Parser parser)
    { if (this.superClass != null)
        { ClassSymbol slow = this, fast = this;
          // the slow pointer advances one superclass per step, the fast one two
          cyclic:
            { do
                { slow = slow.getSuperClassSymbol();
                  // Trace for A extends B extends A: on step 1 slow is B and fast is A; on step 2
                  // both are A, so the loop ends and the error follows.
                  if (slow == null)
                    break cyclic;
                  ClassSymbol superFast = fast.getSuperClassSymbol();
                  if (superFast == null)
                    break cyclic;
                  // superFast and fast together cover every ancestor the fast pointer passes, so
                  // no ancestor's bits are missed before the chain ends or the pointers meet.
                  this.flags |= superFast.getClassSymbol().flags & (CSF_IMPLEMENTSINTERFACES|CSF_SERIALIZABLE);
                  fast = superFast.getSuperClassSymbol();
                  if (fast == null)
                    break cyclic;
                  this.flags |= fast.getClassSymbol().flags & (CSF_IMPLEMENTSINTERFACES|CSF_SERIALIZABLE);
                }
              while (!slow.equalTo(fast));
              parser.error(Message.errorCyclicInheritance,this.pos,false,errorName());
              this.superClass = parser.javaLangObjectPcs;
            }
        }
      ImplementationList iListElement = this.implementationList, prevIListElement = null;
      do
        { if (iListElement == null)
            break;
          TypeSymbol interfaceSymbol = iListElement.interfaceSymbol;
          if (this.equalTo(interfaceSymbol) || interfaceSymbol.isClass() && ((ClassSymbol)interfaceSymbol).implementsInterface(this))
            { parser.error(Message.errorCyclicInheritance,this.pos,isErroneous(),this.errorName());
              if (prevIListElement == null)
                this.implementationList = iListElement.next;
              else
                prevIListElement.next = iListElement.next;
            }
          else
            prevIListElement = iListElement;
          iListElement = iListElement.next;
        }
      while (true);
    }

  void detectCyclicElementTypes(Parser parser)
    { if (isAnnotation())
        { flags |= CSF_ANNOTATION_USED;
          MethodSymbol methodList = this.cd.methodList;
          while (methodList != null)
            { if (methodList.resultType.isClass())
                { RawClassSymbol elementClass = ((ClassSymbol)methodList.resultType).getClassSymbol();
                  if (elementClass.isAnnotation())
                    { if ((elementClass.flags & CSF_ANNOTATION_USED) != 0)
                        parser.error(Message.errorCyclicAnnotation,methodList.tpos,false,methodList.identifier.toString());
                      else
                        elementClass.detectCyclicElementTypes(parser);
                    }
                }
              methodList = methodList.nextInClass;
            }
          flags &= ~CSF_ANNOTATION_USED;
        }
    }

  /**
   * True when an enclosing scope of this inner class is a method scope (kind 3) owned by
   * methodSymbol. Class scopes on the way are passed over, and the walk stops at the first scope
   * with kind below 2.
   */
  boolean isInnerClass(MethodSymbol methodSymbol)
    { if (isInnerClass())
        {  Scope scope = this.scope;
           do
             if (scope.kind == 2)
               scope = scope.getOuterScope();
             else if (scope.kind == 3 && ((MethodScope)scope).methodSymbol == methodSymbol)
               return true;
             else
               scope = scope.getOuterScope();
           while(scope.kind >= 2);
         }
      return false;
    }

  /**
   * True when classSymbol's class scope is one of the scopes enclosing this inner class, at any
   * depth of nesting.
   */
  boolean isInnerClass(ClassSymbol classSymbol)
    { if (isInnerClass())
        {  Scope scope = this.scope;
           ClassScope classScope = classSymbol.getClassScope();
           do
             { if (scope == classScope)
                 return true;
               scope = scope.getOuterScope();
             }
           while(scope.kind >= 2);
         }
      return false;
    }

  /**
   * Walks out from this inner class and returns the class whose scope directly holds
   * methodSymbol's method scope; currentClass tracks the last class scope passed. A scope kind
   * other than 2, 3 or 4 trips the assert.
   */
  ClassSymbol getTopLevelClass(MethodSymbol methodSymbol)
    { assert(isInnerClass());
      RawClassSymbol currentClass = this;
      Scope scp = this.scope;
      while(true)
        switch (scp.kind)
          { case 2:
              { ClassScope classScope = (ClassScope)scp;
                currentClass = classScope.classSymbol;
                scp = classScope.outerScope;
              }
              break;
            case 3:
              { MethodScope methodScope = (MethodScope)scp;
                if (methodScope.methodSymbol == methodSymbol)
                  return currentClass;
                scp = methodScope.outerScope;
              }
              break;
            case 4:
              scp = ((LocalScope)scp).outerScope;
              break;
            default:
              assert(false);
              return null;
          }
    }

  /**
   * Counts the non-static class scopes enclosing this class before a static class (access 8) or a
   * non-class scope. For T { class A { class B {} } } with neither T nor A static, B's scope is
   * A's, T's scope is next and adds 1, and T's outer scope is not a class scope, so B gets 1. A
   * class whose scope is not a class scope gets 0.
   */
  int findInnerClassDepth()
    { Scope scope = this.scope;
      if (scope.kind == 2)
        { int depth = 0;
          do
            { ClassScope classScope = (ClassScope)scope;
              if ((classScope.classSymbol.access & 8) != 0)
                break;
              scope = classScope.outerScope;
              if (scope.kind != 2)
                break;
              ++depth;
            }
          while (true);
          return depth;
        }
      else
        return 0;
    }

  /**
   * Walks out through class scopes (kind 2) and method or local scopes (kind 3 and above) and
   * returns the first other scope.
   */
  Scope getPackageScope()
    { Scope scope = this.scope;
      do
        if (scope.kind == 2)
          scope = ((ClassScope)scope).outerScope;
        else if (scope.kind >= 3)
          scope = ((LocalScope)scope).outerScope;
        else
          return scope;
      while (true);
    }

  /**
   * Two classes are in the same package when both reach the same package scope object.
   */
  boolean inSamePackage(ClassSymbol classSymbol) { return getPackageScope() == classSymbol.getClassSymbol().getPackageScope(); }

  boolean isSerializable()
    { return (flags & CSF_SERIALIZABLE) != 0;
    }

  /**
   * The last argument false marks a search that is not a nested interface search.
   */
  Symbol lookupSpecificSymbolInClass(Parser parser,Identifier identifier,int symbolKind,boolean acceptable)
    { return lookupSpecificSymbolInClass(parser,identifier,symbolKind,acceptable,false);
    }

  /**
   * Looks up a symbol of kind symbolKind in three stages: this class and its superclasses, then
   * the interface trees of all of them, and, when acceptable is true, the member classes of this
   * class and its superclasses. A class without a scope is loaded on the way. An unresolved
   * superclass or interface raises UnresolvedSuperClassException.
   */
  private Symbol lookupSpecificSymbolInClass(Parser parser,Identifier identifier,int symbolKind,boolean acceptable,boolean nestedCallForInterfaceMembers)
    { RawClassSymbol currentClassSymbol = this;
      Symbol symbol;
      lookupInClass: while (true)
        { if (currentClassSymbol.classScope == null)
            { currentClassSymbol.loadType(parser,0,false,true);
            }
          symbol = currentClassSymbol.classScope.lookupSpecificSymbolInScope(identifier,symbolKind,true);
          if (symbol != null)
            switch (symbolKind)
              { case 32:
                  { TypeSymbol typeSymbol = (TypeSymbol)symbol;
                    // For kind 32, a type parameter counts only if this class, or a class this one
                    // is nested in, declared it; any other type is resolved with errors suspended
                    // and counts only if accessible from this class. A type that does not count
                    // lets the walk move on, and symbol then holds whatever the next class
                    // returns. Such a type therefore survives only when it was found in the last
                    // class of the chain.
                    if (typeSymbol.isTypeParameter())
                      { TypeParameterSymbol typeParameterSymbol = (TypeParameterSymbol)typeSymbol;
                        if (typeParameterSymbol.definingSymbol == this
                            || typeParameterSymbol.definingSymbol instanceof ClassSymbol
                              && ((RawClassSymbol)typeParameterSymbol.definingSymbol).isInnerClass(this))
                          break lookupInClass;
                      }
                    else
                      { typeSymbol.resolveType(parser,typeSymbol.pos,false,true,true);
                        if (typeSymbol.isAccessible(this))
                          break lookupInClass;
                      }
                  }
                  break;
                default:
                  // Every other symbol kind takes the first match in the nearest class.
                  break lookupInClass;
              }
          if (currentClassSymbol.superClass == null)
            break;
          // An unresolved superclass is tolerated only for an anonymous class that is not yet
          // resolved after errors were found. completeAnonymousClass is run for it, and if the
          // superclass is still unresolved the exception follows anyway.
          if (currentClassSymbol.superClass instanceof UnresolvedClassSymbol)
            { if (!parser.errorFound || !currentClassSymbol.isAnonymousInnerClass() || (currentClassSymbol.flags & CSF_RESOLVED) != 0)
                throw new UnresolvedSuperClassException(currentClassSymbol.superClass);
              // completing the anonymous class resolves its superclass
              ((AnonymousClassSymbol)currentClassSymbol).completeAnonymousClass(parser);
              if (currentClassSymbol.superClass instanceof UnresolvedClassSymbol)
                throw new UnresolvedSuperClassException(currentClassSymbol.superClass);
            }
          currentClassSymbol = currentClassSymbol.superClass.getClassSymbol();
        }
      if (symbol == null)
        { currentClassSymbol = this;
          lookupInInterfaces: for (;;)
            { for (ImplementationList iListElement = currentClassSymbol.implementationList; iListElement != null; iListElement = iListElement.next)
                { ClassSymbol interfaceSymbol = iListElement.interfaceSymbol;
                  // In a nested interface search, an interface that encloses the current class is
                  // skipped; the first search always visits it. The first interface tree that
                  // yields a symbol ends this stage.
                  if (interfaceSymbol instanceof UnresolvedClassSymbol)
                    throw new UnresolvedSuperClassException(interfaceSymbol);
                  else if (!currentClassSymbol.isInnerClass(interfaceSymbol) || !nestedCallForInterfaceMembers)
                    { symbol = interfaceSymbol.getClassSymbol().lookupSpecificSymbolInClass(parser,identifier,symbolKind,acceptable,true);
                      if (symbol != null)
                        break lookupInInterfaces;
                    }
                }
              if (currentClassSymbol.superClass == null)
                break;
              currentClassSymbol = currentClassSymbol.superClass.getClassSymbol();
            }
        }
      // Member classes other than this one and not anonymous are searched, skipping any for which
      // currentClassSymbol.isSuperclass holds; the first hit is returned at once.
      if (acceptable && symbol == null)
        { currentClassSymbol = this;
          for (;;)
            { for (TypeSymbolList ilistElement = currentClassSymbol.cd.innerClassList; ilistElement != null; ilistElement = ilistElement.next)
                { TypeSymbol typeSymbol = ilistElement.typeSymbol;
                  if (!this.equalTo(typeSymbol))
                    if (typeSymbol.isClass())
                      if (!typeSymbol.isAnonymousInnerClass())
                        { RawClassSymbol classSymbol = ((ClassSymbol)typeSymbol).getClassSymbol();
                          if (!currentClassSymbol.isSuperclass(classSymbol))
                            if ((symbol = classSymbol.lookupSpecificSymbolInClass(parser,identifier,symbolKind,acceptable,nestedCallForInterfaceMembers)) != null)
                              return symbol;
                        }
                }
              if (currentClassSymbol.superClass == null)
                break;
              currentClassSymbol = currentClassSymbol.superClass.getClassSymbol();
            }
        }
      return symbol;
    }

  /**
   * Finds a member class by identifier identity, first in this class and its superclasses, then in
   * the interface trees of this class and each superclass. Returns null when nothing matches.
   */
  RawClassSymbol lookupInnerClassByName(Identifier identifier)
    { RawClassSymbol classSymbol, lookupRoot = this;
      TypeSymbolList typeSymbolElement;
      while (true)
        { typeSymbolElement = lookupRoot.cd.innerClassList;
          while (typeSymbolElement != null)
            { if (typeSymbolElement.typeSymbol.identifier == identifier)
                return (RawClassSymbol)typeSymbolElement.typeSymbol;
              typeSymbolElement = typeSymbolElement.next;
            }
          if (lookupRoot.superClass != null)
            lookupRoot = lookupRoot.superClass.getClassSymbol();
          else
            { lookupRoot = this;
              lookupInInterfaces: for(;;)
                { ImplementationList iListElement = lookupRoot.implementationList;
                  while (iListElement != null)
                    { if ((classSymbol = iListElement.interfaceSymbol.getClassSymbol().lookupInnerClassByName(identifier)) != null)
                        return classSymbol;
                      iListElement = iListElement.next;
                    }
                  if (lookupRoot.superClass != null)
                    lookupRoot = lookupRoot.superClass.getClassSymbol();
                  else
                    break lookupInInterfaces;
                }
              break;
            }
        }
      return null;
    }

  /**
   * Checks whether classSymbol's simple name clashes. Up this class's superclass chain, the first
   * class declaring a same-named member class ends the walk, with an ambiguous-reference error if
   * that member is a different class accessible from this one. Interface trees are checked
   * recursively, and a true result from them returns true. Finally, a type import of that name
   * without flag bit 1, whose hiding import names a type other than classSymbol, is reported and
   * returns true.
   */
  boolean checkForTypeAmbiguity(Parser parser,RawClassSymbol classSymbol)
    { boolean ambiguous = false;
      RawClassSymbol checkClass = this;
      TypeSymbolList typeSymbolElement;
      RawClassSymbol innerClassSymbol;
      while (true)
        { typeSymbolElement = checkClass.cd.innerClassList;
          while (typeSymbolElement != null && typeSymbolElement.typeSymbol.identifier != classSymbol.identifier)
            typeSymbolElement = typeSymbolElement.next;
          if (typeSymbolElement != null)
            { if (!classSymbol.equalTo(typeSymbolElement.typeSymbol))
                { innerClassSymbol = (RawClassSymbol)typeSymbolElement.typeSymbol;
                  if (innerClassSymbol.isAccessible(this))
                    parser.error(Message.errorAmbiguousReference,this.pos,classSymbol.isErroneous() | innerClassSymbol.isErroneous(),classSymbol.errorName(),
                      classSymbol.errorName() + " " + Message.inString + " " + classSymbol.scope.errorName(),
                      innerClassSymbol.errorName() + " " + Message.inString + " " + innerClassSymbol.scope.errorName());
                }
              break;
            }
          ImplementationList iListElement = checkClass.implementationList;
          while (iListElement != null)
            { ambiguous |= iListElement.interfaceSymbol.getClassSymbol().checkForTypeAmbiguity(parser,classSymbol);
              iListElement = iListElement.next;
            }
          if (ambiguous)
            return true;
          if (checkClass.superClass == null)
            break;
          checkClass = checkClass.superClass.getClassSymbol();
        }
      ImportSymbol importSymbol = parser.currentPackageScope.lookupImportSymbol(classSymbol.identifier,(byte)32);
      if (importSymbol != null && (importSymbol.flags & 1) == 0)
        { ImportSymbol hidingImport = (ImportSymbol)importSymbol.importSymbolHidesOtherImport();
          if (hidingImport != null)
            { RawClassSymbol type = (RawClassSymbol)hidingImport.importedSymbol;
              if (!type.equalTo(classSymbol))
                { parser.error(Message.errorAmbiguousReference,this.pos,classSymbol.isErroneous()|type.isErroneous(),classSymbol.errorName(),classSymbol.errorName() + " " + Message.inString + " " + parser.currentPackageScope.errorName(),type.errorName() + " " + Message.inString + " " + type.scope.errorName());
                  return true;
                }
            }
        }
      return false;
    }

  /**
   * Reports a local variable as not initialized when an inner class declared before pos, inside
   * the current method and within the variable's scope already holds a synthetic field for it. The
   * check recurses into every entry's own inner classes. The cast requires every inner-list entry
   * to be InnerClassSymbol.
   */
  void checkSyntheticFieldsInInnerClass(Parser parser,MethodVariableSymbol methodVariable,int pos)
    { TypeSymbolList typeSymbolElement = cd.innerClassList;
      while (typeSymbolElement != null)
        { InnerClassSymbol innerClassSymbolElement = (InnerClassSymbol)typeSymbolElement.typeSymbol;
          if (innerClassSymbolElement.pos < pos)
            if (innerClassSymbolElement.isInnerClass(parser.currentMethodSymbol))
              if (innerClassSymbolElement.scope.isSubScopeOf(methodVariable.scope))
                if (parser.lookupSyntheticFieldForLocalInInnerClass(innerClassSymbolElement,methodVariable) != null)
                  parser.error(Message.errorNotInitialized,innerClassSymbolElement.pos,methodVariable.isErroneous(),methodVariable.errorName());
          innerClassSymbolElement.checkSyntheticFieldsInInnerClass(parser,methodVariable,pos);
          typeSymbolElement = typeSymbolElement.next;
        }
    }

  /**
   * Builds the generic Signature text: the type parameter list if any, then the generic signatures
   * of the superclass and of each interface in list order. superClass must be non-null.
   */
  char []getClassSignature()
    { StringBuffer signature = new StringBuffer();
      TypeParameterList tPListElement = cd.getTypeParameterList();
      if (tPListElement != null)
        tPListElement.getSignature(signature);
      signature.append(this.superClass.getGenericSignature());
      ImplementationList interfaceList = this.implementationList;
      while (interfaceList != null)
        { signature.append(interfaceList.interfaceSymbol.getGenericSignature());
          interfaceList = interfaceList.next;
        }
      return signature.toString().toCharArray();
    } 

  /**
   * Created only when the constructor's compiling argument is true. tpos places errors about the
   * declaration; the constant pool comes from generateCode, the two initializer methods from their
   * getters, and classLoaderMethod from generateCode.
   */
  static final class CompiledClassData
    { int tpos;
      ConstantPool constantPool;
      SourceFile sourceFile;
      MethodSymbol classInitializer; 
      MethodSymbol dynamicInitializer; 
      MethodSymbol classLoaderMethod;
    }

  /**
   * Member data for a class symbol. methodTable stays null until buildMethodTable fills it or
   * loadType gives a missing class an empty one; internalName and signature are caches for
   * getInternalName and getSignature.
   */
  static class ClassData
    { CompiledClassData ccd;
      TypeSymbolList innerClassList;
      MethodSymbol methodList;
      FieldSymbol fieldList;
      short methodCount;
      short fieldCount;
      MethodSymbol []methodTable;
      char []internalName;
      char []signature;

      /**
       * Only AnnotationClassData answers retention and target; these base versions assert.
       */
      byte getAnnotationRetention()
        {  assert(false);
           return AnnotationClassData.RETENTION_SOURCE;
        };

      byte getAnnotationTarget()
        { assert(false);
          return AnnotationClassData.TARGET_ANY;
        }

      TypeParameterList getTypeParameterList() { return null; }

      /**
       * Copies every field reference, so the lists, table and arrays are shared with the source
       * rather than duplicated.
       */
      void copy(ClassData cd)
        { ccd = cd.ccd;
          innerClassList = cd.innerClassList;
          methodList = cd.methodList;
          fieldList  = cd.fieldList;
          methodCount = cd.methodCount;
          fieldCount = cd.fieldCount;
          methodTable = cd.methodTable;
          internalName = cd.internalName;
          signature = cd.signature;
        }
    }

  static final class GenericClassData extends ClassData
    { TypeParameterList typeParameterList;
      
      GenericClassData(TypeParameterList tpList){ typeParameterList = tpList; }
      /**
       * Turns existing data into generic data; typeParameterList stays null until assigned.
       */
      GenericClassData(ClassData cd){ copy(cd); }
      TypeParameterList getTypeParameterList() { return typeParameterList; }
    }

  static final class AnnotationClassData extends ClassData
    { static final byte RETENTION_SOURCE = 0;
      static final byte RETENTION_CLASS = 1;
      static final byte RETENTION_RUNTIME = 2;
      /**
       * Retention defaults to RETENTION_CLASS.
       */
      byte retention = RETENTION_CLASS;
      
      static final byte TARGET_NONE = 0;
      static final byte TARGET_TYPE = 1;
      static final byte TARGET_FIELD = 2;
      static final byte TARGET_METHOD = 4;
      static final byte TARGET_PARAMETER = 8;
      static final byte TARGET_CONSTRUCTOR = 16;
      static final byte TARGET_LOCAL_VARIABLE = 32;
      static final byte TARGET_ANNOTATION_TYPE = 64;
      /**
       * Targets are single bits so they combine with |. TARGET_PACKAGE is the top bit, -128 as a
       * byte, and TARGET_ANY (-1) has every bit set.
       */
      static final byte TARGET_PACKAGE = -128;
      static final byte TARGET_ANY = -1;
      byte target = TARGET_ANY;

      byte getAnnotationRetention() { return retention; }
      byte getAnnotationTarget() { return target; }
    }
}
