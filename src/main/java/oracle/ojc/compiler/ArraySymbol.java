/*
 * Models an array type as a non-array base type plus a dimension count, and keeps one shared
 * instance per base type and dimension. The static getArrayType folds nested arrays into one
 * dimension count and caches each result in the base type's arrayTypes table. Because of that
 * cache, identity comparison of array types is meaningful. Most queries, checks and scope changes
 * are delegated to the base type. Substitution and erasure build a different array type only when
 * the base type comes back as a different object. Descriptor signatures are built on first request
 * by prefixing one '[' per dimension, and are then cached.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;

final class ArraySymbol extends ReferenceTypeSymbol {
  /**
   * Never an ArraySymbol when the instance comes from getArrayType, which folds nested arrays into
   * this symbol's dimension.
   */
  TypeSymbol baseType;
  /**
   * Number of bracket pairs. It is also this symbol's index in the base type's arrayTypes table.
   */
  int dimension;

  /**
   * Private, so instances come only from getArrayType, which keeps one per base type and
   * dimension. The symbol reuses the base type's identifier and access.
   */
  private ArraySymbol(int pos, TypeSymbol baseType, int dimension) {
    super(pos, baseType.identifier, (byte)11, baseType.access, null);
    this.baseType = baseType;
    this.dimension = dimension;
  }

  boolean isErroneous() {
    return this.baseType.isErroneous();
  }

  /**
   * An erroneous base yields an empty name. Otherwise the array label is followed by the bracket
   * form, e.g. int[][].
   */
  String errorName() {
    if (isErroneous())
      return "";

    return Message.arrayString +
           " " + toString();
  }

  /**
   * Cached non-generic descriptor, null until the first getSignature call.
   */
  char[] signature;
  char[] getSignature() {
    if (this.signature == null) {
      this.signature = getSignature(false); /* not generic */
    }
    return this.signature;
  }

  /**
   * Cached generic descriptor, filled separately from signature because the base type may give a
   * different generic form.
   */
  char[] genericSignature;
  char[] getGenericSignature() {
    if (this.genericSignature == null) {
      this.genericSignature = getSignature(true); /* generic */
    }
    return this.genericSignature;
  }


  /**
   * Appends the base type's text, then one "[]" per dimension; int with dimension 2 gives int[][].
   */
  protected void toString(StringBuffer sb) {
    this.baseType.toString(sb);
    for (int i = this.dimension; i > 0; --i) {
      sb.append("[]");
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(80);
    toString(sb);
    return sb.toString();
  }

  /**
   * Equal only to another array of the same dimension whose base type is equal under the given
   * type variable context.
   */
  boolean equalTo(TypeSymbol t, TypeSymbol typeVariableContext) {
    if (t instanceof ArraySymbol) {
      ArraySymbol a = (ArraySymbol)t;
      if (a.dimension != this.dimension) {
        return false;
      }
      return this.baseType.equalTo(a.baseType, typeVariableContext);
    }
    else {
      return false;
    }
  }

  TypeSymbol resolveType(Parser parser, int startPos,
                         boolean isSuperOrExtends, boolean isUpperBound,
                         boolean genericTypeContext) {
    // Resolves the base type and looks the array up again over the result, so the resolved array
    // keeps its dimension.
    return getArrayType(this.baseType.resolveType(parser, startPos, isSuperOrExtends, isUpperBound, genericTypeContext), this.dimension);
  }

  boolean isUnresolvedType() {
    return this.baseType.isUnresolvedType();
  }

  boolean isArrayType() {
    return true;
  }

  boolean isReifiable() {
    return this.baseType.isReifiable();
  }

  boolean involvesGenerics() {
    return this.baseType.involvesGenerics();
  }

  void checkDeprecated(Parser parser, int pos) {
    this.baseType.checkDeprecated(parser, pos);
  }

  boolean involvesTypeParameter() {
    return this.baseType.involvesTypeParameter();
  }

  boolean containsTypeParameterDefinedBy(Symbol symbol) {
    return this.baseType.containsTypeParameterDefinedBy(symbol);
  }

  boolean containsTypeParameter(TypeParameterSymbol tps) {
    return this.baseType.containsTypeParameter(tps);
  }

  void getTypeParameterSymbol(ArrayList tps) {
    this.baseType.getTypeParameterSymbol(tps);
  }

  void changeScope(Scope scope) {
    this.baseType.changeScope(scope);
  }

  TypeSymbol replaceUnresolvedTypeParameters(TypeParameterList instantiatedTypeParameters) {
    // The base type is updated in place, so this same symbol is returned.
    this.baseType.replaceUnresolvedTypeParameters(instantiatedTypeParameters);
    return this;
  }

  // Return this if this's TypeSymbol does not change. Otherwise, return a new(cloned) TypeSymbol.
  TypeSymbol replaceTypeParameters(TypeParameterList instantiatedTypeParameters) {
    // Identity comparison: an unchanged base returns the same cached symbol, and a new base is
    // looked up again through getArrayType.
    TypeSymbol newBaseType = this.baseType.replaceTypeParameters(instantiatedTypeParameters);
    if (newBaseType != this.baseType) {
      return getArrayType(newBaseType, this.dimension);
    }
    return this;
  }

  TypeSymbol applyTypeVariables(TypeParameterList tpList, TypeVariableList tvList, boolean useBounds) {
    TypeSymbol newBaseType = this.baseType.applyTypeVariables(tpList, tvList, true);
    if (newBaseType != this.baseType) {
      // Baser component type changed - return a new ArraySymbol
      return getArrayType(newBaseType, this.dimension);
    }
    return this;
  }

  TypeSymbol eraseType() {
    // Erasure of an array is the array of the erased base at the same dimension.
    TypeSymbol newBaseType = this.baseType.eraseType();
    if (newBaseType != this.baseType) {
      // Baser component type changed - return a new ArraySymbol
      return getArrayType(newBaseType, this.dimension);
    }
    return this;
  }

  private char[] getSignature(boolean generic) {
    char[] baseSig = generic ? this.baseType.getGenericSignature() : this.baseType.getSignature();
    char[] sig = new char[this.dimension + baseSig.length];
    System.arraycopy(baseSig, 0, sig, this.dimension, baseSig.length);
    for (int i = this.dimension; --i >= 0;) {
      sig[i] = '[';
    }
    return sig;
  }

  /**
   * Returns the cached type for compT with dim extra dimensions, where dim 0 yields compT itself.
   * compT.arrayTypes is indexed by dimension, and slot 0 holds compT.
   */
  static TypeSymbol getArrayType(TypeSymbol compT, int dim) {
    assert dim >= 0;
    // Flattening: asking for dim 1 over an int[][] symbol continues with base int and dim 3, so
    // every nested form maps to one slot.
    if (compT.isArrayType()) {
      // if the element type is an array type, we add dim to its dimension.
      ArraySymbol as = (ArraySymbol)compT;
      dim += as.dimension;
      compT = as.baseType;
    }
    TypeSymbol[] types = compT.arrayTypes;
    TypeSymbol arrayType;
    if (compT.arrayTypes == null) {
      // The first table has 10 slots, or dim+1 when dim is 10 or more. For example, dim 12 makes
      // 13 slots.
      TypeSymbol[] newTypes = new TypeSymbol[dim < 10 ? 10 : dim+1];
      newTypes[0] = compT;
      if (dim == 0) {
        arrayType = compT;
      }
      else {
        arrayType = new ArraySymbol(compT.pos, compT, dim);
        newTypes[dim] = arrayType;
      }
      compT.arrayTypes = newTypes;
    }
    else if (types.length <= dim) {
      // expand
      types = new TypeSymbol[dim+5];
      // The table is too short for dim, so it is copied into dim+5 slots. A 10-slot table asked
      // for dim 12 grows to 17 slots.
      System.arraycopy(compT.arrayTypes, 0, types, 0, compT.arrayTypes.length);
      arrayType = new ArraySymbol(compT.pos, compT, dim);
      types[dim] = arrayType;
      compT.arrayTypes = types;
    }
    else if (types[dim] == null) {
      // Empty slot: create the symbol and cache it so later requests share it.
      arrayType = new ArraySymbol(compT.pos, compT, dim);
      types[dim] = arrayType;
    }
    else {
      // Reuses the cached instance, which is what makes the identity checks in the substitution
      // methods valid.
      arrayType = types[dim];
    }
    return arrayType;
  }
}
