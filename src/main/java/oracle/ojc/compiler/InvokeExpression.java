/*
 * Resolves one Java method or constructor call and then emits its bytecode. resolveAndCheck
 * resolves the receiver and the arguments, then searches the method tables in up to three passes
 * (exact, boxing, variable arity). findMatchingMethods counts the conversions each candidate needs
 * and infers type arguments through inferTypeParameters, and compareMethods breaks ties between
 * equally good candidates. Inference turns each formal/actual pair into an InitialConstraint,
 * reduces these to an EqualityConstraint chain ending in an anchor, and solves them by exact
 * match, then least upper bound, then intersection. The chosen symbol, the vararg flag and
 * varargType are stored on the node, and generateByteCode reads them to push the receiver, hidden
 * constructor arguments and a packed vararg array before picking the invoke opcode or an accessor.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The method field starts as an UnresolvedSymbol and is replaced by the chosen MethodSymbol once
 * resolveAndCheck succeeds, so a later resolveAndCheck on the same node returns at once.
 */
final class InvokeExpression extends MemberExpression
{

/**
 * One applicable candidate from a single pass. Records are prepended through next, so the list
 * runs in reverse discovery order. resolveAndCheck keeps only those with the lowest conversion
 * count before ranking them pairwise.
 */
private static class MethodMatchRecord
{
  MethodMatchRecord next;
  /**
   * The declaring class as seen from the receiver, with its type arguments, or null when the
   * declaring class has no type parameters; used to substitute class parameters into formals, the
   * result and the throws types.
   */
  ParameterizedClassSymbol definingClass;
  MethodSymbol method;
  /**
   * Explicit or inferred method type arguments, or null when the method is not generic or the
   * inferred list was dropped because an argument or the receiver is a raw generic type.
   */
  TypeVariableList typeArguments;
  /**
   * Number of arguments for which compareArguments returned -1; at most the argument count, which
   * is why resolveAndCheck starts its search for the minimum there.
   */
  int conversions;

  MethodMatchRecord(ParameterizedClassSymbol definingClass,
      MethodSymbol method,
      TypeVariableList typeArguments,
      int conversions)
  {
    this.definingClass = definingClass;
    this.method = method;
    this.typeArguments = typeArguments;
    this.conversions = conversions;
  }
}

// method invoke modes
public static final byte IM_INTERFACE = 0;
public static final byte IM_SUPER = 1; // super.<method>
public static final byte IM_CONSTRUCTOR = 2;
/**
 * generateByteCode maps these modes to invokeinterface, invokespecial (super and constructor),
 * invokevirtual and invokestatic, unless useAccessor routes the call through a generated accessor.
 */
public static final byte IM_VIRTUAL = 3;
public static final byte IM_STATIC = 4;

// initialization status flags
public static final byte IEF_NONE = 0;
public static final byte IEF_THIS_CONSTR_CALL = 1; // this(...)
public static final byte IEF_SUPER_CONSTR_CALL = 2; // super(...)
public static final byte IEF_CONSTR_CALL = 3; // this(...) or super(...)
/**
 * Set by resolveAndCheck when the match came from the variable-arity pass; generateByteCode then
 * packs every argument from the last formal onward into a new array. The constructor-call flags 1
 * and 2 combine to 3 and leave this bit free.
 */
public static final byte IEF_VARARG = 4;

/**
 * Declared as Symbol because it holds the UnresolvedSymbol before resolution; generateByteCode
 * casts it to MethodSymbol, so it must only run after a successful resolveAndCheck.
 */
Symbol method;
TypeVariableList typeArguments;
/**
 * Linked argument expressions; resolveAndCheck replaces each entry with its resolved form and
 * later with the form promoted to the formal type.
 */
ExpressionList arguments;

/**
 * Stored as a byte and read back with & 0xff in generateByteCode, so argument counts up to 255
 * survive the round trip.
 */
byte argCount;
byte flags;
/** The element type of the vararg array, with the inferred type arguments. */
TypeSymbol varargType;

/**
 * When true, resolveAndCheck does not resolve the argument expressions again and only reads their
 * types and counts them.
 */
boolean resolvedArguments;

/**
 * Stores the parts unresolved; thisArgument is passed to MemberExpression and may be null for an
 * unqualified call, in which case resolveAndCheck can later create an implicit this.
 */
InvokeExpression(int pos,
    Symbol method,
    TypeVariableList typeArguments,
    Expression thisArgument,
    ExpressionList arguments)
{
  // EK_INVOKE is what resolveAndCheck tests to recognise a nested invocation.
  super(EK_INVOKE, pos, thisArgument);

  this.method = method;
  this.typeArguments = typeArguments;
  this.arguments = arguments;
}

/**
 * Returning true lets the enclosing assignment publish its target type in
 * parser.assignmentContext; resolveAndCheck takes it and inferTypeParameters uses it as the target
 * of the result type when arguments alone leave a type parameter open.
 */
@Override
boolean takeAssignmentContext()
{
  return true;
}

/**
 * Reference convertibility for class and array kinds in terms of the parameter names: class to
 * class uses interface implementation or the superclass relation, an array target accepts only
 * Cloneable, Serializable or Object from a class, and two arrays recurse on their element types.
 * Example: Object[][] against int[][] strips one dimension to Object[] and int[], both references,
 * then recurses to Object and int, where the primitive side demands identical symbols and the
 * result is false.
 */
private static boolean isWideningReferenceConversion(Parser parser,
    TypeSymbol toType, TypeSymbol fromType, byte phase)
{
  // The null type on the toType side is accepted before any kind test.
  if (toType == ReferenceTypeSymbol.nullTypeSymbol)
    return true;

  // Object on the fromType side is accepted for any other type, including arrays.
  if (fromType == parser.javaLangObjectPcs)
    return true;

  byte fromTypeClass = fromType.typeKind;
  byte toTypeClass = toType.typeKind;

  // 10: class type, 11: array type
  if (toTypeClass == 10 && fromTypeClass == 10)
  {
    // The casts rely on resolveType returning a ClassSymbol for the class kind; both sides are
    // resolved so the hierarchy queries below see complete symbols.
    ClassSymbol toClass = (ClassSymbol) toType.resolveType(parser,
      0, false, true, false);
    ClassSymbol fromClass = (ClassSymbol) fromType.resolveType(parser,
      0, false, true, false);

    // A type parameter on the fromType side is refused when it occurs inside the other type, which
    // keeps a parameter from converting to a type built from itself.
    if (fromType.isTypeParameter() &&
        toType.containsTypeParameter((TypeParameterSymbol) fromType))
      return false;

    // The relation used depends on whether fromType is an interface: implementation of it by the
    // other class, otherwise being its superclass.
    if (fromClass.isInterface())
      return toClass.implementsInterface(fromClass);
    else
      return fromClass.isSuperclass(toClass);
  }
  else if (toTypeClass == 11 && fromTypeClass == 10)
  {
    // Only these three class types relate to an array type; any other class or interface gives
    // false.
    ClassSymbol fromClass = (ClassSymbol) fromType;
    if (fromClass.isInterface())
    {
      return fromClass.equalTo(parser.javaLangCloneableSymbol) ||
          fromClass.equalTo(parser.javaIoSerializableSymbol);
    }
    else
    {
      return fromClass.equalTo(parser.javaLangObjectSymbol);
    }
  }
  else if (toTypeClass == 11 && fromTypeClass == 11)
  {
    ArraySymbol toArray = (ArraySymbol) toType;
    ArraySymbol fromArray = (ArraySymbol) fromType;

    // getArrayType with dimension minus one yields the element type, which is itself an array when
    // the dimension was above one.
    TypeSymbol toElementType =
        ArraySymbol.getArrayType(toArray.baseType, toArray.dimension - 1);
    TypeSymbol fromElementType =
        ArraySymbol.getArrayType(fromArray.baseType, fromArray.dimension - 1);

    if (!toElementType.isPrimitiveType() &&
        !fromElementType.isPrimitiveType())
    {
      return isWideningReferenceConversion(parser, toElementType,
         fromElementType, phase);
    }
    else
    {
      // Primitive element types only match when they are the same symbol, so int[] against long[]
      // fails.
      return fromElementType == toElementType;
    }
  }

  // Remaining kind combinations, such as a class type against an array type, are not convertible
  // here.
  return false;
}

/**
 * Whether fromType may be passed where toType is expected in the given phase. Equal and erroneous
 * types pass at once. From phase 2 boxing or unboxing is tried first, with a recursive call in
 * phase 1 so no second boxing can chain on. Example: toType Integer and fromType int in phase 2
 * looks up the primitive int, recurses, and matches by equality.
 */
private static boolean canConvertArgument(Parser parser, TypeSymbol toType,
    TypeSymbol fromType, byte phase)
{
  if (toType.equalTo(fromType))
  {
    return true;
  }

  byte fromTypeClass = fromType.typeKind;
  byte toTypeClass = toType.typeKind;

  // Either side being erroneous counts as convertible, so one earlier error does not also reject
  // every overload.
  if (fromType.isErroneous() || toType.isErroneous())
  {
    return true;
  }

  if (phase > 1)
  {
    // apply boxing conversion
    if (toType.isReferenceType() && fromType.isPrimitiveType())
    {
      // A null primitive counterpart leaves the boxing branch and falls through to the kind switch
      // below.
      TypeSymbol primitive = BoxingExpression.getPrimitiveType(parser, toType);
      if (primitive != null)
        return canConvertArgument(parser, primitive, fromType, (byte)1);
    }
    else if (BoxingExpression.isBoxableType(toType) && fromType.isReferenceType())
    {
      // Unboxing direction: a primitive toType with a reference fromType compares the boxed form
      // of toType against fromType, e.g. int against Integer matches in the recursive call.
      TypeSymbol boxed = BoxingExpression.getBoxedType(parser, toType);
      return canConvertArgument(parser, boxed, fromType, (byte)1);
    }
  }

  // Each primitive target kind accepts only the source kinds or typeClass bit groups its case
  // lists; cases 1, 2 and 9 accept nothing beyond the identity already handled above.
  switch (toTypeClass)
  {
  case 1:
  case 2:
  case 9:
    return false;

  case 3:
    if ((fromType.typeClass & 0x38) != 0)
      return true;

    return fromTypeClass == 5 || fromTypeClass == 6;

  case 4:
  case 5:
    if ((fromType.typeClass & 0x38) != 0)
      return true;

    return fromTypeClass == 6;

  case 6:
    return (fromType.typeClass & 0x38) != 0;

  case 7:
    return (fromType.typeClass & 0x30) != 0;

  case 8:
    return fromTypeClass == 9;

  // class and array types
  case 10:
  case 11:
    break;

  // With assertions disabled an unknown kind continues to the reference check.
  default:
    assert false;
    break;
  }

  // A primitive source never reaches a class or array target without boxing, and boxing was only
  // attempted above from phase 2.
  if (!fromType.isReferenceType())
    return false;

  return isWideningReferenceConversion(parser, toType, fromType, phase);
}

/**
 * Ranks one argument against one formal: 1 for an identical or widening match, -1 for a match
 * needing a conversion, 0 for none. findMatchingMethods counts -1 results as conversions and drops
 * the candidate on 0, while inferTypeParameters picks the constraint direction from the result.
 * Example: formal Integer with actual int in phase 2 is convertible, but numeric boxing across the
 * primitive/reference boundary gives -1.
 */
private static int compareArguments(Parser parser, TypeSymbol toType,
    TypeSymbol fromType, byte phase)
{
  // an anonymous class converts as the one class or interface it extends does
  if (fromType.isAnonymousInnerClass() && fromType != toType)
  {
    // The anonymous class is replaced by the class or interface it extends, so an argument new
    // Runnable() {...} is ranked like Runnable.
    fromType = ((AnonymousClassSymbol) ((ClassSymbol) fromType).getClassSymbol()).getOverriddenClass();
  }

  if (fromType.equalTo(toType))
  {
    return 1;
  }

  if (fromType.isClass() && toType.isClass())
  {
    ClassSymbol toClass = (ClassSymbol) toType;
    ClassSymbol fromClass = (ClassSymbol) fromType;

    // Directly implemented interfaces count as exact unless both sides carry type argument lists
    // that differ, e.g. a class implementing Comparable<String> against Comparable<Integer> gives
    // 0.
    if (toClass.isInterface() && fromClass.implementsInterfaceDirectly(toClass))
    {
      ClassSymbol fromImpl = fromClass.getDirectInterfaceImplementation(toClass);

      if (toClass.isParameterizedClass() && fromImpl.isParameterizedClass())
      {
        ParameterizedClassSymbol toParameterized = (ParameterizedClassSymbol) toClass;
        ParameterizedClassSymbol fromParameterized = (ParameterizedClassSymbol) fromImpl;
        if (toParameterized.typeVariableList != null &&
            fromParameterized.typeVariableList != null &&
            !fromParameterized.typeVariableList.equals(toParameterized.typeVariableList))
        {
          return 0; // not assignable without a cast
        }
      }

      return 1;
    }
  }

  toType.resolveType(parser, 0, false, true, false);
  fromType.resolveType(parser, 0, false, true, false);

  // Both types are resolved just above so canConvertArgument can inspect their hierarchies.
  if (!canConvertArgument(parser, fromType, toType, phase))
  {
    return 0; // no match
  }

  // Numeric types rank as widening in phase 1, and in later phases only when no boxing crosses
  // between primitive and reference.
  if (fromType.isNumericType() &&
      (phase <= 1 ||
      !(fromType.isPrimitiveType() && toType.isReferenceType()) &&
      !(fromType.isReferenceType() && toType.isPrimitiveType())))
  {
    return 1; // widening argument conversion
  }

  // Every other convertible case, such as reference widening of non-numeric types, counts as one
  // conversion.
  return -1; // conversion needed
}

/**
 * Class-wide stack of pairs under combination, two entries per pair;
 * computeLeastContainingTypeArgument pushes before and pops after computing a least upper bound,
 * so a bound that leads back to the same pair (T extends Member<T>) stops the recursion instead of
 * looping.
 */
private static final ArrayList leastUpperBoundPairs = new ArrayList();

/**
 * Combines one type argument from each of two invocations of the same generic class into a type
 * argument that contains both. A missing reference stands for Object. Example: the arguments of
 * List<String> and List<Integer> are two exact variables with different references, so they fall
 * into the upper bound group and give ? extends the least upper bound of String and Integer.
 */
private static TypeVariableSymbol computeLeastContainingTypeArgument(
    Parser parser, TypeVariableSymbol type1, TypeVariableSymbol type2)
{
  ClassSymbol typeRef1 = (ClassSymbol) type1.refSymbol;
  if (typeRef1 == null)
    typeRef1 = parser.javaLangObjectPcs;
  ClassSymbol typeRef2 = (ClassSymbol) type2.refSymbol;
  if (typeRef2 == null)
    typeRef2 = parser.javaLangObjectPcs;

  ClassSymbol typeRef;
  byte typeVariableKind;

  // the key combines the variable kinds of both type arguments: (kind1 << 8) | kind2
  switch ((type1.typeVariableKind << 8) | type2.typeVariableKind)
  {
  // The default case asserts and then falls into the case of two variables, which with different
  // references falls into the upper bound group.
  default:
    assert false;
  // Two exact arguments naming the same type keep it unchanged; otherwise control falls through
  // into the upper bound group.
  case (TypeVariableSymbol.TVK_VARIABLE << 8 | TypeVariableSymbol.TVK_VARIABLE):
    if (typeRef1 == typeRef2)
    {
      return type1;
    }

  case (TypeVariableSymbol.TVK_ANY << 8 | TypeVariableSymbol.TVK_ANY):
  case (TypeVariableSymbol.TVK_ANY << 8 | TypeVariableSymbol.TVK_VARIABLE):
  case (TypeVariableSymbol.TVK_ANY << 8 | TypeVariableSymbol.TVK_UPPERBOUND):
  case (TypeVariableSymbol.TVK_VARIABLE << 8 | TypeVariableSymbol.TVK_ANY):
  case (TypeVariableSymbol.TVK_VARIABLE << 8 | TypeVariableSymbol.TVK_UPPERBOUND):
  case (TypeVariableSymbol.TVK_UPPERBOUND << 8 | TypeVariableSymbol.TVK_ANY):
  case (TypeVariableSymbol.TVK_UPPERBOUND << 8 | TypeVariableSymbol.TVK_VARIABLE):
  case (TypeVariableSymbol.TVK_UPPERBOUND << 8 | TypeVariableSymbol.TVK_UPPERBOUND):
    // A pair already being combined further out (T extends Member<T>) gives an unbounded ?.
    for (int index = 0; index < leastUpperBoundPairs.size(); index += 2)
    {
      if (leastUpperBoundPairs.get(index) == typeRef1 && leastUpperBoundPairs.get(index + 1) == typeRef2)
      {
        return new TypeVariableSymbol(0, TypeVariableSymbol.TVK_UPPERBOUND, parser.javaLangObjectPcs);
      }
    }
    leastUpperBoundPairs.add(typeRef1);
    leastUpperBoundPairs.add(typeRef2);
    // The finally block pops the pair even if the inner computation throws, so the shared stack
    // stays balanced for later calls.
    try
    {
      typeRef = computeLeastUpperBound(parser, typeRef1, typeRef2);
    }
    finally
    {
      leastUpperBoundPairs.remove(leastUpperBoundPairs.size() - 1);
      leastUpperBoundPairs.remove(leastUpperBoundPairs.size() - 1);
    }
    typeVariableKind = TypeVariableSymbol.TVK_UPPERBOUND;
    break;

  case (TypeVariableSymbol.TVK_ANY << 8 | TypeVariableSymbol.TVK_LOWERBOUND):
  case (TypeVariableSymbol.TVK_UPPERBOUND << 8 | TypeVariableSymbol.TVK_LOWERBOUND):
  case (TypeVariableSymbol.TVK_LOWERBOUND << 8 | TypeVariableSymbol.TVK_ANY):
  case (TypeVariableSymbol.TVK_LOWERBOUND << 8 | TypeVariableSymbol.TVK_UPPERBOUND):
    // A lower bound paired with an unbounded or upper bound argument keeps type1 only when both
    // references are the same type.
    if (typeRef1 == typeRef2)
    {
      return type1;
    }
    // Otherwise the only type argument containing both is ? extends Object.
    typeRef = parser.javaLangObjectPcs;
    typeVariableKind = TypeVariableSymbol.TVK_UPPERBOUND;
    break;

  case (TypeVariableSymbol.TVK_VARIABLE << 8 | TypeVariableSymbol.TVK_LOWERBOUND):
  case (TypeVariableSymbol.TVK_LOWERBOUND << 8 | TypeVariableSymbol.TVK_VARIABLE):
  case (TypeVariableSymbol.TVK_LOWERBOUND << 8 | TypeVariableSymbol.TVK_LOWERBOUND):
    {
      // Lower bounds, or a lower bound with an exact argument, combine to ? super the intersection
      // of both references.
      ClassSymbol[] boundClassList = new ClassSymbol[2];
      boundClassList[0] = typeRef1;
      boundClassList[1] = typeRef2;
      typeRef = computeInterSectionType(parser, boundClassList);
      typeVariableKind = TypeVariableSymbol.TVK_LOWERBOUND;
      break;
    }
  }

  // A null from either computation means no containing argument exists, and
  // computeLeastContainingInvocation passes this on as null.
  if (typeRef == null)
  {
    return null;
  }

  return new TypeVariableSymbol(0, typeVariableKind, typeRef);
}

/**
 * With a type parameter, the side the other converts to, else null. If either side has no type arguments, it is
 * returned as is. Otherwise the argument lists, which belong to the same generic class, are
 * combined in step.
 */
private static ClassSymbol computeLeastContainingInvocation(
    Parser parser, ClassSymbol type1, ClassSymbol type2)
{
  // Example: for a type parameter T and String where neither is a subtype of the other, the result
  // is null and the least upper bound computation fails.
  if (type1.isTypeParameter() || type2.isTypeParameter())
  {
    return type2.isSubtype(parser, type1) ? type1 : type1.isSubtype(parser, type2) ? type2 : null;
  }

  // The casts assume both sides are parameterized forms of the same generic class, as
  // computeLeastUpperBound only combines invocations that share an erasure.
  ParameterizedClassSymbol parameterizedType1 = (ParameterizedClassSymbol) type1;
  TypeVariableList typeVariableList1 = parameterizedType1.typeVariableList;

  if (typeVariableList1 == null)
  {
    return parameterizedType1;
  }

  ParameterizedClassSymbol parameterizedType2 = (ParameterizedClassSymbol) type2;
  TypeVariableList typeVariableList2 = parameterizedType2.typeVariableList;

  if (typeVariableList2 == null)
  {
    return parameterizedType2;
  }

  TypeVariableList typeVariableList = null;

  TypeVariableList typeVariableListTail = null;
  // Walks both argument lists in step and builds the combined list in order with a tail pointer.
  // Example: Map<String,Integer> with Map<String,Long> keeps String and combines Integer with Long
  // into ? extends their least upper bound.
  while (typeVariableList1 != null)
  {
    TypeVariableSymbol typeVariable = computeLeastContainingTypeArgument(
        parser, typeVariableList1.typeVariable, typeVariableList2.typeVariable);

    if (typeVariable == null)
    {
      return null; // no common super-type
    }

    TypeVariableList entry = new TypeVariableList(typeVariable);

    if (typeVariableList == null)
    {
      typeVariableList = entry;
      typeVariableListTail = entry;
    }
    else
    {
      typeVariableListTail.next = entry;
      typeVariableListTail = entry;
    }

    typeVariableList1 = typeVariableList1.next;
    typeVariableList2 = typeVariableList2.next;
  }

  // The combined list is attached to type1's generic class to form the resulting invocation.
  return ParameterizedClassSymbol.getParameterizedClassSymbol(
      parameterizedType1.genericClassSymbol, typeVariableList, null);
}

private static ClassSymbol computeLeastUpperBound(
    Parser parser, java.util.Set superclassSet, java.util.Set commonSuperclasses)
{
  // Keep the minimal erased candidates (drop every candidate that is a supertype of
  // another candidate). For each remaining candidate, combine all of its invocations
  // found in the supertype set by least containing invocation, and return the
  // intersection of the results.

  int size = commonSuperclasses.size();
  // count tracks how many candidates survive elimination and sizes the set that receives them.
  int count = size;
  // No common erased supertype means no least upper bound; inference then treats the type
  // parameter as unresolved.
  if (size == 0)
  {
    return null;
  }

  ClassSymbol[] candidates = (ClassSymbol[]) commonSuperclasses.toArray(new ClassSymbol[size]);

  // Pairwise elimination of every other candidate that the current one implements or has as a
  // superclass. Example: of the erased candidates ArrayList and List, List is dropped because
  // ArrayList implements it. Entries already dropped are skipped in both loops.
  for (int index1 = 0; index1 < size; ++index1)
  {
    ClassSymbol candidate = candidates[index1];
    if (candidate == null)
      continue;

    for (int index2 = 0; index2 < size; ++index2)
    {
      if (index1 == index2)
        continue;

      ClassSymbol other = candidates[index2];
      if (other == null)
        continue;

      if (other.isInterface())
      {
        if (candidate.implementsInterface(other))
        {
          candidates[index2] = null;
          --count;
        }
      }
      else if (other.isSuperclass(candidate))
      {
        candidates[index2] = null;
        --count;
      }
    }
  }

  HashSet minimalCandidates = new HashSet(count);
  for (int index = 0; index < size; ++index)
  {
    ClassSymbol candidate = candidates[index];
    if (candidate != null)
    {
      minimalCandidates.add(candidate);
    }
  }

  ArrayList boundList = new ArrayList();
  Iterator candidateIterator = minimalCandidates.iterator();
  while (candidateIterator.hasNext())
  {
    // The candidates are the erasures gathered through getClassSymbol and getErasedSuperclasses,
    // hence the cast to the raw class symbol.
    RawClassSymbol erasedCandidate = (RawClassSymbol) candidateIterator.next();

    // Collects every parameterized supertype with this erasure, e.g. both Comparable<String> and
    // Comparable<Integer> when two lower bounds implement Comparable differently.
    ArrayList invocations = new ArrayList();
    Iterator iterator = superclassSet.iterator();
    while (iterator.hasNext())
    {
      ClassSymbol superclass = (ClassSymbol) iterator.next();
      if (superclass.getClassSymbol() == erasedCandidate)
      {
        invocations.add(superclass);
      }
    }

    // Folds the invocations pairwise from the first; a single invocation is used as is.
    ClassSymbol leastContaining = (ClassSymbol) invocations.get(0);
    int numInvocations = invocations.size();
    for (int index = 1; index < numInvocations; ++index)
    {
      leastContaining = computeLeastContainingInvocation(parser, leastContaining,
          (ClassSymbol) invocations.get(index));
      if (leastContaining == null)
      {
        // One uncombinable pair fails the whole least upper bound, not just this candidate.
        return null;
      }
    }

    boundList.add(leastContaining);
  }

  // A single bound is returned directly; several are joined into an intersection type.
  return boundList.size() == 1 ? (ClassSymbol) boundList.get(0) : computeInterSectionType(parser,
      (ClassSymbol[]) boundList.toArray(new ClassSymbol[boundList.size()]));
}

/**
 * Entry point used when two concrete types meet in a type argument. superclassSet keeps
 * parameterized supertypes so the type arguments can be combined later, while the two erased sets
 * only decide which generic classes are shared.
 */
static ClassSymbol computeLeastUpperBound(Parser parser,
    ClassSymbol type1, ClassSymbol type2)
{
  // collect the supertypes of both types and the erasures of their common supertypes

  HashSet superclassSet = new HashSet();
  superclassSet.add(type1);
  type1.getSuperclasses(superclassSet);
  superclassSet.add(type2);
  type2.getSuperclasses(superclassSet);

  HashSet type1SuperclassSet = new HashSet();
  type1SuperclassSet.add(type1.getClassSymbol());
  type1.getErasedSuperclasses(type1SuperclassSet);
  HashSet type2SuperclassSet = new HashSet();
  type2SuperclassSet.add(type2.getClassSymbol());
  type2.getErasedSuperclasses(type2SuperclassSet);

  java.util.Set commonSuperclasses = intersect(type1SuperclassSet, type2SuperclassSet);

  return computeLeastUpperBound(parser, superclassSet, commonSuperclasses);
}

/**
 * Builds a new set holding the items of set1 also found in set2; neither input is modified and the
 * result is empty when either input is.
 */
private static java.util.Set intersect(java.util.Set set1, java.util.Set set2)
{
  HashSet result = new HashSet();

  java.util.Iterator iterator = set1.iterator();
  while (iterator.hasNext())
  {
    Object item = iterator.next();
    if (set2.contains(item))
    {
      result.add(item);
    }
  }

  return result;
}

/**
 * Builds the intersection of the given bounds. Class types other than Object fold into one base
 * class through findCommonSuperclass, interfaces and the interface bounds of type parameters are
 * prepended to one list, and type parameters are also remembered. Example: [Number, Comparable]
 * gives an IntersectionType with base Number and interface Comparable; [Object] gives Object; an
 * empty array also gives Object.
 */
private static ClassSymbol computeInterSectionType(Parser parser, ClassSymbol[] boundClassList)
{
  ClassSymbol baseClass = null;
  ImplementationList implInterfaceList = null;

  List typeParameterList = new ArrayList();

  for (int index = 0; index < boundClassList.length; ++index)
  {
    ClassSymbol boundClass = boundClassList[index];

    // Only the interface bounds of a type parameter are added to the list; its class bound is not
    // used here.
    if (boundClass.isTypeParameter())
    {
      typeParameterList.add(boundClass);

      ClassSymbolList upperBoundList = ((TypeParameterSymbol)boundClass).interfaceBounds;
      while (upperBoundList != null)
      {
        ImplementationList iflist = new ImplementationList(upperBoundList.classSymbol);
        iflist.next = implInterfaceList;
        implInterfaceList = iflist;

        upperBoundList = upperBoundList.next;
      }
    }
    else if (boundClass.isInterface())
    {
      ImplementationList iflist = new ImplementationList(boundClass);
      iflist.next = implInterfaceList;
      implInterfaceList = iflist;
    }
    else if (boundClass != parser.javaLangObjectPcs)
    {
      // A second distinct class replaces the base with a common superclass of both rather than
      // keeping both.
      if (baseClass == null)
      {
        baseClass = boundClass;
      }
      else if (baseClass != boundClass)
      {
        baseClass = (ClassSymbol) findCommonSuperclass(
            parser, baseClass, boundClass);
      }
    }
  }

  // Without a base class, a lone type parameter with no interfaces is returned itself and a lone
  // interface is returned itself; any other combination uses Object as the base.
  if (baseClass == null)
  {
    if (implInterfaceList == null)
    {
      if (typeParameterList.size() == 1)
      {
        return (ClassSymbol)typeParameterList.get(0);
      }
    }
    else if (implInterfaceList.next == null)
    {
      return implInterfaceList.interfaceSymbol;
    }
    baseClass = parser.javaLangObjectPcs;
  }

  // With no interfaces collected the result is a plain class, not an intersection.
  if (implInterfaceList == null)
  {
    return baseClass;
  }

  return new IntersectionType(baseClass, implInterfaceList);
}

/**
 * Relates one formal type to one actual type for a particular generic method. The subclasses
 * differ only in direction (actual equals formal, actual converts into formal, formal converts
 * into actual). getImpliedEqualityConstraint reduces the pair to a fresh chain of
 * EqualityConstraint nodes about the method's own type parameters, or null when the pair implies
 * nothing. Initial constraints are linked through next, newest first.
 */
private abstract static class InitialConstraint
{
  InitialConstraint next;
  MethodSymbol methodSymbol;
  TypeSymbol formalArgType;
  TypeSymbol actualArgType;

