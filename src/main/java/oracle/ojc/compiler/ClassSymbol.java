package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.Set;

/**
 * A common base class for RawClassSymbol and ParameterizedClassSymbol objects.
 */
abstract class ClassSymbol extends ReferenceTypeSymbol
{
   ClassSymbol(int position, Identifier identifier, byte typeKind,
               short access, Annotation annotations)
   {
      super(position, identifier, typeKind, access, annotations);
   }

   /**
    * 80 is only the starting capacity, and the buffer grows as needed.
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer(80);
      toString(buffer);
      return buffer.toString();
   }

   /**
    * Returns the internal name of the specified class.
    */
   char[] getInternalName()
   {
      // A parameterized type shares the internal name of its generic class.
      return getClassSymbol().getInternalName();
   }

   /**
    * Does this type contain a symbol that has been marked as erroneous?
    */
   boolean isErroneous()
   {
      RawClassSymbol classSymbol = getClassSymbol();
      // A missing raw class counts as not erroneous.
      if (classSymbol != null)
         return classSymbol.isErroneous();
      return false;
   }

   /**
    * Is this type a class or interface type?
    */
   boolean isClass()
   {
      return true;
   }

   /**
    * Has the byte code definition of this type already been loaded from a
    *  compiled class file?
    */
   boolean isCompiled()
   {
      return getClassSymbol().isCompiled();
   }

   /**
    * Returns the erasure of this type.
    * The erasure of a stand-alone parameterized type is the corresponding
    *  generic class. (JLS3 4.6)
    * The erasure of a type T is defined as follows:
    *   If T is a parameterized type, then the erasure of T is the erasure
    *     of the generic type, G, corresponding to T.
    */
   TypeSymbol eraseType()
   {
      // Raw and parameterized types both erase to the raw class.
      return getClassSymbol();
   }

   boolean isReifiable()
   {
      return false;
   }

   /**
    * Returns the RawClassSymbol object associated with a raw class or the
    *  generic class associated with a parameterized class.
    */
   abstract RawClassSymbol getClassSymbol();

   /**
    * Returns the super class of the member.
    */
   abstract ClassSymbol getSuperClassSymbol();

   /**
    * Returns the ImplementationList objects associated with the member.
    */
   abstract ImplementationList getImplementationList();

   abstract void checkForOutOfPackageInnerClasses(
                    ConstantPool constantPool, RawClassSymbol rawClassSymbol);

   /**
    * Returns true if this class is a superclass of classSymbol;
    *  otherwise, returns false.
    * @param classSymbol The ClassSymbol.
    */
   boolean isSuperclass(ClassSymbol classSymbol)
   {
      return isSuperclass(classSymbol, null);
   }

   /**
    * Returns true if this class is a superclass of classSymbol;
    *  otherwise, returns false.
    * @param classSymbol The ClassSymbol.
    * @param visitedType <code>null</code> or type visited on another branch
    *        of a generic type.
    */
   boolean isSuperclass(ClassSymbol classSymbol, TypeSymbol visitedType)
   {
      // Starts from classSymbol's superclass, so a class is never its own superclass. The chain
      // must be acyclic, or this loop never ends. An unresolved superclass throws before it is
      // compared.
      do
      {
         classSymbol = classSymbol.getSuperClassSymbol();
         if (classSymbol == null)
            return false;
         if (classSymbol instanceof UnresolvedClassSymbol)
            throw new UnresolvedSuperClassException(classSymbol);
      }
      while (!classSymbol.equalTo(this, visitedType));
      return true;
   }

   /**
    * Returns the class scope associated with the member.
    */
   ClassScope getClassScope()
   {
      return getClassSymbol().classScope;
   }

   /**
    * Returns the outer raw class for the object associated with the member.
    * Returns null if the class is not nested.
    */
   RawClassSymbol getOuterClass()
   {
      return getClassSymbol().getOuterClass();
   }

   /**
    * Returns the top-level class (outermost class).
    */
   RawClassSymbol getTopLevelClass()
   {
      return getClassSymbol().getTopLevelClass();
   }

