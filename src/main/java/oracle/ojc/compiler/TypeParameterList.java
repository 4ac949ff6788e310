/*
 * A singly linked list of type parameter symbols, chained through next, that writes their generic
 * signature and resolves their bounds. getSignature walks from this node to the end and emits each
 * name with its class bound and interface bounds between angle brackets. resolve first resolves
 * every class bound and interface bound, putting the Object class symbol in place of erroneous
 * types and reporting misplaced, cyclic, non-interface and repeated bounds. Only when nothing was
 * left unresolved does a second pass check the type arguments of parameterized bounds.
 */
package oracle.ojc.compiler;

/*non-public*/
final class TypeParameterList
{
	//-------------------------------------------------------------------------
	TypeParameterList(TypeParameterSymbol typeParameter){
		this.typeParameter = typeParameter;
	}

	//-------------------------------------------------------------------------
	// Appends the generic signature of the type parameters
	void getSignature(StringBuffer buffer) {
		
		buffer.append('<');
		
		TypeParameterList item = this;
		// A do-while is used because this node is always the first entry, so the brackets never
		// enclose an empty list.
		do{
			buffer.append(item.typeParameter.identifier.name);
			buffer.append(':');

			if (!item.typeParameter.emptyBound) {
				buffer.append(item.typeParameter.bound.getGenericSignature());
			}

			ClassSymbolList interfaceBound = item.typeParameter.interfaceBounds;
			while (interfaceBound != null) {
				buffer.append(':');
				buffer.append(interfaceBound.classSymbol.getGenericSignature());
				interfaceBound = interfaceBound.next;
			}//while
			item = item.next;
		}while(item != null);
		buffer.append('>');
	}//getSignature

	//-------------------------------------------------------------------------
	/**returns the number of unresolved superTypeSymbols*/ 
	//-------------------------------------------------------------------------
	/*non-static*/int resolve(Parser parser){
		// resolve the class bounds and interface bounds
		int hasUnresolvedSuperTypes = 0;//
		TypeParameterList item = this;
		// Bound checks stay off for the whole first loop, so argument checks of parameterized
		// bounds wait for the second loop below.
		parser.suspendTypeBoundsChecking = true;
		while (item != null) {
			try {
				// The position is set before each resolve and reset to 0 in the finally block,
				// even when UnresolvedSuperClassException leaves the try.
				parser.currentResolveTypePos = item.typeParameter.boundPos;					
				TypeSymbol superTypeSymbol = item.typeParameter.bound.resolveType(parser, item.typeParameter.boundPos, false, true, false);
				if (superTypeSymbol.isErroneous()) {
					// Falling back to Object keeps the cast and the bound walk below valid after
					// an error was reported.
					superTypeSymbol = parser.javaLangObjectPcs;
				}

				if (item.typeParameter.interfaceBounds != null
						&& superTypeSymbol.isTypeParameter()) {
					parser.error(Message.errorNoBoundsAfterTypeParameter,
							item.typeParameter.interfaceBounds.getPos(), false);
				}
				item.typeParameter.bound = (ClassSymbol) superTypeSymbol;
				// Follows the chain of type-parameter bounds; if it leads back to this parameter,
				// the bound is reset to Object, which breaks the cycle so later walks along bounds
				// end.
				for (TypeSymbol b = superTypeSymbol; b.isTypeParameter(); b = ((TypeParameterSymbol) b).bound)
					if (b == item.typeParameter) {
						parser.error(Message.errorCyclicInheritance, item.typeParameter.boundPos, false, item.typeParameter.identifier.toString());
						item.typeParameter.bound = parser.javaLangObjectPcs;
						break;
					}
			} catch (UnresolvedSuperClassException ex) {
				// The failure is only counted; the interface bounds of the same parameter are
				// still resolved.
				hasUnresolvedSuperTypes++;
			}

			finally{
				parser.currentResolveTypePos =0;
			}

			// the interface bounds, following the class bound
			ClassSymbolList parentInterface = item.typeParameter.interfaceBounds;
			while (parentInterface!=null) {
				try{
					parser.currentResolveTypePos = parentInterface.getPos();
					TypeSymbol interfaceType = parentInterface.classSymbol.resolveType(parser, parentInterface.getPos(), false, true, false);
					boolean erroneous = interfaceType.isErroneous();
					// ensure erronous-types are set to java.lang.Object
					if (erroneous) {
						interfaceType = parser.javaLangObjectPcs;
					}
					parentInterface.classSymbol = (ClassSymbol)interfaceType;
					if (!interfaceType.isInterface()) {
						parser.error(Message.errorNotInterface, parentInterface
								.getPos(), erroneous, interfaceType
								.errorName());
					}
				}//
				catch(UnresolvedSuperClassException ex){
					hasUnresolvedSuperTypes++;
				}
				finally{
					parser.currentResolveTypePos = 0;
				}

				parentInterface = parentInterface.next;
			}//while

			// ensures repeated inheritance is illegal
			if (hasUnresolvedSuperTypes == 0) {
				RawClassSymbol currentParentSymbol = item.typeParameter.bound.getClassSymbol();

				parentInterface = item.typeParameter.interfaceBounds;

				RawClassSymbol parentOfCurrent;

				while (parentInterface != null) {
					parentOfCurrent = parentInterface.classSymbol.getClassSymbol();

					if (parentOfCurrent.equalTo(currentParentSymbol)) {
						parser.error(Message.errorRepeatedInheritance, parentInterface
								.getPos(), parentOfCurrent.isErroneous(), parentOfCurrent
								.errorName());
					}
					// report later interfaces that repeat this one
					ClassSymbolList otherInterfaces = parentInterface.next;
					while (otherInterfaces != null) {
						RawClassSymbol other = otherInterfaces.classSymbol.getClassSymbol();
						if (parentOfCurrent.equalTo(other)) {
							parser.error(Message.errorRepeatedInheritance,
									otherInterfaces.getPos(), other.isErroneous(),
									other.errorName());
						}
						otherInterfaces = otherInterfaces.next;
					}

					parentInterface = parentInterface.next;
				}//while
			}//if (hasUnresolvedSuperTypes == 0)
			
			item = item.next;
		}//while
		parser.suspendTypeBoundsChecking = false;

		// check the actual type arguments of parameterized bounds, once all
		// bounds are resolved
		if (hasUnresolvedSuperTypes==0) {
			item = this;
			while (item != null) {
				try{
					if (item.typeParameter.bound.isParameterizedClass()) {
						((ParameterizedClassSymbol) item.typeParameter.bound).checkActualTypeParameters(parser, item.typeParameter.boundPos);
					}

					ClassSymbolList parentInterface = item.typeParameter.interfaceBounds;
					TypeSymbol superTypeSymbol;
					while (parentInterface!=null) {
						superTypeSymbol = parentInterface.classSymbol;

						if (superTypeSymbol.isParameterizedClass()) {
							((ParameterizedClassSymbol) superTypeSymbol).checkActualTypeParameters
							(parser, parentInterface.getPos());
						}
						parentInterface = parentInterface.next;
					}
				}
				catch(UnresolvedSuperClassException ex){
					hasUnresolvedSuperTypes++;
				}

				item = item.next;
			}
		}//if
		
		
		// Zero means every bound resolved and was checked.
		return hasUnresolvedSuperTypes;
	}//resolve

	//-------------------------------------------------------------------------
	/*non-static*/ TypeParameterList next;
	TypeParameterSymbol typeParameter;

};//class TypeParameterList