  InitialConstraint(MethodSymbol methodSymbol, TypeSymbol formalArgType,
      TypeSymbol actualArgType)
  {
    this.methodSymbol = methodSymbol;
    this.formalArgType = formalArgType;
    this.actualArgType = actualArgType;
  }

  abstract EqualityConstraint getImpliedEqualityConstraint(Parser parser);
}

/**
 * The class type among types that all the others are subtypes of, or null.
 */
private static ClassSymbol highestOf(Parser parser, java.util.List types)
{
  // The labelled outer loop lets the inner check move on to the next candidate as soon as one
  // member fails.
  candidates:
  for (int i = 0; i < types.size(); i++)
  {
    TypeSymbol c = (TypeSymbol) types.get(i);
    // Type parameters and non-class types are never returned, though they still take part as
    // members that must be subtypes.
    if (!c.isClass() || c.isTypeParameter())
      continue;
    for (int j = 0; j < types.size(); j++)
    {
      TypeSymbol t = (TypeSymbol) types.get(j);
      // Each candidate is also checked against itself. Example: for [String, CharSequence], String
      // fails because CharSequence is not its subtype, while CharSequence passes both checks and
      // is returned.
      if (!t.isReferenceType() || !((ReferenceTypeSymbol) t).isSubtype(parser, (ReferenceTypeSymbol) c))
        continue candidates;
    }
    return (ClassSymbol) c;
  }
  return null;
}

/**
 * Whether actual is the type parameter formal, or a type parameter bounded by it (T extends B).
 */
private static boolean isBoundedBy(TypeSymbol actual, TypeSymbol formal)
{
  // Follows the chain of bounds: for U extends T, actual U against formal T is true, and the walk
  // stops at the first bound that is not a type parameter.
  while (actual != formal && actual.isTypeParameter())
  {
    actual = ((TypeParameterSymbol) actual).bound;
  }
  return actual == formal;
}

/**
 * The implied chain c, which may be empty or hold several constraints, in front of next.
 */
private static EqualityConstraint inFront(EqualityConstraint c, EqualityConstraint next)
{
  if (c == null)
  {
    return next;
  }
  // The tail of c is modified in place, so c must be a chain that no other list shares; each
  // implied chain is freshly built, and the cost is linear in its length.
  EqualityConstraint last = c;
  while (last.next != null)
  {
    last = last.next;
  }
  last.next = next;
  return c;
}

/**
 * Actual and formal must be equal, as for the type argument of an invariant generic formal
 * (List<T> against List<String>).
 */
private static class InitialConstraintActualEqualsFormal extends InitialConstraint
{
  InitialConstraintActualEqualsFormal(MethodSymbol methodSymbol,
      TypeSymbol formalArgType, TypeSymbol actualArgType)
  {
    super(methodSymbol, formalArgType, actualArgType);
  }

  /**
   * Strips matching array dimensions from both sides first. Example: formal List<T>[] with actual
   * ArrayList<String>[] strips to List<T> and ArrayList<String>, views the actual as List<String>,
   * pairs the two exact type arguments, and recurses to an exact constraint T = String.
   */
  EqualityConstraint getImpliedEqualityConstraint(Parser parser)
  {
    while (true)
    {
      if (formalArgType.isTypeParameter())
      {
        TypeParameterSymbol formalArgParam = (TypeParameterSymbol)formalArgType;
        // Only parameters declared by the method being inferred yield constraints; class type
        // parameters go on to the array and parameterized checks.
        if (formalArgParam.definingSymbol == methodSymbol)
        {
          // An array actual for a parameter whose bound erases to Object fixes the parameter
          // outright, because findResolvedTypeParameter returns a FormalIsT result without
          // combining it with others.
          if (actualArgType.isArrayType() &&
              formalArgParam.bound.getClassSymbol() == parser.javaLangObjectSymbol)
          {
            return new EqualityConstraintFormalIsT(formalArgParam, actualArgType);
          }
          return new EqualityConstraintExacttype(formalArgParam, actualArgType);
        }
      }

      if (formalArgType.isArrayType())
      {
        if (actualArgType.isArrayType())
        {
          formalArgType = ((ArraySymbol)formalArgType).baseType;
          actualArgType = ((ArraySymbol)actualArgType).baseType;
        }
        else if (actualArgType.isTypeVariable())
        {
          TypeVariableSymbol typeVariable = (TypeVariableSymbol)actualArgType;

          if (typeVariable.kind == 2 &&
              typeVariable.refSymbol.isArrayType())
          {
            formalArgType = ((ArraySymbol)formalArgType).baseType;
            actualArgType = ((ArraySymbol)typeVariable.refSymbol).baseType;
          }
          else
          {
            break;
          }
        }
        else
        {
          break;
        }
      }
      else
      {
        break;
      }
    }

    // A type parameter actual yields no constraint, so the formal's parameters must come from
    // elsewhere.
    if (formalArgType.isParameterizedClass() && actualArgType.isClass())
    {
      if (actualArgType.isTypeParameter())
      {
        return null;
      }

      EqualityConstraint next = null;

      ParameterizedClassSymbol formalArgParam = (ParameterizedClassSymbol)formalArgType;

      // The actual is viewed as an invocation of the formal's generic class, e.g.
      // ArrayList<String> seen as List<String>, so the type arguments line up position by
      // position.
      ParameterizedClassSymbol actualArgParam = MemberExpression.getParameterizedSuperType(
          (ClassSymbol)actualArgType, formalArgParam.genericClassSymbol);

      TypeVariableList typeVariableList1 = formalArgParam.typeVariableList;
      TypeVariableList typeVariableList2 = actualArgParam.typeVariableList;

      // Pairs stop when either list ends; positions whose formal argument does not mention this
      // method's parameters are skipped in step.
      while (typeVariableList1 != null && typeVariableList2 != null)
      {
        if (typeVariableList1.typeVariable.containsTypeParameterDefinedBy(methodSymbol))
        {
          TypeVariableSymbol typeVariable1 = typeVariableList1.typeVariable;
          TypeVariableSymbol typeVariable2 = typeVariableList2.typeVariable;

          typeVariableList1 = typeVariableList1.next;
          typeVariableList2 = typeVariableList2.next;

          // the key combines the variable kinds of both type arguments: (kind1 << 8) | kind2
          switch ((typeVariable1.typeVariableKind << 8) |
                  (typeVariable2.typeVariableKind))
          {
          // The switch key combines both wildcard kinds. The listed pairs recurse as equality;
          // pairs with an exact formal against a wildcard actual, or ? extends against an exact
          // actual, recurse as actual-into-formal; the next case recurses the reverse way; any
          // pair matching no case adds nothing.
          case (TypeVariableSymbol.TVK_ANY << 8 | TypeVariableSymbol.TVK_ANY):
          case (TypeVariableSymbol.TVK_ANY << 8 | TypeVariableSymbol.TVK_VARIABLE):
          case (TypeVariableSymbol.TVK_ANY << 8 | TypeVariableSymbol.TVK_UPPERBOUND):
          case (TypeVariableSymbol.TVK_ANY << 8 | TypeVariableSymbol.TVK_LOWERBOUND):
          case (TypeVariableSymbol.TVK_VARIABLE << 8 | TypeVariableSymbol.TVK_VARIABLE):
          case (TypeVariableSymbol.TVK_UPPERBOUND << 8 | TypeVariableSymbol.TVK_UPPERBOUND):
          case (TypeVariableSymbol.TVK_UPPERBOUND << 8 | TypeVariableSymbol.TVK_LOWERBOUND):
          case (TypeVariableSymbol.TVK_LOWERBOUND << 8 | TypeVariableSymbol.TVK_UPPERBOUND):
          case (TypeVariableSymbol.TVK_LOWERBOUND << 8 | TypeVariableSymbol.TVK_LOWERBOUND):
            {
              EqualityConstraint eqconst =
                new InitialConstraintActualEqualsFormal(methodSymbol,
                    typeVariable1.refSymbol, typeVariable2.refSymbol).
                    getImpliedEqualityConstraint(parser);
              // Results from all type arguments are gathered into one chain in reverse position
              // order through inFront.
              next = inFront(eqconst, next);
            }
            break;

          case (TypeVariableSymbol.TVK_VARIABLE << 8 | TypeVariableSymbol.TVK_UPPERBOUND):
          case (TypeVariableSymbol.TVK_VARIABLE << 8 | TypeVariableSymbol.TVK_LOWERBOUND):
          case (TypeVariableSymbol.TVK_UPPERBOUND << 8 | TypeVariableSymbol.TVK_VARIABLE):
            {
              EqualityConstraint eqconst =
                new InitialConstraintActualConvertsIntoFormal(methodSymbol,
                    typeVariable1.refSymbol, typeVariable2.refSymbol).
                    getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
            break;

          // ? super T against an exact argument bounds T above
          case 769:
            next = inFront(new InitialConstraintFormalConvertsIntoActual(methodSymbol,
                typeVariable1.refSymbol, typeVariable2.refSymbol).
                getImpliedEqualityConstraint(parser), next);
            break;
          }
        }
        else
        {
          typeVariableList1 = typeVariableList1.next;
          typeVariableList2 = typeVariableList2.next;
        }
      }

      return next;
    }

    return null;
  }
}

/**
 * The actual must convert into the formal, as for an argument String passed to a parameter of type
 * T, which gives T a lower bound String.
 */
private static class InitialConstraintActualConvertsIntoFormal extends InitialConstraint
{
  InitialConstraintActualConvertsIntoFormal(MethodSymbol methodSymbol,
      TypeSymbol formalArgType, TypeSymbol actualArgType)
  {
    super(methodSymbol, formalArgType, actualArgType);
  }