   /**
    * Is the specified class in the 'implements' or 'extends' list of the
    *  specified classSymbol, or does any superclass of classSymbol implement
    *  the specified class?
    */
   boolean implementsInterface(ClassSymbol classSymbol)
   {
      return implementsInterface(classSymbol, null);
   }

   /**
    * Is the specified class in the 'implements' or 'extends' list of the
    *  specified classSymbol, or does any superclass of classSymbol implement
    *  the specified class?
    * @param visitedType <code>null</code> or a type visited on another branch
    *        of a generic type.
    */
   boolean implementsInterface(ClassSymbol classSymbol, TypeSymbol visitedType)
   {
      // A type-parameter argument is matched through its interface bounds only, each erased to its
      // raw class. Its class bound is never consulted.
      if (classSymbol.isTypeParameter())
      {
         TypeParameterSymbol typeParameter = (TypeParameterSymbol)classSymbol;
         ClassSymbolList list = typeParameter.interfaceBounds;
         while (list != null)
         {
            RawClassSymbol interfaceSymbol = list.classSymbol.getClassSymbol();
            if (interfaceSymbol == this ||
                implementsInterface(interfaceSymbol, visitedType))
            {
               return true;
            }
            list = list.next;
         }
      }
      else
      {
         RawClassSymbol symbol = getClassSymbol();
         // flags beyond the low 15 bits not yet computed
         if ((symbol.flags & RawClassSymbol.CSF_PROPAGATED_INHERITED_FLAGS) == 0)
            symbol.propagateFlagsFromSuperclasses();
         // Without flag 0x400, no direct interface or superclass is searched and the result is
         // false.
         if ((symbol.flags & RawClassSymbol.CSF_IMPLEMENTSINTERFACES) != 0)
         {
            // A parameterized receiver without type arguments is compared by raw class. In that
            // case the argument is reduced to its raw class.
            if (this.isParameterizedClass() &&
                symbol.cd.getTypeParameterList() != null &&
                ((ParameterizedClassSymbol)this).typeVariableList == null)
            {
               // this has raw type
               classSymbol = classSymbol.getClassSymbol();
            }

            ImplementationList interfaceList = getImplementationList();
            while (interfaceList != null)
            {
               ClassSymbol interfaceSymbol = interfaceList.interfaceSymbol;
               // An unresolved entry throws even when a later entry would have matched.
               if (interfaceSymbol instanceof UnresolvedClassSymbol)
                  throw new UnresolvedSuperClassException(interfaceSymbol);
               if (interfaceSymbol.equalTo(classSymbol, visitedType) ||
                   interfaceSymbol.implementsInterface(classSymbol, visitedType))
               {
                  return true;
               }
               interfaceList = interfaceList.next;
            }
            ClassSymbol superClassSymbol = getSuperClassSymbol();
            while (superClassSymbol != null)
            {
               if (superClassSymbol.implementsInterface(classSymbol, visitedType))
                  return true;
               superClassSymbol = superClassSymbol.getSuperClassSymbol();
            }
         }
      }
      return false;
   }

   /**
    * Is the specified class in the 'implements' list of the specified
    *  classSymbol?
    */
   boolean implementsInterfaceDirectly(ClassSymbol classSymbol)
   {
      // Only this type's own list is searched, with no superclasses or superinterfaces.
      ImplementationList interfaceList = getImplementationList();
      while (interfaceList != null)
      {
         if (interfaceList.interfaceSymbol.equalTo(classSymbol))
            return true;
         interfaceList = interfaceList.next;
      }
      return false;
   }

   /**
    * Returns the entry of the 'implements' list that equals the specified
    *  interface, or null if there is none.
    * @param classSymbol The interface.
    */
   ClassSymbol getDirectInterfaceImplementation(ClassSymbol classSymbol)
   {
      // Returns the list entry itself, not the argument, so callers see the interface as declared,
      // with its type arguments.
      ImplementationList interfaceList = getImplementationList();
      while (interfaceList != null)
      {
         if (interfaceList.interfaceSymbol.equalTo(classSymbol))
            return interfaceList.interfaceSymbol;
         interfaceList = interfaceList.next;
      }
      return null;
   }

   /**
    * Does this class directly declare that it implements the indicated
    *  interface, or does any interface that it extends or implements
    *  declare that it implements the indicated interface?
    */
   boolean implementsInterfaceDirectlyIndirectly(ClassSymbol classSymbol)
   {
      // Recurses into superinterfaces but never into superclasses, so the interface graph must be
      // acyclic.
      ImplementationList interfaceList = getImplementationList();
      while (interfaceList != null)
      {
         if (interfaceList.interfaceSymbol.equalTo(classSymbol) ||
             interfaceList.interfaceSymbol.implementsInterfaceDirectlyIndirectly(classSymbol))
         {
            return true;
         }
         interfaceList = interfaceList.next;
      }
      return false;
   }

   /**
    * Does the specified ClassSymbol (this) or any of the superclasses of
    *  ClassSymbol have the specified class in its 'implements' list?
    */
   ClassSymbol getInterface(RawClassSymbol rawClassSymbol)
   {
      // Depth-first: each direct interface is matched by raw-class identity and then searched
      // recursively before the next entry. Superclasses follow in order. The first entry found is
      // returned with its declared type arguments, and null means none was found.
      ClassSymbol classSymbol = this;
      do
      {
         ImplementationList interfaceList = classSymbol.getImplementationList();
         while (interfaceList != null)
         {
            if (interfaceList.interfaceSymbol.getClassSymbol() == rawClassSymbol)
               return interfaceList.interfaceSymbol;

            ClassSymbol found = interfaceList.interfaceSymbol.getInterface(rawClassSymbol);
            if (found != null)
               return found;

            interfaceList = interfaceList.next;
         }
         classSymbol = classSymbol.getSuperClassSymbol();
      }
      while (classSymbol != null);

      return null;
   }

   /**
    * Compares the argument signature of the two methods, not including
    *  typeparameter, typevariable types, or return type.
    */
   static boolean compareArgumentSignatures(MethodSymbol m1, MethodSymbol m2)
   {
      // The comparison covers everything before the last ')', so return types are excluded. For
      // example, "(I)V" and "(I)J" both put ')' at index 2, and comparing their first 2 characters
      // "(I" gives true.
      char[] signature1 = m1.getSignature();
      char[] signature2 = m2.getSignature();
      int sigLength1 = Identifier.lastIndexOf(signature1, ')');
      int sigLength2 = Identifier.lastIndexOf(signature2, ')');
      if (sigLength1 != sigLength2)
         return false;
      return Identifier.compare(signature1, 0, signature2, 0, sigLength1);
   }