  /**
   * Mirrors the equality variant but keeps the subtype direction. Example: formal Collection<?
   * extends T> with actual List<Integer> views the actual as Collection<Integer>, the upper bound
   * formal meets an exact actual, and the recursion yields a supertype constraint T :> Integer.
   */
  EqualityConstraint getImpliedEqualityConstraint(Parser parser)
  {
    while (true)
    {
      // A boxable actual is replaced by its boxed type on every round, so an element type reached
      // after stripping arrays is boxed as well.
      if (BoxingExpression.isBoxableType(actualArgType))
      {
        actualArgType = BoxingExpression.getBoxedType(parser, actualArgType);
      }

      if (formalArgType.isTypeParameter())
      {
        TypeParameterSymbol formalArgParam = (TypeParameterSymbol)formalArgType;
        if (formalArgParam.definingSymbol == methodSymbol)
        {
          // an array fixes the parameter, whatever its bound (supertype sets hold classes only)
          if (actualArgType.isArrayType())
          {
            return new EqualityConstraintFormalIsT(formalArgParam, actualArgType);
          }
          // The parameter must be a supertype of the actual; the least upper bound stage collects
          // these through lowerBounds, computeSuperTypeSets and computeErasedCanditiateSet.
          return new EqualityConstraintSupertype(formalArgParam, actualArgType);
        }
      }

      if (formalArgType.isArrayType())
      {
        if (actualArgType.isArrayType())
        {
          formalArgType = ((ArraySymbol)formalArgType).baseType;
          actualArgType = ((ArraySymbol)actualArgType).baseType;
        }
        else if (actualArgType.isTypeVariable())
        {
          TypeVariableSymbol typeVariable = (TypeVariableSymbol)actualArgType;

          if (typeVariable.kind == 2 &&
              typeVariable.refSymbol.isArrayType())
          {
            formalArgType = ((ArraySymbol)formalArgType).baseType;
            actualArgType = ((ArraySymbol)typeVariable.refSymbol).baseType;
          }
          else
          {
            break;
          }
        }
        else
        {
          break;
        }
      }
      else
      {
        break;
      }
    }

    // Parameterized formals are matched against the actual's view as the formal's generic class,
    // and each type argument is routed by the formal's wildcard kind as the comment below
    // describes.
    if (formalArgType.isParameterizedClass() && actualArgType.isClass())
    {
      if (actualArgType.isTypeParameter())
      {
        return null;
      }

      EqualityConstraint next = null;

      ParameterizedClassSymbol formalArgParam = (ParameterizedClassSymbol)formalArgType;

      ParameterizedClassSymbol actualArgParam = MemberExpression.getParameterizedSuperType(
              (ClassSymbol)actualArgType, formalArgParam.genericClassSymbol);

      TypeVariableList typeVariableList1 = formalArgParam.typeVariableList;
      TypeVariableList typeVariableList2 = actualArgParam.typeVariableList;

      while (typeVariableList1 != null && typeVariableList2 != null)
      {
        if (typeVariableList1.typeVariable.containsTypeParameterDefinedBy(methodSymbol))
        {
          TypeVariableSymbol typeVariable1 = typeVariableList1.typeVariable;
          TypeVariableSymbol typeVariable2 = typeVariableList2.typeVariable;

          typeVariableList1 = typeVariableList1.next;
          typeVariableList2 = typeVariableList2.next;

          // The kind of the formal type argument decides. A variable needs an actual variable and
          // gives an equality. An upper bound accepts a variable or an upper bound and keeps the
          // direction. A lower bound accepts a variable or a lower bound and reverses the direction.
          switch ((typeVariable1.typeVariableKind))
          {
          case TypeVariableSymbol.TVK_VARIABLE:
            if (typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_VARIABLE)
            {
              EqualityConstraint eqconst =
                new InitialConstraintActualEqualsFormal(methodSymbol,
                    typeVariable1.refSymbol, typeVariable2.refSymbol).
                    getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
            break;

          case TypeVariableSymbol.TVK_UPPERBOUND:
            if (typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_VARIABLE ||
                typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_UPPERBOUND)
            {
              EqualityConstraint eqconst =
                new InitialConstraintActualConvertsIntoFormal(methodSymbol,
                  typeVariable1.refSymbol, typeVariable2.refSymbol).
                  getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
            break;

          case TypeVariableSymbol.TVK_LOWERBOUND:
            if (typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_VARIABLE ||
                typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_LOWERBOUND)
            {
              EqualityConstraint eqconst =
                new InitialConstraintFormalConvertsIntoActual(methodSymbol,
                  typeVariable1.refSymbol, typeVariable2.refSymbol).
                  getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
          }
        }
        else
        {
          typeVariableList1 = typeVariableList1.next;
          typeVariableList2 = typeVariableList2.next;
        }
      }

      return next;
    }

    return null;
  }
}

private static class InitialConstraintFormalConvertsIntoActual extends InitialConstraint
{
  InitialConstraintFormalConvertsIntoActual(MethodSymbol methodSymbol,
      TypeSymbol formalArgType, TypeSymbol actualArgType)
  {
    super(methodSymbol, formalArgType, actualArgType);
  }

  /**
   * The formal must convert into the actual; used for the result type against the assignment
   * context, for parameter bounds, and where only the reverse comparison of an argument succeeds.
   * Example: result List<T> into the context Collection<String> views the formal as Collection<T>,
   * pairs two exact arguments, and yields T = String.
   */
  EqualityConstraint getImpliedEqualityConstraint(Parser parser)
  {
    while (true)
    {
      if (formalArgType.isTypeParameter())
      {
        TypeParameterSymbol formalArgParam = (TypeParameterSymbol)formalArgType;
        if (formalArgParam.definingSymbol == methodSymbol)
        {
          // The parameter must be a subtype of the actual, which only the intersection stage reads
          // through getTypeIntersectionSet.
          return new EqualityConstraintSubtype(formalArgParam, actualArgType);
        }
      }

      if (formalArgType.isArrayType())
      {
        if (actualArgType.isArrayType())
        {
          formalArgType = ((ArraySymbol)formalArgType).baseType;
          actualArgType = ((ArraySymbol)actualArgType).baseType;
        }
        else if (actualArgType.isTypeVariable())
        {
          TypeVariableSymbol typeVariable = (TypeVariableSymbol)actualArgType;

          if (typeVariable.kind == 2 &&
              typeVariable.refSymbol.isArrayType())
          {
            formalArgType = ((ArraySymbol)formalArgType).baseType;
            actualArgType = ((ArraySymbol)typeVariable.refSymbol).baseType;
          }
          else
          {
            break;
          }
        }
        else
        {
          break;
        }
      }
      else
      {
        break;
      }
    }

    // Unlike the other directions this needs both sides parameterized, since the formal is viewed
    // as an invocation of the actual's generic class.
    if (formalArgType.isParameterizedClass() && actualArgType.isParameterizedClass())
    {
      ParameterizedClassSymbol actualArgParam = (ParameterizedClassSymbol)actualArgType;

      // A null view means the formal's class does not inherit the actual's generic class, so no
      // constraint is implied.
      ParameterizedClassSymbol formalArgParam = MemberExpression.getParameterizedSuperType(
          (ClassSymbol)formalArgType, actualArgParam.genericClassSymbol);

      if (formalArgParam == null)
      {
        return null;
      }

      TypeVariableList typeVariableList1 = formalArgParam.typeVariableList;
      TypeVariableList typeVariableList2 = actualArgParam.typeVariableList;

      EqualityConstraint next = null;

      while (typeVariableList1 != null && typeVariableList2 != null)
      {
        if (typeVariableList1.typeVariable.containsTypeParameterDefinedBy(methodSymbol))
        {
          TypeVariableSymbol typeVariable1 = typeVariableList1.typeVariable;
          TypeVariableSymbol typeVariable2 = typeVariableList2.typeVariable;

          typeVariableList1 = typeVariableList1.next;
          typeVariableList2 = typeVariableList2.next;

          // Variable formal arguments follow the actual's kind (a variable gives equality, an upper
          // bound actual-into-formal, a lower bound formal-into-actual). Upper and lower bounds
          // need an actual of the same kind.
          switch ((typeVariable1.typeVariableKind))
          {
          case TypeVariableSymbol.TVK_VARIABLE:
            if (typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_VARIABLE)
            {
              EqualityConstraint eqconst =
                new InitialConstraintActualEqualsFormal(methodSymbol,
                    typeVariable1.refSymbol, typeVariable2.refSymbol).
                    getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
            else if (typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_UPPERBOUND)
            {
              EqualityConstraint eqconst =
                new InitialConstraintActualConvertsIntoFormal(methodSymbol,
                    typeVariable1.refSymbol, typeVariable2.refSymbol).
                    getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
            else if (typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_LOWERBOUND)
            {
              EqualityConstraint eqconst =
                new InitialConstraintFormalConvertsIntoActual(methodSymbol,
                    typeVariable1.refSymbol, typeVariable2.refSymbol).
                    getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
            break;

          case TypeVariableSymbol.TVK_UPPERBOUND:
            if (typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_UPPERBOUND)
            {
              EqualityConstraint eqconst =
                new InitialConstraintFormalConvertsIntoActual(methodSymbol,
                    typeVariable1.refSymbol, typeVariable2.refSymbol).
                    getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
            break;

          case TypeVariableSymbol.TVK_LOWERBOUND:
            if (typeVariable2.typeVariableKind == TypeVariableSymbol.TVK_LOWERBOUND)
            {
              EqualityConstraint eqconst =
                new InitialConstraintActualConvertsIntoFormal(methodSymbol,
                    typeVariable1.refSymbol, typeVariable2.refSymbol).
                    getImpliedEqualityConstraint(parser);
              next = inFront(eqconst, next);
            }
          }
        }
        else
        {
          typeVariableList1 = typeVariableList1.next;
          typeVariableList2 = typeVariableList2.next;
        }
      }

      return next;
    }

    return null;
  }
}

/**
 * One node of a chain about method type parameters. Each query handles its own node when it
 * concerns the requested parameter and then delegates to next. The base methods dereference next
 * without a null check, so queries need the chain to end in an EqualityConstraintAnchor, which
 * inferTypeParametersFromInitialConstraints sets up.
 */
private abstract static class EqualityConstraint
{
  EqualityConstraint next;
  /**
   * The method type parameter this node constrains; queries compare it by identity.
   */
  TypeParameterSymbol typeParameter;
  /**
   * The type the parameter is related to; applyType rewrites it as other parameters get resolved.
   */
  TypeSymbol typeSymbol;

  EqualityConstraint(TypeParameterSymbol typeParameter,
      TypeSymbol typeSymbol)
  {
    this.typeParameter = typeParameter;
    this.typeSymbol = typeSymbol;
  }

  void computeSuperTypeSets(java.util.Set superTypes,
      TypeParameterSymbol typeParameter)
  {
    next.computeSuperTypeSets(superTypes, typeParameter);
  }

  void getTypeIntersectionSet(java.util.Set typeIntersectionSet,
      TypeParameterSymbol typeParameter)
  {
     next.getTypeIntersectionSet(typeIntersectionSet, typeParameter);
  }

  void computeErasedCanditiateSet(java.util.Set erasedCandidateSet,
      TypeParameterSymbol typeParameter)
  {
    next.computeErasedCanditiateSet(erasedCandidateSet, typeParameter);
  }

  /** The lower bounds of the parameter, from its supertype constraints. */
  void lowerBounds(java.util.List bounds, TypeParameterSymbol typeParameter)
  {
    next.lowerBounds(bounds, typeParameter);
  }

  TypeSymbol findResolvedTypeParameter(TypeParameterSymbol typeParameter,
      TypeSymbol inheritedType)
  {
    return next.findResolvedTypeParameter(typeParameter, inheritedType);
  }

  /**
   * Substitutes a newly resolved parameter into each node's type so the later stages see concrete
   * types. Example: once T is String, a node U :> List<T> becomes U :> List<String>.
   */
  void applyType(TypeParameterSymbol typeParameter, TypeVariableSymbol typeVariable)
  {
    typeSymbol = typeSymbol.applyTypeVariable(typeParameter, typeVariable);

    next.applyType(typeParameter, typeVariable);
  }
}

/**
 * Terminal node that stops every recursive query: it adds nothing to the sets and returns the type
 * accumulated so far. Its own fields are null and never read.
 */
private static class EqualityConstraintAnchor extends EqualityConstraint
{
  EqualityConstraintAnchor()
  {
    super(null, null);
  }

  TypeSymbol findResolvedTypeParameter(TypeParameterSymbol typeParameter,
      TypeSymbol inheritedType)
  {
    return inheritedType;
  }

  void computeSuperTypeSets(java.util.Set superTypes, TypeParameterSymbol typeParameter)
  {
  }

  void getTypeIntersectionSet(java.util.Set typeIntersectionSet,
      TypeParameterSymbol typeParameter)
  {
  }

  void computeErasedCanditiateSet(java.util.Set erasedCandidateSet,
      TypeParameterSymbol typeParameter)
  {
  }

  void lowerBounds(java.util.List bounds, TypeParameterSymbol typeParameter)
  {
  }

  void applyType(TypeParameterSymbol typeParameter, TypeVariableSymbol typeVariable)
  {
  }
}

/**
 * The parameter must equal typeSymbol exactly.
 */
private static class EqualityConstraintExacttype extends EqualityConstraint
{
  EqualityConstraintExacttype(TypeParameterSymbol typeParameter,
      TypeSymbol typeSymbol)
  {
    super(typeParameter, typeSymbol);
  }

  /**
   * Folds every exact constraint on the parameter, starting with a null inherited type. Related
   * class types keep the more general one, e.g. ArrayList followed by AbstractList ends with
   * AbstractList. An unrelated or non-class mismatch returns errorSymbol at once without visiting
   * the rest of the chain, and the caller stores that like any found type.
   */
  TypeSymbol findResolvedTypeParameter(TypeParameterSymbol typeParameter,
      TypeSymbol inheritedType)
  {
    if (this.typeParameter == typeParameter)
    {
      if (inheritedType != null)
      {
        if (!inheritedType.equalTo(typeSymbol))
        {
          if (inheritedType.isClass() && typeSymbol.isClass())
          {
            ClassSymbol inheritedClassSymbol = (ClassSymbol)inheritedType;
            ClassSymbol typeClassSymbol = (ClassSymbol)typeSymbol;
            if (inheritedClassSymbol.isSuperclass(typeClassSymbol))
            {
              // OK, inheritedType is already the more general type
            }
            else if (typeClassSymbol.isSuperclass(inheritedClassSymbol))
            {
              inheritedType = typeSymbol;
            }
            else if (typeClassSymbol.implementsInterface(inheritedClassSymbol))
            {
              // OK, inheritedType is already the more general type
            }
            else if (inheritedClassSymbol.implementsInterface(typeClassSymbol))
            {
              inheritedType = typeSymbol;
            }
            else
            {
              return TypeSymbol.errorSymbol;
            }
          }
          else
          {
            return TypeSymbol.errorSymbol;
          }
        }
      }
      else
      {
        inheritedType = typeSymbol;
      }
    }

    return next.findResolvedTypeParameter(typeParameter, inheritedType);
  }
}

/**
 * The parameter must be a supertype of typeSymbol, so typeSymbol is one of its lower bounds.
 */
private static class EqualityConstraintSupertype extends EqualityConstraint
{
  EqualityConstraintSupertype(TypeParameterSymbol typeParameter,
      TypeSymbol typeSymbol)
  {
    super(typeParameter, typeSymbol);
  }

  /**
   * Lower bounds are collected in chain order, which is the reverse of the order in which their
   * argument constraints were created.
   */
  void lowerBounds(java.util.List bounds, TypeParameterSymbol typeParameter)
  {
    if (typeParameter == this.typeParameter)
      bounds.add(typeSymbol);
    next.lowerBounds(bounds, typeParameter);
  }

  /**
   * typeSymbol must be a class symbol here. The type and all its supertypes are added (a type
   * parameter alone: it stands for its erasure's class).
   */
  void computeSuperTypeSets(java.util.Set superTypes, TypeParameterSymbol typeParameter)
  {
    if (typeParameter == this.typeParameter)
    {
      ClassSymbol typeClassSymbol = (ClassSymbol)typeSymbol;
      superTypes.add(typeClassSymbol);
      if (!typeClassSymbol.isTypeParameter())
        typeClassSymbol.getSuperclasses(superTypes);
    }

    next.computeSuperTypeSets(superTypes, typeParameter);
  }

  /**
   * The first matching node seeds the set with its erasure and erased supertypes; each later
   * matching node keeps only the items it shares. Example: lower bounds String and Integer leave
   * the erased supertypes common to both.
   */
  void computeErasedCanditiateSet(java.util.Set erasedCandidateSet,
      TypeParameterSymbol typeParameter)
  {
    if (typeParameter == this.typeParameter)
    {
      ClassSymbol typeClassSymbol = (ClassSymbol)typeSymbol;
      java.util.Set erasedSuperclasses = new HashSet();
      erasedSuperclasses.add(typeClassSymbol.getClassSymbol());
      typeClassSymbol.getErasedSuperclasses(erasedSuperclasses);
      if (erasedCandidateSet.isEmpty())
      {
        erasedCandidateSet.addAll(erasedSuperclasses);
      }
      else
      {
        Iterator iterator = erasedCandidateSet.iterator();
        while (iterator.hasNext())
        {
          Object item = iterator.next();
          if (!erasedSuperclasses.contains(item))
          {
            iterator.remove();
          }
        }
      }
    }

    next.computeErasedCanditiateSet(erasedCandidateSet, typeParameter);
  }
}

/**
 * The parameter must be a subtype of typeSymbol; this only feeds the intersection stage.
 */
private static class EqualityConstraintSubtype extends EqualityConstraint
{
  EqualityConstraintSubtype(TypeParameterSymbol typeParameter,
      TypeSymbol typeSymbol)
  {
    super(typeParameter, typeSymbol);
  }

  void getTypeIntersectionSet(java.util.Set typeIntersectionSet,
      TypeParameterSymbol typeParameter)
  {
    if (this.typeParameter == typeParameter)
    {
      typeIntersectionSet.add(typeSymbol);
    }

     next.getTypeIntersectionSet(typeIntersectionSet, typeParameter);
  }
}

/**
 * The parameter equals typeSymbol and the result is final.
 */
private static class EqualityConstraintFormalIsT extends EqualityConstraint
{
  EqualityConstraintFormalIsT(TypeParameterSymbol typeParameter,
      TypeSymbol typeSymbol)
  {
    super(typeParameter, typeSymbol);
  }

  /**
   * Returning at once ignores both the inherited type and any exact constraints further down the
   * chain.
   */
  TypeSymbol findResolvedTypeParameter(TypeParameterSymbol typeParameter,
      TypeSymbol inheritedType)
  {
    if (this.typeParameter == typeParameter)
    {
      return typeSymbol;
    }

    return next.findResolvedTypeParameter(typeParameter, inheritedType);
  }
}

/**
 * Solves as many parameters as it can in up to three stages and reports true once every parameter
 * has a type. The typeArguments list is walked in step with the method's type parameters and must
 * be at least as long. Results are stored into the shared type variables, so values found by one
 * call remain visible to the next call on the same list.
 */
private boolean inferTypeParametersFromInitialConstraints(Parser parser,
    MethodSymbol methodSymbol, TypeVariableList typeArguments,
    InitialConstraint initialConstraintList, boolean useIntersectionTypes)
{
  // find the implied equality constraints
  EqualityConstraint eqconstrList = new EqualityConstraintAnchor();
  // Each implied chain is prepended whole, with its tail linked to what was gathered before, so
  // the anchor stays last.
  while (initialConstraintList != null)
  {
    EqualityConstraint eqconstr = initialConstraintList.getImpliedEqualityConstraint(parser);
    if (eqconstr != null)
    {
      EqualityConstraint last = eqconstr;
      while (last.next != null)
      {
        last = last.next;
      }

      last.next = eqconstrList;
      eqconstrList = eqconstr;
    }

    initialConstraintList = initialConstraintList.next;
  }

  // find the inferred-type arguments that can be derived immediately from the equality constraints
  boolean result = true;
  // Stage one takes the types fixed directly by exact and FormalIsT constraints.
  TypeParameterList typeParameterList = methodSymbol.typeParameterList;
  TypeVariableList typeVariableList = typeArguments;
  while (typeParameterList != null)
  {
    TypeSymbol commonType = eqconstrList.
        findResolvedTypeParameter(typeParameterList.typeParameter, null);

    if (commonType == null)
    {
      // a type was not found
      // if the incoming typeParameters contains a reference we know that that other
      // argument has been resolved with an explicit type argument
      if (typeVariableList.typeVariable.refSymbol == null)
      {
        result = false;
      }
    }
    else
    {
      // Storing the type and substituting it into the chain lets later parameters see it, e.g. a
      // constraint U :> List<T> becomes concrete once T is known.
      typeVariableList.typeVariable.refSymbol = commonType;
      eqconstrList.applyType(typeParameterList.typeParameter,
          typeVariableList.typeVariable);
    }

    typeParameterList = typeParameterList.next;
    typeVariableList = typeVariableList.next;
  }

  if (result)
  {
    // type arguments have been resolved
    return true;
  }

  // Stage two derives each still unresolved parameter from its lower bounds.
  result = true;

  // compute the supertypes and the most specific super type candidate
  // when match is the least upper bound
  typeParameterList = methodSymbol.typeParameterList;
  typeVariableList = typeArguments;
  while (typeParameterList != null)
  {
    // Parameters with a type from stage one or from an explicit type argument are not recomputed
    // here.
    if (typeVariableList.typeVariable.refSymbol == null)
    {
      java.util.Set superTypeSet = new HashSet();

      eqconstrList.computeSuperTypeSets(superTypeSet, typeParameterList.typeParameter);

      java.util.Set erasedCandidateSet = new HashSet();

      eqconstrList.computeErasedCanditiateSet(erasedCandidateSet, typeParameterList.typeParameter);

      // one lower bound above all the others is the least upper bound, an interface too
      // (CharSequence and String)
      java.util.List lowerBounds = new ArrayList();
      eqconstrList.lowerBounds(lowerBounds, typeParameterList.typeParameter);
      // highestOf is only tried with two or more lower bounds; a single bound goes straight to the
      // least upper bound computation.
      ClassSymbol mscType = lowerBounds.size() > 1 ? highestOf(parser, lowerBounds) : null;
      if (mscType == null)
        mscType = computeLeastUpperBound(parser, superTypeSet, erasedCandidateSet);

      // A null also arises when the parameter has no supertype constraints at all, because its
      // erased candidate set stays empty.
      if (mscType == null)
      {
        // no match
        result = false;
      }
      else
      {
        typeVariableList.typeVariable.refSymbol = mscType;
        // Results of the least upper bound and intersection stages are stored as upper bounds.
        typeVariableList.typeVariable.typeVariableKind = TypeVariableSymbol.TVK_UPPERBOUND;
      }
    }

    typeParameterList = typeParameterList.next;
    typeVariableList = typeVariableList.next;
  }

  if (result)
  {
    // type arguments have been resolved
    return true;
  }

  // Only the second call from inferTypeParameters enables this stage, after bound and result type
  // constraints have been added.
  if (useIntersectionTypes)
  {
    // find the intersection type that is a subtype of all super type candidates
    result = true;
    typeParameterList = methodSymbol.typeParameterList;
    typeVariableList = typeArguments;
    while (typeParameterList != null)
    {
      if (typeVariableList.typeVariable.refSymbol == null)
      {
        java.util.Set typeIntersectionSet = new HashSet();

        eqconstrList.getTypeIntersectionSet(typeIntersectionSet, typeParameterList.typeParameter);

        // The intersection stage draws only on subtype constraints, such as those from parameter
        // bounds and the result type context.
        int numTypes = typeIntersectionSet.size();

        if (numTypes == 0)
        {
          result = false;
        }
        else
        {
          ClassSymbol[] boundClassList = (ClassSymbol[])typeIntersectionSet.toArray(
              new ClassSymbol[numTypes]);
          ClassSymbol intersectionType = computeInterSectionType(parser, boundClassList);

          if (intersectionType == null)
          {
            result = false;
          }
          else
          {
            typeVariableList.typeVariable.refSymbol = intersectionType;
            typeVariableList.typeVariable.typeVariableKind = TypeVariableSymbol.TVK_UPPERBOUND;
          }
        }
      }

      typeParameterList = typeParameterList.next;
      typeVariableList = typeVariableList.next;
    }

    if (result)
    {
      // type arguments have been resolved
      return true;
    }
  }

  return false;
}

/**
 * Infers the method's type arguments for one call. Returns null only when an argument conflicts
 * with its formal in both directions, which makes findMatchingMethods skip the method. Any
 * parameter still open after both solving attempts defaults to Object.
 */
private TypeVariableList inferTypeParameters(Parser parser,
    MethodSymbol methodSymbol, ParameterizedClassSymbol parameterizedClass,
    ExpressionList argumentList, TypeSymbol assignmentContext, byte resolveMode)
{
  // determine the initial constraints
  InitialConstraint initialConstraintList = null;
  TypeSymbol varArgType = null;
  // Walks formals and actuals together; in pass 3 a vararg method's last formal stays current for
  // all remaining actuals.
  ArgumentVariableList argumentVariableList = methodSymbol.argumentList;
  while (argumentVariableList != null)
  {
    boolean primitiveType = false;
    TypeSymbol formalType = argumentVariableList.argSymbol.type;
    if (!formalType.isReferenceType())
    {
      // constraints with primitive type parameters do not need to be considered
      primitiveType = true;
    }
    else
    {
      formalType = applyTypeParameters(formalType, parameterizedClass, methodSymbol);
      if (!formalType.containsTypeParameterDefinedBy(methodSymbol))
      {
        // constraints with type parameters not defined by this method do not need to be considered
        primitiveType = true;
      }
    }

    // Example: f(String s, T... rest) called with ("x", 1, 2) in pass 3 compares 1 and 2 against
    // the element type T; the next round finds no actual left and leaves the loop.
    if (resolveMode == 3 && (methodSymbol.access & 0x80) != 0 &&
        argumentVariableList.next == null)
    {
      // Zero actuals for the vararg formal add no constraint for it.
      if (argumentList == null)
      {
        break; // no arguments for the formal parameter T...
      }
      else if (varArgType != null)
      {
        formalType = varArgType;
      }
      else // use the element type T of the vararg array T...
      {
        ArraySymbol arrayType = (ArraySymbol)formalType;
        formalType = ArraySymbol.getArrayType(
                arrayType.baseType, arrayType.dimension - 1);

        varArgType = formalType;
      }
    }

    if (!primitiveType)
    {
      // A formal skipped above still consumes its actual, so the walk stays aligned.
      TypeSymbol actualType = argumentList.expr.getType();

      if (actualType != ReferenceTypeSymbol.nullTypeSymbol)
      {
        // the null type is a subtype of all reference types and gives no constraint

        InitialConstraint initialConstraint;
        // The ranking picks the direction: -1 means the actual converts into the formal, 0 means
        // it can only work the other way round, 1 means an equality match.
        switch (compareArguments(parser, formalType, actualType, resolveMode))
        {
        // With assertions disabled an unexpected value is treated like -1.
        default:
          assert false;
        case -1:
          initialConstraint = new InitialConstraintActualConvertsIntoFormal(
              methodSymbol, formalType, actualType);
          break;

        case 0:
          // check for a related class between 2 parameterized types
          switch (compareArguments(parser, actualType, formalType, resolveMode))
          {
          case -1:
            break;

          case 0: // actual with formal conflict, ignore this method as a possible match
            return null;

          default:
            assert false;
            break;
          }
          initialConstraint = new InitialConstraintFormalConvertsIntoActual(
              methodSymbol, formalType, actualType);
          break;

        case 1:
          // a type within the bounds of a parameter formal equals it, yet only bounds it below
          initialConstraint = formalType.isTypeParameter()
              ? (InitialConstraint) new InitialConstraintActualConvertsIntoFormal(
                  methodSymbol, formalType, actualType)
              : new InitialConstraintActualEqualsFormal(methodSymbol, formalType, actualType);
          break;
        }

        // Constraints are prepended, so the list ends up in reverse argument order.
        initialConstraint.next = initialConstraintList;
        initialConstraintList = initialConstraint;
      }
    }

    // Once varArgType is set, the formal list stops advancing while the actuals continue.
    if (varArgType == null)
    {
      argumentVariableList = argumentVariableList.next;
    }
    argumentList = argumentList.next;
  }

  // create a type variable list for the type parameters
  TypeVariableList typeVariableList = null;

  TypeVariableList typeVariableListTail = null;
  TypeParameterList typeParameterList = methodSymbol.typeParameterList;
  // Each parameter starts as an exact type variable with no type; the solvers fill in the
  // references in place.
  while (typeParameterList != null)
  {
    TypeVariableSymbol typeVariable = new TypeVariableSymbol(
        0, TypeVariableSymbol.TVK_VARIABLE, null);
    TypeVariableList entry = new TypeVariableList(typeVariable);

    if (typeVariableList == null)
    {
      typeVariableList = entry;
      typeVariableListTail = entry;
    }
    else
    {
      typeVariableListTail.next = entry;
      typeVariableListTail = entry;
    }

    typeParameterList = typeParameterList.next;
  }

  // First attempt: argument constraints only, without intersections.
  if (inferTypeParametersFromInitialConstraints(parser, methodSymbol,
      typeVariableList, initialConstraintList, false))
  {
    return typeVariableList;
  }

  TypeVariableList typeVariableList2;

  // Determine the initial constraint from the result type
  InitialConstraintFormalConvertsIntoActual resultTypeConstraintList = null;
  TypeSymbol formalResultType = methodSymbol.resultType;
  // If the result type still mentions this method's type parameters after substituting what is
  // known, it must convert into the assignment context. Without a context, Object is used. An
  // array result (List<T>[]) counts too.
  if (formalResultType.isClass() || formalResultType.isArrayType())
  {
    // Class type arguments and explicit method type arguments are substituted before testing
    // whether the result still depends on this method's parameters.
    formalResultType = applyTypeParameters(formalResultType, parameterizedClass, methodSymbol);

    if (formalResultType.containsTypeParameterDefinedBy(methodSymbol))
    {
      // apply the inferred types to avoid error

      typeParameterList = methodSymbol.typeParameterList;
      // Parameters already solved by the first attempt are substituted too, so only the truly open
      // ones are constrained by the context.
      typeVariableList2 = typeVariableList;

      while (typeParameterList != null)
      {
        if (typeVariableList2.typeVariable.refSymbol  != null)
        {
          formalResultType = formalResultType.applyTypeVariable(
              typeParameterList.typeParameter, typeVariableList2.typeVariable);
        }

        typeParameterList = typeParameterList.next;
        typeVariableList2 = typeVariableList2.next;
      }

      if (formalResultType.containsTypeParameterDefinedBy(methodSymbol))
      {
        if (assignmentContext == null)
        {
          // Without an assignment context the result must convert into Object.
          assignmentContext = parser.javaLangObjectPcs;
        }

        resultTypeConstraintList =
          new InitialConstraintFormalConvertsIntoActual(
              methodSymbol, formalResultType, assignmentContext);
      }
    }
  }

  // create a constraint list for the parameter bounds
  typeParameterList = methodSymbol.typeParameterList;
  // Each parameter must convert into its bound, giving a subtype constraint. Example: <T extends
  // Number> makes Number a member of T's intersection set. Bound constraints are prepended ahead
  // of the result type constraint.
  typeVariableList2 = typeVariableList;
  while (typeParameterList != null)
  {
    TypeSymbol boundType;

    // apply inferred types to avoid errors
    TypeSymbol actualBoundType = typeParameterList.typeParameter.bound;
    // Bounds that mention other parameters, as in T extends Comparable<T>, see the values already
    // inferred.
    boundType = actualBoundType.applyTypeVariables(
            methodSymbol.typeParameterList, typeVariableList);

    InitialConstraintFormalConvertsIntoActual boundConstraint =
        new InitialConstraintFormalConvertsIntoActual(
        methodSymbol, typeParameterList.typeParameter, boundType);

    if (resultTypeConstraintList != null)
    {
      // alter the next pointer
      boundConstraint.next = resultTypeConstraintList;
      resultTypeConstraintList = boundConstraint;
    }
    else
    {
      resultTypeConstraintList = boundConstraint;
    }

    typeParameterList = typeParameterList.next;
    typeVariableList2 = typeVariableList2.next;
  }

  // The arguments' upper bounds (? super T against X) join the intersection after the result
  // and bound constraints.
  InitialConstraint last = resultTypeConstraintList;
  // The list is never empty here, because findMatchingMethods only calls this for methods with
  // type parameters and each parameter adds a bound constraint.
  while (last.next != null)
  {
    last = last.next;
  }
  last.next = initialConstraintList;

  // Second attempt over bounds, the result type and the argument constraints, with the
  // intersection stage enabled.
  if (inferTypeParametersFromInitialConstraints(parser, methodSymbol,
      typeVariableList, resultTypeConstraintList, true))
  {
    return typeVariableList;
  }

  // set all unresolved type parameters to type java.lang.object
  TypeVariableList tvlist = typeVariableList;
  // Fallback so every parameter has a type even when inference is incomplete.
  while (tvlist != null)
  {
    if (tvlist.typeVariable.refSymbol == null)
    {
      tvlist.typeVariable.refSymbol = parser.javaLangObjectPcs;
    }
    tvlist = tvlist.next;
  }

  return typeVariableList;
}

/**
 * Checks the argument list against the method's type parameters pair by pair. A pair passes when
 * the argument, with an anonymous class replaced by what it extends, is equalTo the parameter, or
 * when the parameter is equalTo Object and the argument is an array or a type parameter. Lists of
 * different length fail.
 */
private static boolean compareTypeParameters(Parser parser,
    TypeParameterList typeParameterList, TypeVariableList typeVariableList)
{
  for (;;)
  {
    if (typeParameterList == null || typeVariableList == null)
      break;

    // an anonymous class stands for the class or interface it extends
    TypeSymbol argument = typeVariableList.typeVariable.refSymbol;
    if (argument.isAnonymousInnerClass())
      argument = ((AnonymousClassSymbol) ((ClassSymbol) argument).getClassSymbol()).getOverriddenClass();
    // let the type parameter resolve to java.lang.object if necessary
    if (argument.equalTo(typeParameterList.typeParameter) ||
      (typeParameterList.typeParameter.equalTo(parser.javaLangObjectPcs) &&
       (typeVariableList.typeVariable.refSymbol.isArrayType() ||
        typeVariableList.typeVariable.refSymbol.isTypeParameter())))
    {
      typeParameterList = typeParameterList.next;
      typeVariableList = typeVariableList.next;
      continue;
    }

    return false;
  }

  // Both lists must run out together; e.g. two parameters with one argument gives false.
  return typeParameterList == null && typeVariableList == null;
}

/**
 * Substitutes this node's explicit method type arguments, then the class type arguments from
 * parameterizedClass, then outer class arguments taken from the receiver, and erases the result
 * when the receiver's class type is erased. Example: formal E of List<E> with receiver type
 * List<String> becomes String.
 */
private TypeSymbol applyTypeParameters(TypeSymbol type,
    ParameterizedClassSymbol parameterizedClass, MethodSymbol method)
{
  // The method substitution uses the field typeArguments, so without explicit type arguments the
  // method's parameters stay in place for inference or later substitution.
  if (type.containsTypeParameterDefinedBy(null))
  {
    if (method.typeParameterList != null)
    {
      type = type.applyTypeVariables(method.typeParameterList, typeArguments);
    }
    if (parameterizedClass != null && parameterizedClass.typeVariableList != null)
    {
      type = type.applyTypeVariables(parameterizedClass.genericClassSymbol.cd.getTypeParameterList(),
          parameterizedClass.typeVariableList);
    }
  }

  if (thisArgument != null)
    type = ParameterizedClassSymbol.applyOuterTypeArguments(type, thisArgument.getType(), method.definingClass);
  // if the classType is erased then the member types become erasured
  if (parameterizedClass != null && parameterizedClass.isErasedType())
  {
    // Members of a raw receiver type are seen in erased form, e.g. List<T> becomes List.
    type = type.eraseType();
  }

  return type;
}

/**
 * Collects the applicable methods of one pass from methodTable. Candidates need the same interned
 * identifier, must not be bridges, and need type parameters when explicit type arguments are
 * given. Arity must match, except that pass 3 lets a vararg method take one fewer argument or
 * more. Each survivor carries its conversion count. When the class has no method of that name at
 * all, the search moves to the enclosing class.
 */
private MethodMatchRecord findMatchingMethods(MethodMatchRecord mmr,
    Parser parser, RawClassSymbol classSymbol,
    MethodSymbol[] methodTable, int argumentListSize,
    ExpressionList argumentList, TypeSymbol assignmentContext, byte resolveMode)
{
  if (methodTable == null)
  {
    return mmr;
  }

  boolean putativeMatches = true;

  final Identifier identifier = method.identifier;
  for (int index = 0; index < methodTable.length; ++index)
  {
    MethodSymbol methodSymbol = methodTable[index];

    // Identifiers are compared by reference, so equal names must share one Identifier instance.
    if (methodSymbol.identifier != identifier || methodSymbol.isBridgeMethod())
      continue;

    if (typeArguments != null && methodSymbol.typeParameterList == null)
      continue;

    // Any method with the name, even one failing the arity check, stops the outer class fallback
    // at the end.
    putativeMatches = false;

    boolean vararg = ((methodSymbol.access & 0x80) != 0);

    // Example: f(String s, int... r) has two formals; in pass 3 one argument is allowed (2 - 1 is
    // not above 1) while zero arguments are rejected.
    if (methodSymbol.argCount != argumentListSize &&
        (resolveMode != 3 || !vararg ||
         methodSymbol.argCount - 1 > argumentListSize))
    {
      continue;
    }

    // obtain the substituted super class
    ParameterizedClassSymbol parameterizedClass = null;
    // The parameterized view of the declaring class is only needed when that class declares type
    // parameters.
    if (methodSymbol.definingClass.cd.getTypeParameterList() != null)
    {
      ParameterizedClassSymbol parameterizedExpression = null;
      // With a receiver, its type decides: a parameterized type is used directly, a type parameter
      // is replaced by its bound chain until a non-parameter remains, and any other type becomes a
      // parameterized symbol with no type arguments.
      if (thisArgument != null)
      {
        TypeSymbol type = thisArgument.getType();
        if (type.isParameterizedClass())
        {
          parameterizedExpression = (ParameterizedClassSymbol) type;
        }
        else if (type.isTypeParameter())
        {
          while (type.isTypeParameter())
            type = ((TypeParameterSymbol) type).bound;
          parameterizedExpression = (ParameterizedClassSymbol) type;
        }
        else
        {
          parameterizedExpression = ParameterizedClassSymbol.getParameterizedClassSymbol(
              (RawClassSymbol)type, null, null);
        }
      }
      else
      {
        // Without a receiver the search class is viewed with its own type parameters as arguments,
        // as for a call from inside that class.
        RawClassSymbol cs = classSymbol;

        parameterizedExpression = ParameterizedClassSymbol.getParameterizedClassSymbol(
            cs, TypeVariableList.newTypeVariableList(cs.cd.getTypeParameterList()), null);
      }

      // Maps the receiver view up to the declaring class, e.g. ArrayList<String> to List<String>
      // when the method is declared in List.
      parameterizedClass =
          getParameterizedSuperType(parameterizedExpression, methodSymbol.definingClass);
    }

    TypeVariableList typeVariableList = null;

    // Explicit type arguments are taken as given; otherwise inference runs and a null result
    // rejects this method for this pass.
    if (methodSymbol.typeParameterList != null)
    {
      typeVariableList = typeArguments;

      if (typeVariableList == null)
      {
        typeVariableList = inferTypeParameters(parser, methodSymbol,
            parameterizedClass, argumentList, assignmentContext, resolveMode);

        // check if the type arguments can be inferred
        if (typeVariableList == null)
        {
          continue;
        }
      }

      // A failed parameter check keeps the method only when some argument has a raw generic type;
      // the type arguments are then dropped.
      if (!compareTypeParameters(parser, methodSymbol.typeParameterList, typeVariableList))
      {
        // check for the legal case where there are no arguments
        if (argumentList != null)
        {
          // the method stays a candidate only if an argument has a raw generic type
          ExpressionList argument = argumentList;
          do
          {
            TypeSymbol expressionType = argument.expr.getType();
            if (expressionType.isAnonymousInnerClass())
            {
              expressionType = ((AnonymousClassSymbol) expressionType).getOverriddenClass();
            }

            if (expressionType.isParameterizedClass())
            {
              ParameterizedClassSymbol parameterizedExpressionType =
                (ParameterizedClassSymbol) expressionType;
              if (parameterizedExpressionType.getClassSymbol().isGenericType() &&
                  parameterizedExpressionType.typeVariableList == null)
                break;
            }

            argument = argument.next;
          } while (argument != null);

          if (argument == null)
            continue;
        }

        typeVariableList = null;
      }

      // A raw receiver of a generic class also drops the method's type arguments, so the call is
      // checked in erased form.
      if (parameterizedClass != null &&
          parameterizedClass.genericClassSymbol.isGenericType() &&
          parameterizedClass.typeVariableList == null)
      {
        typeVariableList = null;
      }
    }

    ExpressionList argumentListNode = argumentList;

    int numConversions = 0;

    ArgumentVariableList argumentVariableList;

    // The labelled loop leaves early on the first mismatch, leaving argumentVariableList non-null
    // so the candidate is not recorded.
    check:
    for (argumentVariableList = methodSymbol.argumentList;
         argumentVariableList != null;
         argumentVariableList = argumentVariableList.next)
    {
      TypeSymbol formalType;
      TypeSymbol actualType;

      // In pass 3 the last vararg formal is represented by its element type, and every remaining
      // actual is compared against it.
      if (resolveMode == 3 && vararg && argumentVariableList.next == null)
      {
        ArraySymbol arraySymbol = (ArraySymbol) argumentVariableList.argSymbol.type;
        formalType = ArraySymbol.getArrayType(
                arraySymbol.baseType, arraySymbol.dimension - 1);

        // check the remaining argument nodes against the element type
        for (; argumentListNode != null; argumentListNode = argumentListNode.next)
        {
          actualType = argumentListNode.expr.getType();

          if (formalType.isTypeParameter())
          {
            // check that an anonymous inner class is not used (outer class instance not
            // known at this location
            if (!isBoundedBy(actualType, formalType) &&
                      actualType != ReferenceTypeSymbol.nullTypeSymbol)
            {
              // A formal that is a type parameter of the class being compiled only matches an
              // actual bounded by that parameter or null.
              TypeParameterSymbol typeParmSymbol = (TypeParameterSymbol) formalType;
              if (typeParmSymbol.definingSymbol == parser.currentClassSymbol)
              {
                break check;
              }
            }
          }
          else if (actualType.isTypeParameter())
          {
            // An actual type parameter is compared through its declared bound.
            TypeParameterSymbol typeParmSymbol = (TypeParameterSymbol) actualType;
            actualType = typeParmSymbol.bound;
          }

          // A 0 result rejects the candidate, -1 adds one conversion, and with assertions disabled
          // an unexpected value counts as a conversion.
          switch (compareArguments(parser, formalType, actualType, resolveMode))
          {
          default:
            assert false;
          case -1:
               numConversions += 1;
               break;

          case 0:
            break check;

          case 1:
               break;
          }
        }
      }
      else
      {
        formalType = applyTypeParameters(argumentVariableList.argSymbol.type,
            parameterizedClass, methodSymbol);

        actualType = argumentListNode.expr.getType();
        if (formalType.isTypeParameter())
        {
          if (!isBoundedBy(actualType, formalType) &&
              actualType != ReferenceTypeSymbol.nullTypeSymbol)
          {
            TypeParameterSymbol typeParmSymbol = (TypeParameterSymbol) formalType;
            if (typeParmSymbol.definingSymbol == parser.currentClassSymbol)
            {
              break check;
            }
          }
        }
        else if (actualType.isTypeParameter())
        {
          TypeParameterSymbol typeParmSymbol = (TypeParameterSymbol) actualType;
          actualType = typeParmSymbol.bound;
        }

        switch (compareArguments(parser, formalType, actualType, resolveMode))
        {
        default:
          assert false;
        case -1:
             numConversions += 1;
             break;

        case 0:
          break check;

        case 1:
             break;
        }

        argumentListNode = argumentListNode.next;
      }
    }

    // if all checks pass and all argument variables have been consumed
    if (argumentVariableList == null)
    {
      // Reached only when every formal was consumed without a mismatch.
      MethodMatchRecord match = new MethodMatchRecord(parameterizedClass,
          methodSymbol, typeVariableList, numConversions);

      match.next = mmr;
      mmr = match;
    }
  }

  // The fallback only applies to non-constructors of inner classes and recurses outward until some
  // class declares the name.
  if (putativeMatches && mmr == null && classSymbol.isInnerClass() &&
      identifier != Identifier.initializerIdentifier)
  {
    RawClassSymbol outerClassSymbol = ((InnerClassSymbol)classSymbol).getOuterClass();
    mmr = findMatchingMethods(mmr, parser, outerClassSymbol,
            outerClassSymbol.getMethodTable(parser),
            argumentListSize, argumentList, assignmentContext, resolveMode);
  }

  return mmr;
}

/**
 * Compares two formal types for one argument of type type1: 1 when type3 is the more specific
 * formal, -1 when type2 is, 0 when neither. Type parameters stand for their bounds. Example:
 * argument String with formals Object (type2) and String (type3) matches type3 exactly and gives
 * 1; with the formals reversed, Object is a superclass of String and the result is -1.
 */
private static int compareTypes(Parser parser, TypeSymbol type1,
    TypeSymbol type2, TypeSymbol type3)
{
  // type1 is the argument type, type2 and type3 are the compared formal types
  if (type1.isTypeParameter())
  {
    type1 = ((TypeParameterSymbol)type1).bound;
  }
  if (type2.isTypeParameter())
  {
    type2 = ((TypeParameterSymbol)type2).bound;
  }
  if (type3.isTypeParameter())
  {
    type3 = ((TypeParameterSymbol)type3).bound;
  }

  // Two arrays compare by their element types, whose type parameters then stand for their bounds.
  if (type3.isArrayType() && type2.isArrayType())
  {
    // Arrays compare by their base types, and an array argument is reduced to its base type as
    // well.
    ArraySymbol arraySymbol3 = (ArraySymbol)type3;
    ArraySymbol arraySymbol2 = (ArraySymbol)type2;

    if (type1.isArrayType())
    {
      type1 = ((ArraySymbol)type1).baseType;
    }

    return compareTypes(parser, type1, arraySymbol2.baseType, arraySymbol3.baseType);
  }

  // Equal formals give no preference, whatever the argument.
  if (type2.equalTo(type3) || type3.equalTo(type2))
  {
    return 0;
  }

  // An argument exactly equal to type3 wins for type3 before any hierarchy check.
  if (type1.equalTo(type3))
  {
    return 1;
  }

  // Unless both formals are numeric, the reference rules apply. A more specific
  // class or interface wins, and an array beats Cloneable, Serializable or Object.
  if (!type3.isNumericType() || !type2.isNumericType())
  {
    // An array formal beats Cloneable, Serializable or Object on the other side; arrays against
    // other types give 0.
    if (type3.isArrayType() || type2.isArrayType())
    {
      if (type3.isArrayType())
      {
        if (type2.equalTo(parser.javaLangCloneableSymbol) ||
            type2.equalTo(parser.javaIoSerializableSymbol) ||
            type2.equalTo(parser.javaLangObjectSymbol))
        {
          return 1;
        }
      }
      else
      {
        if (type3.equalTo(parser.javaLangCloneableSymbol) ||
            type3.equalTo(parser.javaIoSerializableSymbol) ||
            type3.equalTo(parser.javaLangObjectSymbol))
        {
          return -1;
        }
      }
    }
    else if (!type2.isClass() || !type3.isClass())
    {
      // type2 and type3 are not both class types
    }
    else
    {
      // both type2 and type3 are class types
      ClassSymbol classSymbol2 = (ClassSymbol)type2;
      ClassSymbol classSymbol3 = (ClassSymbol)type3;
      // The formal that implements the other or has it as superclass is the more specific one.
      if (classSymbol2.implementsInterface(classSymbol3) ||
          classSymbol3.isSuperclass(classSymbol2))
      {
        return -1;
      }
      if (classSymbol3.implementsInterface(classSymbol2) ||
          classSymbol2.isSuperclass(classSymbol3))
      {
        return 1;
      }
    }

    return 0;
  }

  // check if one primitive type is of a wider type than the other
  if (TypeSymbol.isWider(type3.typeKind, type2.typeKind))
    return -1;
  // With two numeric formals, TypeSymbol.isWider on their kinds decides, e.g. int against long
  // prefers the formal for which the other is wider.
  if (TypeSymbol.isWider(type2.typeKind, type3.typeKind))
    return 1;

  return 0;
}

/**
 * Sums the per-argument votes, and a positive total makes the caller prefer mmr2. Walks the
 * longer formal list. In pass 3 a vararg method's last formal stands for its element type at each
 * position from its own onwards, and a vararg formal may have no argument, which compares the
 * formals alone. Example: votes +1, -1, +1 total 1, and mmr2 wins.
 */
private int compareMethods(Parser parser,
    ExpressionList argumentList, MethodMatchRecord mmr1, MethodMatchRecord mmr2, byte pass)
{
  // Sums one compareTypes vote per position, so a single overload differing in one position
  // decides by that vote alone. Two methods without formals give 0, which the caller treats as a
  // tie.
  int hits = 0;

  ArgumentVariableList argumentVariableList1 = mmr1.method.argumentList;
  ArgumentVariableList argumentVariableList2 = mmr2.method.argumentList;

  // The shorter formal list stays on its last entry until the longer one reaches its end. Example:
  // one formal against three gives three votes, and the loop ends when both lists are on their
  // last entry and list 1 moves past it.
  while (argumentVariableList1 != null)
  {
    TypeSymbol formalType1 = applyTypeParameters(argumentVariableList1.argSymbol.type,
        mmr1.definingClass, mmr1.method);
    TypeSymbol formalType2 = applyTypeParameters(argumentVariableList2.argSymbol.type,
        mmr2.definingClass, mmr2.method);
    // Both checks use the declared vararg flag, so in pass 3 a method's last formal becomes its
    // element type at each position it covers.
    if (pass == 3 && argumentVariableList1.next == null && (mmr1.method.access & 0x80) != 0)
      formalType1 = ArraySymbol.getArrayType(((ArraySymbol)formalType1).baseType,
          ((ArraySymbol)formalType1).dimension - 1);
    if (pass == 3 && argumentVariableList2.next == null && (mmr2.method.access & 0x80) != 0)
      formalType2 = ArraySymbol.getArrayType(((ArraySymbol)formalType2).baseType,
          ((ArraySymbol)formalType2).dimension - 1);
    hits += compareTypes(parser, argumentList != null ? argumentList.expr.getType() : formalType1,
            formalType1, formalType2);

    // Without an argument for a position, formalType1 stands in as the argument type.
    if (argumentVariableList1.next != null || argumentVariableList2.next == null)
      argumentVariableList1 = argumentVariableList1.next;
    if (argumentVariableList2.next != null)
      argumentVariableList2 = argumentVariableList2.next;
    if (argumentList != null)
      argumentList = argumentList.next;
  }

  return hits;
}

/**
 * Decides whether methodSymbol can be called from the current class through symbol. Array
 * receivers pass. When neither side is an inner class, the access flags decide and the error names
 * the level (private, protected or package). Between nested classes the walk below can still allow
 * access through an accessor, and it sets useAccessor even when canError is false.
 */
private boolean isAccessible(Parser parser, RawClassSymbol symbol,
    MethodSymbol methodSymbol, boolean canError)
{
  // The access check is made from the class whose code is being compiled, not from the class
  // searched.
  RawClassSymbol classSymbol = parser.currentClassSymbol;

  // A method can always be accessed if the type of the this expression is an array.
  if (!methodSymbol.isAccessible(classSymbol, symbol) &&
      (thisArgument == null || thisArgument.getType().typeKind != 11))
  {
    // Between top-level classes no accessor can help, so a failed check is final.
    if (!methodSymbol.definingClass.isInnerClass() &&
        !classSymbol.isInnerClass())
    {
      if (canError)
      {
        parser.error(Message.errorAccessError, pos, false, methodSymbol.errorName(),
            ((methodSymbol.access & 2) != 0) ? "private" : (methodSymbol.access & 4) != 0 ? "protected" : "package",
            Message.inString + " " + methodSymbol.definingClass.errorName());
      }

      return false;
    }

    // check for the access check allowed for inner classes

    RawClassSymbol parentClassSymbol = classSymbol;
    RawClassSymbol methodClassSymbol = methodSymbol.definingClass;

    parentClassSymbol.getTopLevelClass();
    methodClassSymbol.getTopLevelClass();

    // Protected access counts when either the method or its declaring class has the protected
    // flag.
    boolean protectedAccess =
      ((methodSymbol.definingClass.access | methodSymbol.access) & 4) != 0;

    // Moves the method side outward first; when it runs out, it resets to the declaring class and
    // the caller side moves out one level. Example: a private method of Outer called from
    // Outer.Inner resets the method side to Outer, moves the caller side to Outer, finds them
    // equal and allows the call through an accessor.
    for (;;)
    {
      // check if the method is accessible from the methodClassSymbol by protected access
      // or by an implicit this argument of a super class.

      if (protectedAccess && !methodSymbol.isConstructor() &&
          methodClassSymbol.isSuperclass(parentClassSymbol))
      {
        // generateByteCode reads useAccessor and calls a generated accessor instead of invoking
        // the method directly.
        useAccessor = true; // allowed access
        return true;
      }

      if (methodClassSymbol == parentClassSymbol)
      {
        useAccessor = true; // allowed through an accessor
        return true;
      }

      if (methodClassSymbol.isInnerClass())
      {
        // move outward
        methodClassSymbol = methodClassSymbol.getOuterClass();
      }
      else if (parentClassSymbol.isInnerClass())
      {
        // move outward
        methodClassSymbol = methodSymbol.definingClass;
        parentClassSymbol = parentClassSymbol.getOuterClass();
      }
      else
      {
        break;
      }
    }

    if (canError)
    {
      parser.error(Message.errorAccessError, pos, false, methodSymbol.errorName(),
          ((methodSymbol.access & 2) != 0) ? "private" : protectedAccess ? "protected" : "package",
          Message.inString + " " + methodSymbol.definingClass.errorName());
    }

    return false;
  }

  return true;
}

/**
 * Builds the message as the method name, or the constructor with the class identifier, followed by
 * the argument types. No error is reported for an erroneous class and null is returned, so the
 * caller then wraps null in its ErrorExpression.
 */
private Error errorNotFound(Parser parser, ClassSymbol classSymbol)
{
  Error error = null;

  if (!classSymbol.isErroneous())
  {
    String errorStr;
    if (method.identifier == Identifier.initializerIdentifier)
    {
      errorStr = Message.constructorString + " " + classSymbol.identifier.toString();
    }
    else
    {
      errorStr = Message.methodString + " " + method.identifier.toString();
    }

    errorStr += ExpressionList.toFormalParamString(arguments);

    error = parser.error(Message.errorNotFound, pos, false, errorStr,
        Message.inString + " " + classSymbol.errorName());
  }

  return error;
}

Expression resolveAndCheck(Parser parser)
{
  // make the assignment context local

  TypeSymbol assignmentContext = parser.assignmentContext;
  // The assignment context belongs to this call only and is cleared so the receiver and argument
  // expressions resolved below do not see it; it is kept locally for inference.
  parser.assignmentContext = null;

  // A node already holding a MethodSymbol is not resolved again, but a this(...) or super(...)
  // call still marks the object as initialized.
  if (!(method instanceof UnresolvedSymbol))
  {
    // permit the use of uninstantiated constructors
    if ((this.flags & (IEF_THIS_CONSTR_CALL | IEF_SUPER_CONSTR_CALL)) != 0)
    {
      parser.thisInitialized = true;
    }

    return this; // allow referencing a resolved method
  }

  // The unresolved symbol carries the name and the qualifier list; method is only overwritten at
  // the end, after every check has passed.
  UnresolvedSymbol unresolved = (UnresolvedSymbol)method;

  RawClassSymbol classSymbol = null;
  MethodSymbol[] memberList = null;

  if (unresolved.qualifierList == null)
  {
    // search for an implicit method invocation
    classSymbol = parser.currentClassSymbol;

    // An unqualified call searches the current class first; findMatchingMethods may continue
    // outward into enclosing classes.
    memberList = classSymbol.getMethodTable(parser);
  }
  else
  {
    // Qualified names are resolved by the inherited helper, and failure ends resolution with the
    // shared error expression.
    if (!resolveQualifiedName(parser, unresolved))
    {
      return ErrorExpression.errorExpression;
    }
  }

  boolean parseInError = false;

  // resolve the this expression
  if (thisArgument != null)
  {
    // The receiver is resolved before its type selects the method table.
    thisArgument = thisArgument.resolveAndCheck(parser);

    TypeSymbol type = thisArgument.getType();
    // Kinds below the class kind do not denote objects, so a method call on them is an error
    // unless the type is already erroneous.
    if (type.typeKind < 10)
    {
      if (!type.isErroneous())
      {
        parser.error(Message.errorObjectRequired, thisArgument.pos, false,
            Message.methodString + " " + unresolved.errorName());
      }
      // Returning is delayed until the arguments are resolved below, so errors inside them are
      // still reported.
      parseInError = true;
    }
    else if (type.isArrayType())
    {
      // A method can always be accessed if the type of the this expression is an array.
      // search for array method invocation
      classSymbol = parser.javaLangObjectSymbol;
      memberList = classSymbol.getMethodTable(parser);
    }
    else if (type.isTypeParameter())
    {
      // A type parameter receiver searches the method table that the parameter itself provides,
      // built from its bounds.
      TypeParameterSymbol typeParameter = (TypeParameterSymbol) type;
      classSymbol = typeParameter.getClassSymbol();

      memberList = typeParameter.getMethodTable(parser);
    }
    else
    {
      classSymbol = ((ClassSymbol)type).getClassSymbol();

      memberList = classSymbol.getMethodTable(parser);
    }
  }

  // note that the type of super is not erased, so there is no need to apply
  // the type parameters to the qualification
  if (qualification != null)
  {
    // A qualification replaces the class selected from the receiver.
    classSymbol = qualification.getClassSymbol();

    memberList = classSymbol.getMethodTable(parser);
  }

  if (typeArguments != null)
  {
    // Explicit type arguments are resolved in place, so findMatchingMethods and
    // compareTypeParameters see resolved types.
    TypeVariableList typeVariableList = typeArguments;
    while (typeVariableList != null)
    {
      typeVariableList.typeVariable =
        (TypeVariableSymbol) typeVariableList.typeVariable.
            resolveType(parser, pos, false, true, false);

      typeVariableList = typeVariableList.next;
    }
  }

  int argumentListSize = 0;

  // resolve the argument list
  ExpressionList argumentList = arguments;
  // Every argument is resolved even after an error, and any erroneous argument type blocks the
  // method search afterwards.
  while (argumentList != null)
  {
    // note that for constructor invocation the parent constructor
    // has been resolved
    if (!resolvedArguments)
    { 
      argumentList.expr = argumentList.expr.resolveAndCheck(parser);
    }
    TypeSymbol type = argumentList.expr.getType();

    if (type.isErroneous())
    {
      parseInError = true;
    }
    ++argumentListSize;
    argumentList = argumentList.next;
  }
  // The argument count stored here drives the array size for vararg packing in generateByteCode.
  argCount = (byte)argumentListSize;

  // permit the use of uninstantiated constructors
  if ((this.flags & (IEF_THIS_CONSTR_CALL | IEF_SUPER_CONSTR_CALL)) != 0)
  {
    parser.thisInitialized = true;
  }

  MethodSymbol methodSymbol = null;

  // A failed receiver, argument or class ends resolution without reporting a method lookup error.
  if (parseInError || classSymbol.isErroneous())
  {
    return ErrorExpression.errorExpression;
  }

  // The searched class is resolved so its methods and type parameters are available to
  // findMatchingMethods.
  classSymbol.resolveType(parser, pos, true, true, false);

  // explicit type arguments are rejected for a constructor of a raw generic class
  if (unresolved.identifier == Identifier.initializerIdentifier &&
      typeArguments != null &&
      classSymbol.cd.getTypeParameterList() != null &&
      ((ParameterizedClassSymbol) thisArgument.getType()).typeVariableList == null)
  {
    String errorStr = Message.constructorString + " " + classSymbol.identifier.toString();
    errorStr += ExpressionList.toFormalParamString(arguments);
    Error error = parser.error(Message.errorNotFound, pos, false, errorStr,
        Message.inString + " " + classSymbol.errorName());
    return new ErrorExpression(error);
  }

  RawClassSymbol parserClassSymbol = parser.currentClassSymbol;

  // After the loop this holds the chosen record, whose defining class and type arguments drive
  // substitution into the arguments, the result and the throws types.
  MethodMatchRecord mmr1 = null; // most significant method
  // resolve the method symbol
  byte resolveMode = (byte)((parser.options.sourceJDKVersion < Options.JDK_1_5_0) ? 1 : 3);
  // accessImport becomes true once the search has moved to a statically imported class;
  // importSymbol then names that import and is marked used only if a method is found there.
  boolean accessImport = false;
  ImportSymbol importSymbol = null;
  byte pass;
  // Each pass builds a fresh candidate list; the loop is left through break search with
  // methodSymbol set, or by returning an error expression, and pass keeps the number of the pass
  // that succeeded.
  search:
  for (pass = 1; pass <= resolveMode; ++pass)
  {
    // passes:
    // 1: no boxing conversions
    // 2: boxing conversions
    // 3: variable arity invocation

    MethodMatchRecord mmr = null;

    // The pass number doubles as the resolve mode, so boxing starts in pass 2 and vararg expansion
    // in pass 3.
    mmr = findMatchingMethods(mmr, parser, classSymbol, memberList,
        argumentListSize, arguments, assignmentContext, pass);

    int size = 0;
    MethodMatchRecord mmr3 = mmr;
    while (mmr3 != null)
    {
      ++size;
      mmr3 = mmr3.next;
    }

    switch (size)
    {
    default:
    {
      // No candidate needs more conversions than there are arguments, so the count is a safe
      // starting maximum.
      int bestValue = argumentListSize;

      // remove the inaccessible matches
      MethodMatchRecord mmr2 = null; // last retained match
      mmr3 = mmr;
      while (mmr3 != null)
      {
        // For super receivers, access is judged from the class named by the super expression.
        RawClassSymbol sc = classSymbol;
        if (thisArgument != null && thisArgument instanceof SuperExpression)
        {
          // an accessor is to be used for protected access
          sc = ((SuperExpression)thisArgument).classSymbol;
        }

        // reject type mismatches
        if (!isAccessible(parser, sc, mmr3.method, false) ||
            (classSymbol.isInnerClass() &&
             !mmr3.method.definingClass.equalTo(classSymbol) &&
             !mmr3.method.definingClass.isSuperclass(classSymbol) &&
             !classSymbol.implementsInterface(mmr3.method.definingClass) &&
             (thisArgument != null || qualification != null)))
        {
          // remove the method symbol
          --size; // reduce by one

          // Candidates are unlinked in place; mmr2 is the last kept record, and mmr moves forward
          // when the head itself is removed.
          if (mmr2 == null)
          {
            mmr = mmr3.next;
          }
          else
          {
            mmr2.next = mmr3.next;
          }

          mmr3 = mmr3.next; // next method

          continue;
        }

        // determine the method that best fits the arguments
        if (mmr3.conversions < bestValue)
        {
          // bestValue ends as the lowest conversion count among accessible candidates.
          bestValue = mmr3.conversions;
        }

        mmr2 = mmr3;

        mmr3 = mmr3.next;
      }

      MethodSymbol problemSymbol1 = null;
      MethodSymbol problemSymbol2 = null;
      boolean possibleError = false;
      // Runs a single tournament among the candidates with the lowest count: a positive
      // compareMethods result replaces the current best, and a tie between distinct methods flags
      // ambiguity until some later candidate beats the current best. Example: A, B, C with
      // conversions 1, 0, 0 compares only B with C.
      mmr1 = null;

      mmr3 = mmr;

      while (mmr3 != null)
      {
        if (mmr3.conversions == bestValue)
        {
          if (mmr1 == null)
          {
            mmr1 = mmr3;
          }
          else // compare to method
          {
            // Ties between records for the same method, as when a method is found again through
            // another path, do not count as ambiguity.
            int finalRank = compareMethods(parser, arguments, mmr1, mmr3, pass);
            if (finalRank == 0)
            {
              problemSymbol1 = mmr1.method;
              problemSymbol2 = mmr3.method;
              if (problemSymbol1 != problemSymbol2)
              {
                possibleError = true;
              }
            }
            else if (finalRank > 0)
            {
              mmr1 = mmr3;
              possibleError = false;
            }
          }
        }
        mmr3 = mmr3.next;
      }

      // An ambiguity is retried in the next pass and only reported from the last pass.
      if (possibleError)
      {
        if (pass < resolveMode)
        {
          // retry in the next pass
          continue;
        }

        Error error = parser.error(Message.errorAmbiguousReference, pos, false,
            problemSymbol1.errorName(),
            problemSymbol1.errorName() + " " + Message.inString + " " +
            problemSymbol1.definingClass.errorName(),
            problemSymbol2.errorName() + " " + Message.inString + " " +
            problemSymbol2.definingClass.errorName());
        return new ErrorExpression(error);
      }

      if (mmr1 != null)
      {
        if (accessImport)
        {
          importSymbol.used = true;
        }

        methodSymbol = mmr1.method;
        methodSymbol.flags |= MethodSymbol.MSF_USED; // mark the method as called
        break search;
      }
    }
    // no accessible match remains: handled like no match at all

    case 0: // no matches
      // Before the last pass, an empty result moves on to the next pass; the last pass can
      // redirect the search to statically imported classes.
      if (pass >= resolveMode)
      {
        // The static-import fallback redirects the search to the imported class, then to the next
        // class imported with the name, and importSymbol is marked used only if that search
        // succeeds.
        if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0)
        {
          // look for a statically imported method, then in the class of each further import of
          // the name
          importSymbol = !accessImport ? parser.currentPackageScope.lookupImportSymbol(
              unresolved.identifier, (byte) 8) : importSymbol.nextImportFromOtherClass();
          if (importSymbol != null)
          {
            accessImport = true;

            pass = 0; // the loop increment starts the imported class at pass 1

            // redo the checks in the imported class
            classSymbol = importSymbol.getImportSymbolClass();
            memberList = classSymbol.getMethodTable(parser);
            break;
          }
        }

        // The error names the last class searched, which after import redirection is the imported
        // class.
        Error error = errorNotFound(parser, classSymbol);
        return new ErrorExpression(error);
      }
      break;

    // A single candidate is taken without ranking, whatever its conversion count.
    case 1: // one possible match
      if (accessImport)
      {
        importSymbol.used = true;
      }

      mmr1 = mmr;

      methodSymbol = mmr1.method;
      methodSymbol.flags |= MethodSymbol.MSF_USED; // mark the method as called

      // For inner classes reached through a receiver or qualification, a method from an unrelated
      // class is rejected; earlier passes continue with the next pass instead.
      if (classSymbol.isInnerClass() &&
          !methodSymbol.definingClass.equalTo(classSymbol) &&
          !methodSymbol.definingClass.isSuperclass(classSymbol) &&
          !classSymbol.implementsInterface(methodSymbol.definingClass) &&
          (thisArgument != null || qualification != null))
      {
        // no match: references to inherited inner classes are not implicitly hidden.
        if (pass < resolveMode)
        {
          break;
        }
        Error error = errorNotFound(parser, classSymbol);
        return new ErrorExpression(error);
      }

      if (thisArgument != null && thisArgument instanceof SuperExpression)
      {
        // an accessor is to be used for protected access
        classSymbol = ((SuperExpression)thisArgument).classSymbol;
      }

      // Accessibility is checked with error reporting only here; for several candidates,
      // inaccessible ones were dropped silently above.
      if (!isAccessible(parser, classSymbol, methodSymbol, true))
      {
        return ErrorExpression.errorExpression;
      }
      break search;
    } // end switch
  }

  // Flag 8 is the static modifier: instance methods need a receiver, and static methods called
  // through one get a warning.
  if ((methodSymbol.access & 8) == 0)
  {
    // instance method
    if (thisArgument == null)
    {
      // A class-name qualification cannot supply an instance for an instance method.
      if (qualification != null)
      {
        Error error = parser.error(Message.errorStaticReference, pos, false,
            methodSymbol.errorName());
        return new ErrorExpression(error);
      }

      // From a static nested class, an instance method that the class neither declares, inherits
      // nor implements has no enclosing instance to call it on.
      if (!methodSymbol.definingClass.equalTo(parser.currentClassSymbol) &&
          !methodSymbol.definingClass.isSuperclass(parser.currentClassSymbol) &&
          !parser.currentClassSymbol.implementsInterface(methodSymbol.definingClass) &&
          (parser.currentClassSymbol.access & 8) != 0)
      {
        Error error = parser.error(Message.errorDynamicRef, pos, false,
            methodSymbol.errorName());
        return new ErrorExpression(error);
      }

      // No current method and no current field, or only static ones, means there is no this
      // available.
      if ((parser.currentMethodSymbol == null || (parser.currentMethodSymbol.access & 8) != 0) &&
          (parser.currentFieldSymbol == null || (parser.currentFieldSymbol.access & 8) != 0))
      {
        Error error = parser.error(Message.errorDynamicRef, pos, false,
            methodSymbol.errorName());
        return new ErrorExpression(error);
      }

      // use an implicit this argument
      thisArgument = new ThisExpression(pos, parser.currentClassSymbol);
      // The implicit this is resolved so later checks and code generation treat it like an
      // explicit receiver.
      thisArgument = thisArgument.resolveAndCheck(parser);
    }
  }
  else if (thisArgument != null)
  {
    parser.warning(methodSymbol, Message.warningStaticAccessWithObject, pos,
        methodSymbol.errorName());
  }

  // finalize() of java.lang.Object is protected
  if (thisArgument != null && (thisArgument.getType().typeClass & ~0x7f) != 0 &&
      methodSymbol.definingClass.equalTo(parser.javaLangObjectSymbol) &&
      methodSymbol.identifier == Identifier.finalizeIdentifier)
  {
    Error error = parser.error(Message.errorAccessError, pos, false, methodSymbol.errorName(),
        "protected", Message.inString + " " + methodSymbol.definingClass.errorName());
    return new ErrorExpression(error);
  }

  // convert the arguments to the formal parameter types
  argumentList = arguments;
  // Converts each argument to its formal type after substitution. In pass 3 the vararg formal
  // stays current and its element type is used for every remaining argument. Example: f(String s,
  // Object... r) with ("a", 1, 2) keeps "a" as String and promotes 1 and 2 to Object, setting the
  // vararg flag.
  if (argumentList != null)
  {
    ArgumentVariableList argumentVariableList = methodSymbol.argumentList;
    ParameterizedClassSymbol definingClass = mmr1.definingClass;
    do
    {
      ArgumentVariableSymbol argSymbol = argumentVariableList.argSymbol;
      TypeSymbol formalType;
      // The formal list is only advanced outside the vararg branch, which keeps the last formal
      // current until the arguments run out.
      if (pass == 3 && (methodSymbol.access & 0x80) != 0 && argumentVariableList.next == null)
      {
        // remaining arguments are elements of the vararg array
        ArraySymbol arraySymbol = (ArraySymbol) argSymbol.type;
        formalType = ArraySymbol.getArrayType(arraySymbol.baseType, arraySymbol.dimension - 1);
        this.flags |= IEF_VARARG;
      }
      else
      {
        argumentVariableList = argumentVariableList.next;
        formalType = argSymbol.type;
      }

      // Class parameters are substituted first, then the recorded method type arguments, matching
      // the substitution used during the search.
      TypeSymbol parameterType = applyTypeParameters(formalType, definingClass, methodSymbol);
      if (mmr1.typeArguments != null)
        parameterType = parameterType.applyTypeVariables(methodSymbol.typeParameterList, mmr1.typeArguments);
      // formalType differs from the declared type only in the vararg branch, so varargType ends as
      // the substituted element type for generateByteCode.
      if (formalType != argSymbol.type)
        varargType = parameterType;
      Expression expression = argumentList.expr;
      TypeSymbol expressionType = expression.getType();
      // Warns when an argument needs an unchecked conversion before the promotion below.
      parameterType.checkUncheckConversion(parser, expression.pos, expressionType, false);
      if (!expressionType.equalTo(parameterType))
      {
        argumentList.expr = expression.promoteType(parser, parameterType);
      }

      argumentList = argumentList.next;
    } while (argumentList != null);
  }

  // Warns about unchecked calls made through raw types, using the declaring class view of the
  // match.
  TypeSymbol.checkUncheckedCall(parser, pos, mmr1.definingClass, methodSymbol);
  // Access flag 0x400 marks an abstract method, which cannot be called through super.
  if (thisArgument != null && thisArgument instanceof SuperExpression &&
      (methodSymbol.access & 0x400) != 0)
  {
    Error error = parser.error(Message.errorAccessAbstract, pos, false,
        methodSymbol.errorName());
    return new ErrorExpression(error);
  }

  // Calls to deprecated code inside the same class are reported only when the selfDeprecation
  // option asks for it; generated methods are never reported.
  if (methodSymbol.isDeprecated() && !methodSymbol.isGenerated())
  {
    if (!methodSymbol.definingClass.equalTo(parser.currentClassSymbol) ||
        parser.options.selfDeprecation)
    {
      parser.warning(methodSymbol,
          Message.warningIsDeprecated, pos, methodSymbol.errorName());
    }
  }
  else
  {
    if (methodSymbol.definingClass.isDeprecated() && !methodSymbol.isGenerated() &&
        (!methodSymbol.definingClass.equalTo(parser.currentClassSymbol) ||
         parser.options.selfDeprecation))
    {
      parser.warning(methodSymbol.definingClass,
          Message.warningIsDeprecated, pos, methodSymbol.definingClass.errorName());
    }
  }

  // Unqualified static calls may also match a static import, so the import scope is checked for
  // clashes.
  if (unresolved.qualifierList == null && (methodSymbol.access & 8) != 0)
  {
    methodSymbol.checkForAmbigousImport(parser, pos, parser.currentPackageScope,
        (short) 8);
  }

  TypeSymbol type;

  // check for a cyclic this constructor invocation:
  if (methodSymbol.isConstructor())
  {
    // check for self references
    if (methodSymbol == parser.currentMethodSymbol && (methodSymbol.flags & MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS) != 0 &&
        thisArgument instanceof ThisExpression)
    {
      parser.error(Message.errorCyclicConstructors, pos, false, methodSymbol.errorName());
    }

    // A constructor call has the type of its receiver, the object being created or initialized.
    type = thisArgument.getType();

    // anonymous inner class constructors contain cyclic dependencies b/c their constructors
    // are used in their own class declarations
    if (methodSymbol.definingClass.isAnonymousInnerClass())
    {
      methodSymbol.definingClass.fixConstructors(parser);
    }
  }
  else
  {
    TypeSymbol methodSymbolType = methodSymbol.resultType;

    // clone on an array receiver has the array's own type instead of the declared result, e.g.
    // int[].clone() has type int[].
    if (methodSymbol.identifier == Identifier.cloneIdentifier)
    {
      // Kind 11 is the array kind, as noted in isWideningReferenceConversion.
      if (thisArgument != null && thisArgument.getType().typeKind == 11)
      {
        methodSymbolType = thisArgument.getType();
      }
    }
    else if (methodSymbol.identifier == Identifier.getClassIdentifier &&
        methodSymbol.definingClass == parser.javaLangObjectSymbol &&
        parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
        (thisArgument == null || thisArgument.getType().isClass()))
    {
      // getClass on Object gets the type Class<? extends C>, with C the receiver's raw class, or
      // the current class without a receiver.
      RawClassSymbol definingClassSymbol;
      if (thisArgument != null)
      {
        definingClassSymbol = ((ClassSymbol)thisArgument.getType()).getClassSymbol();
      }
      else
      {
        definingClassSymbol = parserClassSymbol;
      }

      ParameterizedClassSymbol parameterizedClassSymbol =
          ParameterizedClassSymbol.getParameterizedClassSymbol(definingClassSymbol, null, null);
      // The raw class is wrapped with no type arguments and placed in an upper bound type argument
      // of Class.
      methodSymbolType = ParameterizedClassSymbol.getParameterizedClassSymbol(
          parser.javaLangClassSymbol,
          new TypeVariableList(new TypeVariableSymbol(0, TypeVariableSymbol.TVK_UPPERBOUND,
              parameterizedClassSymbol)), null);
    }

    // apply the class type parameters
    type = applyTypeParameters(methodSymbolType, mmr1.definingClass, methodSymbol);
    // apply the method type parameters if applicable
    if (type.containsTypeParameterDefinedBy(null))
    {
      // Method type parameters still present are replaced using the match's type arguments and the
      // receiver.
      type = type.replaceTypeParameters(parser.currentClassSymbol, methodSymbol.typeParameterList,
          mmr1.typeArguments, thisArgument);
    }

    // force the compiler to use a known type
    if (type.isTypeParameter() && thisArgument != null)
    {
      // A result that is still a type parameter on a raw receiver falls back to its bound, unless
      // the parameter belongs to the current method, the receiver's generic class, the current
      // class, or a class enclosing the current one.
      TypeSymbol thisType = thisArgument.getType();
      if (thisType.isParameterizedClass())
      {
        ParameterizedClassSymbol parameterizedClassSymbol = (ParameterizedClassSymbol)thisType;
        TypeParameterSymbol typeParameterSymbol = (TypeParameterSymbol)type;

        if (parameterizedClassSymbol.typeVariableList == null)
        {
          if (typeParameterSymbol.definingSymbol instanceof MethodSymbol)
          {
            if (typeParameterSymbol.definingSymbol !=
                    parser.currentMethodSymbol)
            {
              type = typeParameterSymbol.bound;
            }
          }
          else
          {
            if (typeParameterSymbol.definingSymbol !=
                    parameterizedClassSymbol.genericClassSymbol &&
                typeParameterSymbol.definingSymbol !=
                    parser.currentClassSymbol &&
                !parser.currentClassSymbol.
                    isInnerClass((RawClassSymbol) typeParameterSymbol.definingSymbol))
            {
              type = typeParameterSymbol.bound;
            }
          }
        }
      }
    }
  }

  // The result type is resolved before it is stored as this expression's type.
  setType(type.resolveType(parser, 0, false, true, false));

  if (thisArgument == null || thisArgument.getType().isReferenceType())
  {
    // check the thrown checked exceptions
    MethodSymbol.ThrowsList throwsList = methodSymbol.throwsList;
    // Checks each declared exception: resolve and store it back into the throws list, substitute
    // type parameters, and skip CloneNotSupportedException for clone on arrays. Then accept it if
    // a surrounding try catches it, ignore unchecked and non-Exception types, and otherwise
    // require it to be declared.
    while (throwsList != null)
    {
      TypeSymbol throwsType = throwsList.throwsType;
      // The resolved exception type is stored back so the next call of the same method uses it
      // directly.
      throwsType = throwsType.resolveType(parser, pos, true, true, false);
      throwsList.throwsType = throwsType;

      if (!throwsType.isErroneous())
      {
        // apply the class type parameters
        throwsType = applyTypeParameters(throwsType, mmr1.definingClass, methodSymbol);
        // apply the method type parameters if applicable
        if (throwsType.containsTypeParameterDefinedBy(null))
        {
          throwsType = throwsType.replaceTypeParameters(parser.currentClassSymbol, methodSymbol.typeParameterList,
              mmr1.typeArguments, thisArgument);
        }

        // Exceptions are compared by their raw class symbols.
        RawClassSymbol exceptionSymbol = ((ClassSymbol)throwsType).getClassSymbol();
        if (exceptionSymbol.identifier != Identifier.cloneNotSupportedExceptionIdentifier ||
            thisArgument == null || !thisArgument.getType().isArrayType())
        {
          // A matching catch in an enclosing try statement settles the exception.
          if (TryStatement.checkCatches(parser, exceptionSymbol))
          {
            // just skip
          }
          else if (exceptionSymbol.equalTo(parser.javaLangExceptionSymbol) ||
              parser.javaLangExceptionSymbol.isSuperclass(exceptionSymbol))
          {
            if (exceptionSymbol.equalTo(parser.javaLangRuntimeExceptionSymbol) ||
                parser.javaLangRuntimeExceptionSymbol.isSuperclass(exceptionSymbol) ||
                (thisArgument != null && thisArgument.getType().isArrayType()))
            {
              // ignore runtime exceptions or array clone exception
            }
            else
            {
              // an anonymous inner class adds the exception to the throws list of its constructor
              if (parser.currentClassSymbol.isAnonymousInnerClass() &&
                  (parser.currentMethodSymbol == null ||
                   parser.currentMethodSymbol.isConstructor() ||
                   parser.currentMethodSymbol ==
                       parser.currentClassSymbol.cd.ccd.dynamicInitializer))
              {
                // In an anonymous class initializer or constructor, the checked exception is added
                // to the anonymous constructor's throws list if it is not there already.
                AnonymousClassSymbol anonymousClassSymbol =
                  (AnonymousClassSymbol)parser.currentClassSymbol;
                if (!anonymousClassSymbol.
                    constructorSymbol.checkThrowsList(exceptionSymbol))
                {
                  MethodSymbol.CompiledThrowsList exceptionList =
                    new MethodSymbol.CompiledThrowsList(exceptionSymbol, 0);
                  exceptionList.next =
                      anonymousClassSymbol.constructorSymbol.throwsList;
                  anonymousClassSymbol.constructorSymbol.throwsList = exceptionList;
                }
              }
              else if (parser.currentMethodSymbol == null ||
                  parser.currentMethodSymbol ==
                  parser.currentClassSymbol.cd.ccd.dynamicInitializer)
              {
                // Code in an initializer outside methods must have the exception declared by the
                // constructors.
                if (!ThrowStatement.constructorsDeclare(parser, exceptionSymbol))
                parser.error(Message.errorUnreportedException, pos,
                    false, exceptionSymbol.errorName());
              }
              else if (!parser.currentMethodSymbol.
                  checkThrowsList(exceptionSymbol))
              {
                parser.error(Message.errorUnreportedException, pos,
                    false, throwsType.errorName());
              }
            }
          }
        }
      }

      throwsList = throwsList.next;
    }
  }

  // check for accesses:
  if (thisArgument instanceof ThisExpression)
  {
    // the this object cannot be accessed before the super class constructor is invoked
    if (parser.currentClassSymbol.isAnonymousInnerClass())
    {
      // In an anonymous class whose object may not yet be initialized, a call through an inner
      // class this must reach a class that the this type is, extends with access, implements, or
      // (from 1.5 sources) is nested in.
      if ((parser.currentClassSymbol.flags & RawClassSymbol.CSF_ANONYMOUS_THIS_NOT_INITIALIZED) != 0 || !parser.thisInitialized)
      {
        RawClassSymbol classThisType =
          ((ClassSymbol) thisArgument.getType()).getClassSymbol();

        if (classThisType.isInnerClass())
        {
          RawClassSymbol outerClassSymbol = methodSymbol.definingClass;
          if (((ThisExpression) thisArgument).outerClassSymbol != null)
          {
            outerClassSymbol = (RawClassSymbol) ((ThisExpression) thisArgument).outerClassSymbol;
          }
          // Outer.this receivers are judged by the named outer class instead of the method's
          // declaring class.
          if (!outerClassSymbol.equalTo(classThisType) &&
              (!outerClassSymbol.isSuperclass(classThisType) ||
               !methodSymbol.isAccessible(parser.currentClassSymbol, classThisType)) &&
              !(outerClassSymbol.isInterface() &&
                classThisType.implementsInterface(outerClassSymbol)) &&
              (parser.options.sourceJDKVersion < Options.JDK_1_5_0 ||
               !classThisType.getClassSymbol().isInnerClass(outerClassSymbol)))
          {
            Error error = parser.error(Message.errorReferenceBeforeSuper, pos, false);
            return new ErrorExpression(error);
          }
        }
      }
    }
    else if (!parser.thisInitialized &&
        ((ThisExpression)thisArgument).outerClassSymbol == null &&
        (methodSymbol.definingClass.equalTo(thisArgument.getType()) ||
         methodSymbol.definingClass.isSuperclass(
             ((ClassSymbol) thisArgument.getType()).getClassSymbol())))
    {
      // Outside anonymous classes, an unqualified this call to a method of this class or a
      // superclass before the super constructor has run is an error.
      Error error = parser.error(Message.errorReferenceBeforeSuper, pos, false);
      return new ErrorExpression(error);
    }
  }

  if ((this.flags & (IEF_THIS_CONSTR_CALL | IEF_SUPER_CONSTR_CALL)) != 0)
  {
    // cannot refer to this or super in the arguments of an explicit constructor call
    assert (thisArgument instanceof ThisExpression ||
        thisArgument instanceof SuperExpression);

    // The arguments of this(...) or super(...) may not use the object under construction.
    argumentList = arguments;
    while (argumentList != null)
    {
      Expression node = argumentList.expr;

      // check cast this expression
      while (node instanceof CastExpression)
      {
        // Casts are unwrapped so (Object) this is caught as well.
        node = ((CastExpression)node).operand;
      }

      boolean bad = false;
      if (node instanceof SuperExpression)
      {
        bad = true;
      }
      else if (node instanceof ThisExpression)
      {
        // Only this of the current class is rejected; the this of an outer class is a different,
        // initialized object.
        bad = parser.currentClassSymbol != null &&
              parser.currentClassSymbol.equalTo(node.getType());
      }
      else if (node.kind == EK_INVOKE &&
            ((InvokeExpression)node).method.identifier == Identifier.initializerIdentifier)
      {
        // instance creation of an inner class that needs the current instance
        TypeSymbol createdType = node.getType();
        // Creating a non-static inner class of the current class would need the current instance
        // as its outer object.
        if (createdType.isParameterizedClass() || createdType.isRawClass())
        {
          RawClassSymbol createdClass = ((ClassSymbol)createdType).getClassSymbol();
          if (createdClass.isAnonymousInnerClass())
          {
            // The anonymous class is marked so that its own body is checked as running before
            // initialization, and it is then judged by its superclass.
            createdClass.flags |= RawClassSymbol.CSF_ANONYMOUS_THIS_NOT_INITIALIZED;

            // get the super class
            createdClass = createdClass.getSuperClassSymbol().getClassSymbol();
          }

          bad = createdClass.isNonStaticInnerClass() &&
            createdClass.isInnerClass(parserClassSymbol);
        }
      }

      if (bad)
      {
        Error error = parser.error(Message.errorReferenceBeforeSuper, node.pos, false);
        return new ErrorExpression(error);
      }

      argumentList = argumentList.next;
    }
  }

  if ((flags & IEF_SUPER_CONSTR_CALL) != 0)
  {
    // Qualified super constructor are only allowed for inner classes
    // C1.this.super(123)
    assert (thisArgument instanceof SuperExpression);

    // super.id , <class>.super.id
    Expression outerClassExpression = ((SuperExpression)thisArgument).outerClassExpr;
    // A qualified super constructor call such as outer.super(...) supplies the outer instance
    // explicitly.
    if (outerClassExpression != null)
    {
      if (!methodSymbol.definingClass.isNonStaticInnerClass())
      {
        // error: a qualified super() constructor call is only allowed
        // for an inner class

        Error error = parser.error(Message.errorIllegalQualifierNotInner,
            pos, false, methodSymbol.definingClass.errorName());
        return new ErrorExpression(error);
      }


      // The outer instance must be of the superclass's outer class or a subclass of it.
      RawClassSymbol outerSymbol = methodSymbol.definingClass.getOuterClass();

      RawClassSymbol expressionClassSymbol = 
          ((ClassSymbol) outerClassExpression.getType()).getClassSymbol();

      // By Java precedence the test reads as: neither that class nor a subclass of it, or the
      // current class itself.
      if (!outerSymbol.equalTo(expressionClassSymbol) &&
          !outerSymbol.isSuperclass(expressionClassSymbol) ||
          expressionClassSymbol.equalTo(parser.currentClassSymbol))
      {
        // error: illegal, the super() base does not match the qualified type or
        // a loop exists
        Error error = parser.error(Message.errorIllegalQualifierNotInner,
            pos, false, methodSymbol.definingClass.errorName());
        return new ErrorExpression(error);
      }
    }
  }

  // Storing the symbol marks the node resolved, so a later resolveAndCheck returns at once.
  this.method = methodSymbol;

  return this;
}

/**
 * Linear comparison of the class's string form with each entry of options.excludeClasses; a null
 * list gives false.
 */
private static boolean isExcludeClass(Options options, RawClassSymbol classSymbol)
{
  // Check the exclude list
  ArrayList excludeList = options.excludeClasses;
  if (excludeList != null)
  {
    String classSymbolStr = classSymbol.toString();
    int size = excludeList.size();
    for (int index = 0; index < size; ++index)
    {
      if (classSymbolStr.equals((String)excludeList.get(index)))
      {
        return true;
      }
    }
  }

  return false;
}

void generateByteCode(ByteCodeGenerator generator)
{
  // Relies on resolveAndCheck having replaced method with a MethodSymbol and set thisArgument,
  // argCount, flags and varargType.
  Parser parser = generator.parser;
  RawClassSymbol currentClassSymbol = parser.currentClassSymbol;
  MethodSymbol methodSymbol = (MethodSymbol)this.method;

  // The class named in the constant pool reference starts as the declaring class and is narrowed
  // from the receiver below.
  RawClassSymbol methodRuntimeClass = methodSymbol.definingClass;

  // skip the method if it is to be excluded
  if (parser.options.excludeClasses != null &&
      (methodSymbol.access & 8) != 0 &&
      methodSymbol.resultType.typeKind == 1 &&
      isExcludeClass(parser.options, methodRuntimeClass))
  {
    return;
  }

  // The flag is cleared while this call's code, including its arguments, is generated, and
  // restored before returning.
  boolean stringConcatonation = generator.doingStringConcatonation;
  generator.doingStringConcatonation = false;

  // push the this object on the operand stack if one exists
  boolean constructor = methodSymbol.isConstructor();
  // Pushes the receiver and picks the class used in the method reference.
  if (thisArgument != null)
  {
    // Constructors keep the declaring class, since the receiver is the object under construction.
    if (!constructor)
    {
      TypeSymbol type = thisArgument.getType();
      if (thisArgument instanceof SuperExpression)
      {
        methodRuntimeClass = ((ClassSymbol)type).getClassSymbol();
      }
      else
      {
        // array and type parameter receivers keep the defining class
        if (!type.isArrayType() && !type.isTypeParameter())
        {
          methodRuntimeClass = ((ClassSymbol)type).getClassSymbol();
        }

        // An interface receiver type calling a method declared in a class is referenced through
        // the declaring class instead.
        if (methodRuntimeClass.isInterface() && !methodSymbol.definingClass.isInterface())
        {
          methodRuntimeClass = methodSymbol.definingClass;
        }
      }
    }

    // For a this receiver in a non-static inner class, the receiver is loaded directly only when
    // the outer target is the runtime class, its superclass with accessible method, or an
    // interface it implements.
    if (methodRuntimeClass.isNonStaticInnerClass() && thisArgument instanceof ThisExpression)
    {
      RawClassSymbol outerClassSymbol = methodSymbol.definingClass;
      if (((ThisExpression)thisArgument).outerClassSymbol != null)
      {
        outerClassSymbol = (RawClassSymbol) ((ThisExpression) thisArgument).outerClassSymbol;
      }
      if (thisArgument instanceof SuperExpression || outerClassSymbol.equalTo(methodRuntimeClass) ||
          outerClassSymbol.isSuperclass(methodRuntimeClass) &&
          methodSymbol.isAccessible(currentClassSymbol, currentClassSymbol) ||
          outerClassSymbol.isInterface() && methodRuntimeClass.implementsInterface(outerClassSymbol))
      {
        thisArgument.generateByteCode(generator);
      }
      else
      {
        // Otherwise local 0 is loaded outside constructors, and the outer class field accessor is
        // followed from the runtime class to the declaring class, which becomes the referenced
        // class.
        if (!parser.currentMethodSymbol.isConstructor())
        {
          generator.loadLocalVariable(methodRuntimeClass, (short) 0);
        }
        // reach the enclosing instance through the outer class field accessor
        methodRuntimeClass = generator.generateOuterClassFieldAccessor(
            methodSymbol.definingClass, methodRuntimeClass, false);
      }
    }
    else
    {
      thisArgument.generateByteCode(generator);
    }

    // clean up the stack if the method is a static method
    if ((methodSymbol.access & 8) != 0)
    {
      // A static method called through an instance still evaluates the receiver, then pops it;
      // clearing thisArgument makes the invoke mode static below.
      generator.generate_8(ByteCodeConstants.pop);
      generator.decOpStackHeight(1);
      thisArgument = null; // remove unused argument
    }
  }
  else if (qualification != null)
  {
    // A class-name qualification names the referenced class directly.
    methodRuntimeClass = qualification.getClassSymbol();
  }
  else if ((methodSymbol.access & 8) != 0 &&
           methodRuntimeClass.isSuperclass(currentClassSymbol))
  {
    // An inherited static method called without receiver is referenced through the current class.
    methodRuntimeClass = currentClassSymbol;
  }

  // push outer class instances on the stack
  if (constructor && methodSymbol.definingClass.isInnerClass())
  {
    // Inner class constructors take their outer instance before the explicit arguments. A new
    // expression or a qualified super call has already placed it.
    InnerClassSymbol classSymbol = (InnerClassSymbol) methodSymbol.definingClass;

    // note that an inner class constructor has an implicit enclosing instance argument
    if ((thisArgument instanceof NewExpression) ||
        (thisArgument instanceof SuperExpression &&
         ((SuperExpression)thisArgument).outerClassExpr != null))
    {
      // position on the stack is known
    }
    else if ((flags & IEF_THIS_CONSTR_CALL) != 0)
    {
      // this(...) forwards the current constructor's own non-local hidden arguments from their
      // local slots.
      for (InnerClassSymbol.HiddenArgumentList hiddenArgument =
          classSymbol.hiddenArgumentList;
            hiddenArgument != null;
            hiddenArgument = hiddenArgument.next)
      {
        // local variable arguments are pushed after the arguments
        if (hiddenArgument.kind == InnerClassSymbol.HiddenArgumentList.HA_FINAL_LOCAL)
          continue;

        // push <arg><n> onto the stack
        generator.loadLocalVariable(hiddenArgument.type, hiddenArgument.stackVarIndex);
      }
    }
    else
    {
      assert (this.flags & IEF_SUPER_CONSTR_CALL) != 0;
      for (InnerClassSymbol.HiddenArgumentList hiddenArgument =
          classSymbol.hiddenArgumentList;
          hiddenArgument != null;
          hiddenArgument = hiddenArgument.next)
      {
        switch (hiddenArgument.kind)
        {
        case InnerClassSymbol.HiddenArgumentList.HA_OUTER_THIS:
          if (currentClassSymbol.isAnonymousInnerClass())
          {
            // super(...) from an anonymous class reads the outer instance from local 2 when the
            // current class is not static and local 1 when it is.
            generator.loadLocalVariable(classSymbol,
                (short) ((currentClassSymbol.access & 8) == 0 ? 2 : 1));
          }
          else if (currentClassSymbol.isInnerClass() &&
                   !classSymbol.equalTo(currentClassSymbol) &&
                   !classSymbol.isInnerClass(currentClassSymbol) &&
                   !classSymbol.getOuterClass().isSuperclass(currentClassSymbol))
          {
            // reach the enclosing instance through the outer class field accessor
            generator.generateOuterClassFieldAccessor(classSymbol.getOuterClass(),
                currentClassSymbol, false);
          }
          else
          {
            generator.loadLocalVariable(classSymbol, (short) 0);
          }
          break;

        case InnerClassSymbol.HiddenArgumentList.HA_FINAL_LOCAL:
          break;

        default:
          assert false;
          break;
        }
      }
    }
  }

  // check to see if the number of arguments is to be varied
  int numArguments = this.argCount & 0xff;
  // numArguments counts down for fixed arguments so that, when the vararg formal is reached, it
  // equals the number of array elements.
  ArgumentVariableList argumentListVariable = methodSymbol.argumentList;
  ExpressionList argumentList = arguments;
  while (argumentList != null)
  {
    if ((this.flags & IEF_VARARG) != 0 && argumentListVariable.next == null)
    {
      // create the new array and place the values on the operand stack
      generator.generateIntConst(numArguments);

      ArraySymbol arraySymbol = (ArraySymbol) argumentListVariable.argSymbol.type;
      TypeSymbol elementType = ArraySymbol.getArrayType(arraySymbol.baseType,
          arraySymbol.dimension - 1);
      // A parameterized or array element type is erased, so the array is created with a class the
      // JVM can name.
      if (varargType instanceof ParameterizedClassSymbol || varargType instanceof ArraySymbol)
        elementType = varargType.eraseType();

      if (elementType.isPrimitiveType())
      {
        generator.generate_8_8((byte) -68, NewExpression.newArrayKind[elementType.typeKind]); // newarray
      }
      else
      {
        // specify the type
        generator.generate_8_16((byte) -67, // anewarray
            generator.constantPool.enterConstantPoolClass(elementType.getInternalName()));
      }
      generator.incOpStackHeight(1);

      // place then elements on the operand stack
      int varArgIndex = 0;
      // Each element is stored with dup, the index, the value and the array store opcode for the
      // value's kind. Example: f(int a, String... r) called as f(1, "x", "y") builds an array of
      // length 2 and stores "x" at 0 and "y" at 1.
      while (argumentList != null)
      {
        // The dup keeps the array on the stack for the next element and for the call.
        generator.generate_8(ByteCodeConstants.dup);
        generator.generateIntConst(varArgIndex++);
        generator.incOpStackHeight(2);

        Expression expression = argumentList.expr;
        expression.generateByteCode(generator);

        elementType = expression.getType();
        generator.generate_8(ArrayExpression.astore_opcode[elementType.typeKind]);

        // The stack height drops by the array copy, index and value after the store, counted as 4
        // or 3 according to the value's typeClass bits.
        generator.decOpStackHeight((elementType.typeClass & 0x28) != 0 ? 4 : 3);

        argumentList = argumentList.next;
      }

      // Clearing the formal list marks the vararg array as created, so the empty array block below
      // is skipped.
      argumentListVariable = null; // stop iteration
      break;
    }

    argumentList.expr.generateByteCode(generator);

    argumentListVariable = argumentListVariable.next;
    argumentList = argumentList.next;
    --numArguments;
  }

  if (argumentListVariable != null)
  {
    // vararg array with no arguments ( new T[0] )
    assert (methodSymbol.access & 0x80) != 0;

    // create the new array and place the values on the operand stack
    generator.generateIntConst(0);

    // With no argument for the vararg formal, an empty array of the declared element type is
    // passed.
    ArraySymbol arraySymbol = (ArraySymbol) argumentListVariable.argSymbol.type;
    TypeSymbol elementType =
        ArraySymbol.getArrayType(arraySymbol.baseType, arraySymbol.dimension - 1);

    if (elementType.isPrimitiveType())
    {
      generator.generate_8_8((byte) -68, NewExpression.newArrayKind[elementType.typeKind]); // newarray
    }
    else
    {
      // specify the type
      generator.generate_8_16((byte) -67, // anewarray
          generator.constantPool.enterConstantPoolClass(elementType.getInternalName()));
    }
    generator.incOpStackHeight(1);
  }

  // push the hidden local variable arguments on the stack
  if (constructor && methodSymbol.definingClass.isInnerClass())
  {
    // Captured final locals of an inner class constructor follow the explicit arguments.
    InnerClassSymbol classSymbol = (InnerClassSymbol) methodSymbol.definingClass;

    if ((thisArgument instanceof NewExpression) ||
        (thisArgument instanceof SuperExpression &&
         ((SuperExpression)thisArgument).outerClassExpr != null))
    {
      // For a new expression or qualified super call, each captured variable is loaded through
      // loadCaptured.
      for (InnerClassSymbol.HiddenArgumentList hiddenArgument =
          classSymbol.hiddenArgumentList;
          hiddenArgument != null;
          hiddenArgument = hiddenArgument.next)
      {
        if (hiddenArgument.kind != InnerClassSymbol.HiddenArgumentList.HA_FINAL_LOCAL)
          continue;

        MethodVariableExpression.loadCaptured(generator, hiddenArgument.localVar);
      }
    }
    else if ((flags & IEF_THIS_CONSTR_CALL) != 0)
    {
      // this(...) forwards captured values from slots counted back from the current method's
      // actual argument count.
      for (InnerClassSymbol.HiddenArgumentList hiddenArgument =
          classSymbol.hiddenArgumentList;
          hiddenArgument != null;
          hiddenArgument = hiddenArgument.next)
      {
        if (hiddenArgument.kind != InnerClassSymbol.HiddenArgumentList.HA_FINAL_LOCAL)
          continue;

        // push <arg><n> onto the stack
        generator.loadLocalVariable(hiddenArgument.type,
            (short) (parser.currentMethodSymbol.actualArgCount -
                     hiddenArgument.stackVarIndex));
      }
    }
    else
    {
      assert (this.flags & IEF_SUPER_CONSTR_CALL) != 0;
      // super(...) from an anonymous class finds each captured variable in the current class's own
      // hidden list and loads it from the slot recorded there.
      for (InnerClassSymbol.HiddenArgumentList hiddenArgument =
          classSymbol.hiddenArgumentList;
          hiddenArgument != null;
          hiddenArgument = hiddenArgument.next)
      {
        if (hiddenArgument.kind != InnerClassSymbol.HiddenArgumentList.HA_FINAL_LOCAL)
          continue;

        assert (currentClassSymbol.isAnonymousInnerClass());
        for (InnerClassSymbol.HiddenArgumentList hiddenArgument2 =
            ((InnerClassSymbol) currentClassSymbol).hiddenArgumentList;
            hiddenArgument2 != null;
            hiddenArgument2 = hiddenArgument2.next)
        {
          if (hiddenArgument.localVar == hiddenArgument2.localVar)
          {
            // push <arg><n> onto the stack
            generator.loadLocalVariable(hiddenArgument.type,
                (short) (parser.currentMethodSymbol.actualArgCount -
                         hiddenArgument2.stackVarIndex));
            break;
          }
        }
      }
    }
  }

  // compute the invocation mode
  int invokeMode;
  // No receiver means a static call; an interface target comes before the constructor and super
  // checks.
  if (thisArgument != null)
  {
    if (methodRuntimeClass.isInterface())
    {
      invokeMode = IM_INTERFACE;
    }
    else if (constructor)
    {
      invokeMode = IM_CONSTRUCTOR;
    }
    else if (thisArgument instanceof SuperExpression)
    {
      invokeMode = IM_SUPER;
      // A qualified super call from an inner class is routed through an accessor.
      if (((SuperExpression)thisArgument).outerClassSymbol != null)
      {
        assert currentClassSymbol.isInnerClass();

        useAccessor = true;
      }
    }
    else
    {
      invokeMode = IM_VIRTUAL;
    }
  }
  else
  {
    invokeMode = IM_STATIC;
  }

  if (useAccessor)
  {
    // The constructor accessor takes an extra argument, passed as aconst_null, which is pushed and
    // consumed at once, hence the paired stack adjustments.
    if (constructor)
    {
      MethodSymbol constructorSymbol =
          generator.generateConstructorAccessor(methodSymbol, currentClassSymbol);

      short constructorRef =
          generator.constantPool.enterConstantPoolMethodRef(
              constructorSymbol.definingClass.getInternalName(),
              constructorSymbol.identifier.name, constructorSymbol.getSignature());

      // aconst_null as the extra accessor argument, then invokespecial
      generator.generate_8_8_16((byte) 1,
          (byte) -73, constructorRef);

      // The net stack change is zero; the arguments are popped below like those of a direct call.
      generator.incOpStackHeight(1);
      generator.decOpStackHeight(1);
    }
    else
    {
      // Method accessors are static methods, so the call is an invokestatic whatever the original
      // mode.
      MethodSymbol accessMethodSymbol = generator.generateMethodAccessor(methodSymbol, (byte)invokeMode);

      short accessMethodRef = generator.constantPool.enterConstantPoolMethodRef(
          accessMethodSymbol.definingClass.getInternalName(),
          accessMethodSymbol.identifier.name, accessMethodSymbol.getSignature());

      generator.generate_8_16(ByteCodeConstants.invokestatic, accessMethodRef);
    }
  }
  else
  {
    short methodRef;
    // Interface targets need an interface method reference in the constant pool.
    if (methodRuntimeClass.isInterface())
    {
      methodRef = generator.constantPool.enterConstantPoolInterfaceMethodRef(
          methodRuntimeClass.getInternalName(), methodSymbol.identifier.name,
          methodSymbol.getSignature());
    }
    else
    {
      methodRef = generator.constantPool.enterConstantPoolMethodRef(
          methodRuntimeClass.getInternalName(), methodSymbol.identifier.name,
          methodSymbol.getSignature());
    }

    // perform method invocation
    switch (invokeMode)
    {
    case IM_INTERFACE:
      generator.generate_8_16((byte) -71, methodRef); // invokeinterface
      // invokeinterface carries the argument count operand and a trailing zero byte.
      generator.generate_8_8((byte) methodSymbol.actualArgCount, (byte) 0);
      break;

    case IM_SUPER:
    case IM_CONSTRUCTOR:
      generator.generate_8_16((byte) -73, methodRef); // invokespecial
      break;

    case IM_VIRTUAL:
      generator.generate_8_16((byte) -74, methodRef); // invokevirtual
      break;

    case IM_STATIC:
      generator.generate_8_16(ByteCodeConstants.invokestatic, methodRef);
      break;

    // With assertions disabled an unknown mode is emitted as an interface call.
    default:
      assert false;
      generator.generate_8_16((byte) -71, methodRef); // invokeinterface
      generator.generate_8_8((byte) methodSymbol.actualArgCount, (byte) 0);
      break;
    }
  }

  // pop the arguments from the stack
  generator.decOpStackHeight(methodSymbol.actualArgCount);

  // The expression type may be narrower than the declared result, as for a substituted generic
  // result, which is why the checkcast test below compares erasures.
  TypeSymbol type = getType();

  // Kinds 7 and 9 take two stack slots; class and array results may need a checkcast, e.g. a call
  // returning T resolved to String is erased to Object and cast to String.
  switch (methodSymbol.resultType.typeKind)
  {
  case 1: // void
    break;

  case 7:
  case 9: // two-slot results
    generator.incOpStackHeight(2);
    break;

  case 10:
  case 11: // class and array results
    // A checkcast is needed when the erased expression type differs from the erased declared
    // result. The case then falls into default to add one stack slot.
    if (type.typeKind != 1 &&
        !type.eraseType().equalTo(methodSymbol.resultType.eraseType()))
    {
      // The cast targets the expression's own type, not the declared result.
      short typeRef = generator.constantPool.enterConstantPoolClass(type.getInternalName());
      generator.generate_8_16((byte) -64, typeRef); // checkcast
    }

  default:
    generator.incOpStackHeight(1);
    break;
  }

  // discard the result if it is not used
  if (type == TypeSymbol.voidSymbol)
  {
    // A void expression type marks a discarded result, and the pop size matches what was pushed
    // above.
    switch (methodSymbol.resultType.typeKind)
    {
    case 1:
      break;

    case 7:
    case 9:
      generator.generate_8((byte) 88); // pop2
      generator.decOpStackHeight(2);
      break;

    default:
      generator.generate_8(ByteCodeConstants.pop);
      generator.decOpStackHeight(1);
      break;
    }
  }

  // The saved flag is restored before the out-of-package inner class check, which compares the
  // current class with the referenced class.
  generator.doingStringConcatonation = stringConcatonation;
  
  // check to see if the method invokes from a different package
  generator.constantPool.checkForOutOfPackageInnerClass(currentClassSymbol, methodRuntimeClass);
}
}