   /**
    * Returns true if two methods have the same signature using all type
    *  variables, type parameters, and generic types.
    * Methods m and n have the same signature iff all of the following hold:
    * m and n have the same name
    * m and n have the same number of parameters
    * All corresponding formal parameter types are the same.
    * The bounds of corresponding type parameters are the same.
    * @return true if MethodSymbols are the same.
    */
   protected boolean compareMethods(MethodSymbol m1, ClassSymbol m1Class,
                                    MethodSymbol m2)
   {
      // Names are compared by reference, so equal names must share one Identifier instance.
      if (m1.identifier != m2.identifier)
         return false;
      if (m1.argCount != m2.argCount)
         return false;

      // Argument types of both methods are substituted relative to this class's raw class and
      // m1Class's type arguments.
      RawClassSymbol m1DefiningClass = getClassSymbol();

      ArgumentVariableList argumentList1 = m1.argumentList;
      ArgumentVariableList argumentList2 = m2.argumentList;

      TypeParameterList ownerTypeParameters = null;
      TypeVariableList ownerTypeVariables = null;
      // m2's types are read through m1Class's view of m2's defining class (its type arguments
      // there); otherwise null lists are passed.
      ParameterizedClassSymbol p = MemberExpression.getParameterizedSuperType(m1Class, m2.definingClass);
      if (p != null)
      {
         ownerTypeVariables = p.typeVariableList;
         if (ownerTypeVariables != null)
            ownerTypeParameters = p.genericClassSymbol.cd.getTypeParameterList();
      }

      TypeParameterList typeParameters1 = m1.typeParameterList;
      TypeParameterList typeParameters2 = m2.typeParameterList;
      // m2's own type parameters stand for m1's, position by position
      TypeVariableList methodVariables = typeParameters1 != null && typeParameters2 != null
         ? TypeVariableList.newTypeVariableList(typeParameters1) : null;
      // Bounds are compared pairwise only when both methods declare type parameters. If only one
      // does, this check is skipped.
      if (typeParameters1 != null && typeParameters2 != null)
      {
         for (; ; )
         {
            TypeParameterSymbol typeParameter1 = typeParameters1.typeParameter;
            TypeParameterSymbol typeParameter2 = typeParameters2.typeParameter;
            if (!typeParameter1.bound.equalTo(typeParameter2.bound.replaceTypeParameters(m1DefiningClass, ownerTypeParameters,
                  ownerTypeVariables, null).applyTypeVariables(m2.typeParameterList, methodVariables)))
               return false;
            typeParameters1 = typeParameters1.next;
            typeParameters2 = typeParameters2.next;
            if (typeParameters1 == null || typeParameters2 == null)
            {
               // Lists of unequal length fail.
               if (typeParameters1 != typeParameters2)
                  return false;
               break;
            }
         }
      }

      for (; argumentList1 != null && argumentList2 != null; )
      {
         TypeSymbol typeSymbol1 = argumentList1.argSymbol.type;
         typeSymbol1 = ParameterizedClassSymbol.outerView(p, typeSymbol1.replaceTypeParameters(
            m1DefiningClass, ownerTypeParameters, ownerTypeVariables, null));
         // A type parameter left after substitution is compared by its bound.
         if (typeSymbol1.isTypeParameter())
            typeSymbol1 = ((TypeParameterSymbol)typeSymbol1).bound;
         TypeSymbol typeSymbol2 = argumentList2.argSymbol.type;
         typeSymbol2 = ParameterizedClassSymbol.outerView(p, typeSymbol2.replaceTypeParameters(
            m1DefiningClass, ownerTypeParameters, ownerTypeVariables, null));
         if (methodVariables != null)
            typeSymbol2 = typeSymbol2.applyTypeVariables(m2.typeParameterList, methodVariables);
         if (typeSymbol2.isTypeParameter())
            typeSymbol2 = ((TypeParameterSymbol)typeSymbol2).bound;
         if (!typeSymbol2.equalTo(typeSymbol1))
            return false;
         argumentList1 = argumentList1.next;
         argumentList2 = argumentList2.next;
      }
      // True only when both lists ran out together.
      return argumentList1 == argumentList2;
   }

   /**
    * Merges the methods of the specified definingClass into the methodTable,
    *  checking them against the methods already in the table.
    * Detects local errors during the merge.
    * @return true if a bridge method is required.
    */
   boolean mergeIntoMethodTable(Parser parser, ArrayList methodTable,
                                ParameterizedClassSymbol definingClass)
   {
      // If either side is erroneous, nothing is merged and no error is reported.
      if (this.isErroneous() || definingClass.isErroneous())
         return false;

      boolean requireBridgeMethod = false;
      RawClassSymbol definingRawClass = definingClass.getClassSymbol();
      if (definingRawClass.cd.methodTable == null)
         definingRawClass.buildMethodTable(parser);

      // Errors raised while merging are attributed to this class's source file; when symbol.cd.ccd
      // is null the current file is kept. Only a normal exit restores it, so the method must not
      // return early anywhere past this point.
      SourceFile savedSourceFile = parser.sourceFile;
      RawClassSymbol symbol = getClassSymbol();
      if (symbol.cd.ccd != null)
         parser.sourceFile = symbol.cd.ccd.sourceFile;
      // The method table is fetched after the source file switch, so anything it reports is
      // attributed to this class's file.
      MethodSymbol[] newMethods = definingRawClass.getMethodTable(parser);

      Object savedResolutionState = null;
      // Resolution state is saved only for compiled symbols and is restored at the end under the
      // same condition.
      if (symbol.isCompiled())
         savedResolutionState = parser.saveResolutionState(symbol);

      loopNewMethods:
         for (int i = newMethods.length; --i >= 0; )
         {
            MethodSymbol newMethod = newMethods[i];
            if (newMethod.isConstructor() || newMethod.isClassInitializer() ||
                newMethod.isSynthetic())
            {
               continue;
            }

            // When an interface merges Object, only public Object methods (access bit 1) are
            // taken. The accessibility test is bypassed in that case.
            if (isInterface() && definingRawClass == parser.javaLangObjectSymbol)
            {
               // interfaces can inherit public Object methods
               if ((newMethod.access & 1) == 0)
                  continue;
            }
            else if (!newMethod.isAccessible(this, this))
            {
               // inaccessible abstract methods are still recorded
               if ((newMethod.access & 0x400) != 0)
               {
                  methodTable.add(newMethod);
               }
               continue;
            }

            // Scans the existing entries from the end. The same MethodSymbol reached through two
            // supertypes is merged only once.
            for (int j = methodTable.size(); --j >= 0; )
            {
               MethodSymbol oldMethod = (MethodSymbol)methodTable.get(j);
               if (oldMethod == newMethod)
                  continue loopNewMethods;

               // check oldMethod against newMethod for overriding
               // or ambiguity
               int pos;
               if (oldMethod.definingClass == symbol)
                  // oldMethod is defined in symbol
                  // use position of oldMethod for error reporting
                  pos = oldMethod.pos;
               else
                  // otherwise use position of symbol for error reporting
                  pos = symbol.pos;
               // Bridge entries never match or conflict with anything, although pos is still
               // computed for them.
               if (oldMethod.isBridgeMethod())
                  continue;

               // oldMethod is passed as m1, so its argument types are read through definingClass's
               // type arguments.
               if (compareMethods(oldMethod, definingClass, newMethod))
               {
                  if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0)
                  {
                     // The generic signatures match but the erased ones differ. If newMethod comes
                     // from a class, the override checks continue against a same-named member of
                     // this class that matches it. If there is none, newMethod is added as a
                     // separate entry with no checks.
                     if (!compareArgumentSignatures(newMethod, oldMethod))
                     {
                        // the methods match, but their erased argument
                        // signatures differ
                        if (symbol.isCompiled() &&
                            oldMethod.definingClass == newMethod.definingClass)
                        {
                           parser.error(Message.errorDuplicateDefinition, pos,
                              newMethod.isErroneous() | oldMethod.isErroneous(),
                              oldMethod.errorName() + " " + Message.inString +
                                 " " + oldMethod.definingClass.errorName());
                        }
                        if (!newMethod.definingClass.isInterface())
                        {
                           // a method can be defined in a superclass and
                           //  have an additional method with the same numbers
                           //  of arguments defined in an interface (without
                           //  causing an error)
                           MethodSymbol m3 = (MethodSymbol)getClassSymbol().classScope.
                              lookupSpecificSymbolInScope(oldMethod.identifier,
                                                          8,
                                                          true);
                           while (m3 != null)
                           {
                              if (compareMethods(m3, definingClass, newMethod))
                                 break;
                              m3 = m3.nextWithSameName;
                           }
                           if (m3 == null)
                           {
                              methodTable.add(newMethod);
                              continue loopNewMethods;
                           }
                           else
                              oldMethod = m3;
                        }
                     }
                  }

                  // this overrides or implements, or errors are detected
                  if (symbol.isCompiled())
                  {
                     // 8: static
                     if ((newMethod.access & 8) !=
                         (oldMethod.access & 8))
                     {
                        if ((newMethod.access & 8) != 0)
                        {
                           // cannot define the static method m1 of type t1
                           //  in t2; it is overridden by the instance method
                           //  m2 of type t3 defined in t4
                           parser.error(Message.errorCannotBeOverridden,
                                        pos,
                                        (newMethod.isErroneous() | oldMethod.isErroneous()),
                                        "static " + newMethod.errorName() + " " +
                                        Message.inString + " " +
                                        newMethod.definingClass.errorName(),
                                        oldMethod.errorName() + " " +
                                        Message.inString + " " +
                                        oldMethod.definingClass.errorName());
                        }
                        else
                        {
                           parser.error(definingClass.isInterface() ?
                                           Message.errorCannotImplement :
                                           Message.errorCannotOverride,
                                        pos,
                                        (newMethod.isErroneous() | oldMethod.isErroneous()),
                                        oldMethod.errorName() + " " +
                                           Message.inString + " " +
                                           oldMethod.definingClass.errorName(),
                                        newMethod.errorName() + " " +
                                           Message.inString + " " +
                                           newMethod.definingClass.errorName(),
                                        newMethod.resultType.errorName());
                        }
                     }

                     // 0x10: final
                     if (definingClass.equalTo(getSuperClassSymbol()) &&
                         (newMethod.access & 0x10) != 0)
                     {
                        parser.error(Message.errorCannotBeOverridden,
                             pos,
                             (newMethod.isErroneous() | oldMethod.isErroneous()),
                             "final " + newMethod.errorName() + " " +
                                Message.inString + " " +
                                newMethod.definingClass.errorName(),
                             oldMethod.errorName() + " " + Message.inString +
                                " " + oldMethod.definingClass.errorName());
                     }

                     ParameterizedClassSymbol view = MemberExpression.getParameterizedSuperType(definingClass, newMethod.definingClass);
                     TypeVariableList typeVariables = view == null ? null :
                        view.typeVariableList;

                     TypeParameterList typeParameters = null;
                     if (typeVariables != null)
                        typeParameters = view.genericClassSymbol.cd.getTypeParameterList();

                     TypeSymbol oldType = oldMethod.resultType;
                     oldType = ParameterizedClassSymbol.outerView(MemberExpression.getParameterizedSuperType(this, oldMethod.definingClass),
                        oldType.replaceTypeParameters(symbol, typeParameters, typeVariables, null));
                     TypeSymbol newType = newMethod.resultType;
                     newType = ParameterizedClassSymbol.outerView(view, newType.replaceTypeParameters(symbol,
                        typeParameters, typeVariables, null));
                     // the members of a raw supertype are erased
                     if (view != null && typeVariables == null && view.genericClassSymbol.isGenericType())
                        newType = newType.eraseType();
                     // the type parameters of two generic methods correspond by position
                     if (newMethod.typeParameterList != null && oldMethod.typeParameterList != null)
                        newType = newType.applyTypeVariables(newMethod.typeParameterList,
                           TypeVariableList.newTypeVariableList(oldMethod.typeParameterList));
                     // After substitution, a type-variable result type must be the very same
                     // object as the old result type.
                     if (typeVariables != null && newType.isTypeParameter() &&
                         oldType != newType)
                     {
                        // oldMethod and newMethod have a type variable
                        // return type
                        parser.error(
                           definingClass.isInterface() ?
                              Message.errorDifferentReturnImplement :
                              Message.errorDifferentReturnOverride,
                           pos,
                           (newMethod.isErroneous() | oldMethod.isErroneous()),
                           oldMethod.errorName() + " " +
                              Message.inString + " " +
                              oldMethod.definingClass.errorName(),
                           newMethod.errorName() + " " +
                              Message.inString + " " +
                              newMethod.definingClass.errorName(),
                           newType.errorName());
                     }
                     else if (!newType.equalTo(oldType))
                     {
                        // A reference-return mismatch is accepted when one type is
                        // return-substitutable for the other. If oldMethod is declared in symbol,
                        // only newRef to oldRef counts; otherwise either direction passes. This is
                        // the only place that sets requireBridgeMethod. Primitive returns, or
                        // sources below 150, always give an error.
                        if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
                            newType.isReferenceType() && oldType.isReferenceType())
                        {
                           // allow covariant return types
                           // should generate bridge method
                           ReferenceTypeSymbol newRef = (ReferenceTypeSymbol)newType;
                           ReferenceTypeSymbol oldRef = (ReferenceTypeSymbol)oldType;
                           boolean error = false;
                           if (oldMethod.definingClass == symbol)
                           {
                              if (!newRef.isReturnSubstitutable(parser, oldRef))
                                 error = true;
                           }
                           else
                           {
                              if (!newRef.isReturnSubstitutable(parser, oldRef) &&
                                  !oldRef.isReturnSubstitutable(parser, newRef))
                                 error = true;
                           }
                           if (error)
                           {
                              parser.error(
                                 definingClass.isInterface() ?
                                    Message.errorDifferentReturnImplement :
                                    Message.errorDifferentReturnOverride,
                                 pos,
                                 (newMethod.isErroneous() | oldMethod.isErroneous()),
                                 oldMethod.errorName() + " " +
                                    Message.inString + " " +
                                    oldMethod.definingClass.errorName(),
                                 newMethod.errorName() + " " +
                                    Message.inString + " " +
                                    newMethod.definingClass.errorName(),
                                 newType.errorName());
                           }
                           else
                              requireBridgeMethod = true;
                        }
                        else
                        {
                           parser.error(
                              definingClass.isInterface() ?
                                 Message.errorDifferentReturnImplement :
                                 Message.errorDifferentReturnOverride,
                              pos,
                              (newMethod.isErroneous() | oldMethod.isErroneous()),
                              oldMethod.errorName() + " " +
                                 Message.inString + " " +
                                 oldMethod.definingClass.errorName(),
                              newMethod.errorName() + " " +
                                 Message.inString + " " +
                                 newMethod.definingClass.errorName(),
                              newType.errorName());
                        }
                     }

                     for (MethodSymbol.ThrowsList oldList = oldMethod.throwsList;
                          oldList != null;
                          oldList = oldList.next)
                     {
                        if (oldList.throwsType.isErroneous())
                           continue;
                        ClassSymbol oldThrowsClass =
                           (ClassSymbol)oldList.throwsType;
                        if (oldThrowsClass.isTypeParameter())
                           oldThrowsClass = ((TypeParameterSymbol)oldThrowsClass).bound;
                        // && binds tighter than ||, so a throws entry is skipped as unchecked when
                        // it is neither Exception nor a subclass of it, or when it is
                        // RuntimeException or a subclass. Throwable and classes outside
                        // Exception's tree are therefore never checked.
                        if (!parser.javaLangExceptionSymbol.equalTo(oldThrowsClass) &&
                            !parser.javaLangExceptionSymbol.isSuperclass(oldThrowsClass) ||
                            parser.javaLangRuntimeExceptionSymbol.equalTo(oldThrowsClass) ||
                            parser.javaLangRuntimeExceptionSymbol.isSuperclass(oldThrowsClass))
                        {
                           // oldMethod does not throw a checked Exception
                        }
                        else
                        {
                           boolean found = false;
                           for (MethodSymbol.ThrowsList newList = newMethod.throwsList;
                                newList != null;
                                newList = newList.next)
                           {
                              if (newList.throwsType.isErroneous())
                                 continue;
                              ClassSymbol newThrowsClass =
                                 (ClassSymbol)newList.throwsType.replaceTypeParameters(symbol, typeParameters, typeVariables, null);
                              if (newThrowsClass.isTypeParameter())
                                 newThrowsClass = ((TypeParameterSymbol)newThrowsClass).bound;
                              // A checked exception of the overridden method is covered when the
                              // new method throws the same class or one of its superclasses.
                              // Type-parameter entries are compared by their bound, and erroneous
                              // entries are ignored on both sides.
                              if (oldThrowsClass.equalTo(newThrowsClass) ||
                                  newThrowsClass.isSuperclass(oldThrowsClass))
                              {
                                 found = true;
                                 break;
                              }
                           }
                           if (!found)
                           {
                              // A missing exception is not reported when both methods are declared
                              // in interfaces.
                              if (!oldMethod.definingClass.isInterface() ||
                                  !newMethod.definingClass.isInterface())
                              {
                                 parser.error(
                                    definingClass.isInterface() ?
                                       Message.errorMoreThrowsImplement :
                                       Message.errorMoreThrowsOverride,
                                    pos,
                                    (newMethod.isErroneous() | oldMethod.isErroneous()),
                                    oldMethod.errorName() + " " +
                                       Message.inString + " " +
                                       oldMethod.definingClass.errorName(),
                                       newMethod.errorName() + " " +
                                       Message.inString + " " +
                                       newMethod.definingClass.errorName(),
                                    oldThrowsClass.errorName());
                              }
                           }
                        }
                     }

                     // A higher access strength on newMethod than on oldMethod is reported as
                     // weaker access. The message shows only the low three access bits.
                     if (getAccessStrength(newMethod.access) >
                         getAccessStrength(oldMethod.access))
                     {
                        parser.error(
                           definingClass.isInterface() ?
                              Message.errorWeakerAccessImplement :
                              Message.errorWeakerAccessOverride,
                           pos,
                           (newMethod.isErroneous() | oldMethod.isErroneous()),
                           oldMethod.errorName() + " " + Message.inString + " " +
                              oldMethod.definingClass.errorName(),
                           newMethod.errorName() + " " + Message.inString + " " +
                              newMethod.definingClass.errorName(),
                           accessToString((short)(newMethod.access & 7)));
                     }
                     // report warning if a deprecated method is overriden or implemented
                     if (newMethod.isDeprecated() && !oldMethod.isDeprecated())
                     {
                        // deprecated method %s overrides a non-deprecated method
                        // deprecated method %s implements a non-deprecated method
                        parser.warning(this, Message.warningOverridesDeprecated, pos,
                           newMethod.errorName(),
                           definingClass.isInterface() ?
                              Message.implementedString :
                              Message.overriddenString,
                           Message.methodString);
                     }
                  }
                  // A matched newMethod is never added, so the table keeps the first entry found
                  // for an overridden signature.
                  continue loopNewMethods;
               }

               // report error if methods have the same argument signature
               if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
                   oldMethod.identifier == newMethod.identifier &&
                   compareArgumentSignatures(newMethod, oldMethod))
               {
                  parser.error(Message.errorDuplicateDefinition, pos,
                               (newMethod.isErroneous() | oldMethod.isErroneous()),
                               oldMethod.errorName() + " " + Message.inString +
                               " " + oldMethod.definingClass.errorName());
               }
            }

            methodTable.add(newMethod);
         }

      if (symbol.isCompiled())
         parser.restoreResolutionState(savedResolutionState);

      parser.sourceFile = savedSourceFile;

      return requireBridgeMethod;
   }

   void getSuperclasses(Set superclasses)
   {
      ClassSymbol classSymbol = this;
      // For interfaces, the superclass, each superinterface and their ancestors are all collected.
      // For classes, only the superclass chain is collected. The set removes repeats.
      if (classSymbol.isInterface())
      {
         superclasses.add(classSymbol.getSuperClassSymbol());
         ImplementationList list = classSymbol.getImplementationList();
         while (list != null)
         {
            superclasses.add(list.interfaceSymbol);
            list.interfaceSymbol.getSuperclasses(superclasses);
            list = list.next;
         }
      }
      while ((classSymbol = classSymbol.getSuperClassSymbol()) != null)
         superclasses.add(classSymbol);
   }

   void getErasedSuperclasses(Set superclasses)
   {
      ClassSymbol classSymbol = this;
      if (classSymbol.isInterface())
      {
         // Assumes an interface's superclass is non-null here, because getClassSymbol() is called
         // on it.
         superclasses.add(classSymbol.getSuperClassSymbol().getClassSymbol());
         ImplementationList list = classSymbol.getImplementationList();
         while (list != null)
         {
            superclasses.add(list.interfaceSymbol.getClassSymbol());
            list.interfaceSymbol.getErasedSuperclasses(superclasses);
            list = list.next;
         }
      }
      while ((classSymbol = classSymbol.getSuperClassSymbol()) != null)
         superclasses.add(classSymbol.getClassSymbol());
   }
}
