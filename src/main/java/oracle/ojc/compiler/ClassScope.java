package oracle.ojc.compiler;

/**
 * Scope for classes.
 */
final class ClassScope extends Scope {

	/**
	 * Size of symbol table for class scope.
	 * (Number of entries in the hashtable)
	 */
	private static final int CLASS_SYMBOLTABLE_SIZE = 32;

	/**
	 * Stores the current outer scope of the class scope (needed when looking for 
	 * an external anonymous innerclass.)
	 */
	Scope outerScope;

	/**
	 * Class of the classscope.
	 */
	RawClassSymbol classSymbol;

	/**
	 * Constructor for ClassScope.
	 *
	 * @param	classSymbol		class of the classscope
	 * @param	outerScope		current scope
	 * @param	parser			parser used for error reporting
	 */
	ClassScope(RawClassSymbol classSymbol, Scope outerScope, Parser parser) {
		// Kind 2 marks a class scope; the lookups test outerScope.kind against it before casting.
		super((byte) 2, CLASS_SYMBOLTABLE_SIZE, parser);

		this.classSymbol = classSymbol;
		this.outerScope = outerScope;
	}

	/**
	 * This function is used to find a symbol in the scope chain.
	 * It also searches the outer and super classes for a class scope.
	 * Only symbols that are in scope are returned.
	 * Throws exception if a scope actually needs to be opened, but it can't be done because
	 * the corresponding superclass not resolved.
	 *
	 * @param	identifier		the identifier to search for
	 * @param	showAllErrors	true if all errors should be shown
	 *					    	false if public error shouldn't be reported
	 * 							and opened scopes are validated on errors
	 * @return	symbol or null if none is found
	 * @see		Scope#lookupSymbolInScope			lookupSymbolInScope
	 * @see		ClassScope#lookupSymbolInTheThisScope	lookupSymbolInTheThisScope
	 */
	Symbol lookupSymbol(Identifier identifier, boolean showAllErrors) {
		Symbol symbol;
		
		// Check this class on itself if it is already open
		if ((symbol = lookupSymbolInTheThisScope(identifier, showAllErrors)) != null) return symbol;
		
		// Check the superclasses, and the outer classes of this class
		ClassSymbol initialClass, superClass;
		superClass = initialClass = classSymbol;
		do {
			ClassSymbol outerClass;
			
			// Only this class's own outer classes are in scope, not those of its superclasses; a
			// local or anonymous class reaches them after the enclosing method's locals
			if (superClass == classSymbol && superClass.isInnerClass() && !superClass.isLocalInnerClass() && !superClass.isAnonymousInnerClass()) {
				outerClass = superClass.getOuterClass();
				do {
					// an anonymous class's inherited members too, as its scope is skipped below
					if ((symbol = outerClass.isAnonymousInnerClass() ? outerClass.getClassScope().lookupSymbolInTheThisScope(identifier, showAllErrors)
						: outerClass.getClassScope().lookupSymbolInScope(identifier, showAllErrors)) != null) return symbol;
				} while ((outerClass = outerClass.isInnerClass() ? outerClass.getOuterClass() : null) != null);
			}
			// initialClass is the class whose superclass is unresolved. If it is anonymous the
			// whole lookup returns null, and the outer scope is never searched.
			if (superClass instanceof UnresolvedClassSymbol) {
				if (initialClass.isAnonymousInnerClass()) return null;
				throw new UnresolvedSuperClassException(superClass);
			}
			initialClass = superClass;
		} while ((superClass = superClass.getSuperClassSymbol()) != null);
		
		// Outer external anonymous inner class?
		Scope scope;
		// Only one level is skipped: if the enclosing scope belongs to an anonymous class, the
		// search continues in that class's outer scope.
		if ((scope = outerScope).kind == 2) {
			ClassSymbol classSymbol = ((ClassScope) scope).classSymbol;
			if (classSymbol.isAnonymousInnerClass()) {
				scope = ((ClassScope) scope).outerScope;
			}
		}
		
		return scope.lookupSymbol(identifier, showAllErrors);
	}

	/**
	 * This function is used to find a symbol in a class scope of the this
	 * class or class hierarchy. The search includes implements list for interface.
	 *
	 * @param	identifier		the identifier to search for
	 * @param	showAllErrors	true if all errors should be shown
	 *					    	false if public error shouldn't be reported
	 * 							and opened scopes are validated on errors
	 * @return	symbol or null if none is found
	 * @see		Scope#lookupSymbolInScope			lookupSymbolInScope
	 */
	Symbol lookupSymbolInTheThisScope(Identifier identifier, boolean showAllErrors) {
		Symbol symbol;
		ClassSymbol initialClass, superClass;
		superClass = initialClass = classSymbol;
		do {
			Scope scope = superClass.getClassScope();
			// Every class in a resolved superclass chain is expected to have a class scope.
			assert scope != null;
			if ((symbol = scope.lookupSymbolInScope(identifier, showAllErrors)) != null && !inheritedPrivateField(superClass, symbol)) return symbol;
			if (superClass instanceof UnresolvedClassSymbol) {
				if (initialClass.isAnonymousInnerClass()) return null;
				throw new UnresolvedSuperClassException(superClass);
			}
			initialClass = superClass;
		} while ((superClass = superClass.getSuperClassSymbol()) != null);
		
		// Including the interface
		ImplementationList implementationList = classSymbol.getImplementationList(); 
		while (implementationList != null) {
			Scope scope = implementationList.interfaceSymbol.getClassScope();
			assert scope != null;
			// An interface is searched with its own hierarchy, so its superinterfaces are included.
			if ((symbol = ((ClassScope) scope).lookupSymbolInTheThisScope(identifier, showAllErrors)) != null) return symbol;
			implementationList = implementationList.next;
		}
		return null;
	}

	/**
	 * This function is used to find a specific symbol of the specific kind
	 * in the scope chain. It also searches the outer and super classes for a class scope.
	 * Only symbols that are in scope are returned.
	 *
	 * @param	identifier			the identifier to search for
	 * @param	kind				one of:
	 *								Scope.VARIABLESEARCH
	 *								Scope.METHODSEARCH
	 *								Scope.CLASSSEARCH
	 *								Scope.PACKAGESEARCH
	 * @param	showAllErrors		true if all errors should be shown
	 *					    		false if public error shouldn't be reported
	 * 									and opened scopes are validated on errors
	 * @return	symbol or null if none is found
	 * @see		Scope#lookupSpecificSymbolInScope			lookupSpecificSymbolInScope
	 */
	Symbol lookupSpecificSymbol(Identifier identifier, int kind, boolean showAllErrors) {
		Symbol symbol;
		
		// Check this class on itself if it is already open
		if ((symbol = lookupSpecificSymbolInTheThisScope(identifier, kind, showAllErrors)) != null) return symbol;
		
		// Check the superclasses, and the outer classes of this class
		ClassSymbol initialClass, superClass;
		superClass = initialClass = classSymbol;
		do {
			ClassSymbol outerClass;
			
			// Only this class's own outer classes are in scope, not those of its superclasses; a
			// local or anonymous class reaches them after the enclosing method's locals
			if (superClass == classSymbol && superClass.isInnerClass() && !superClass.isLocalInnerClass() && !superClass.isAnonymousInnerClass()) {
				outerClass = superClass.getOuterClass();
				do {
					if ((symbol = outerClass.isAnonymousInnerClass() ? outerClass.getClassScope().lookupSpecificSymbolInTheThisScope(identifier, kind, showAllErrors)
						: outerClass.getClassScope().lookupSpecificSymbolInScope(identifier, kind, showAllErrors)) != null) return symbol;
				} while ((outerClass = outerClass.isInnerClass() ? outerClass.getOuterClass() : null) != null);
			}
			if (superClass instanceof UnresolvedClassSymbol) {
				if (initialClass.isAnonymousInnerClass()) return null;
				throw new UnresolvedSuperClassException(superClass);
			}
			initialClass = superClass;
		} while ((superClass = superClass.getSuperClassSymbol()) != null);
		
		// Outer external anonymous inner class?
		Scope scope;
		if ((scope = outerScope).kind == 2) {
			ClassSymbol classSymbol = ((ClassScope) scope).classSymbol;
			if (classSymbol.isAnonymousInnerClass()) {
				scope = ((ClassScope) scope).outerScope;
			}
		}
		
		return scope.lookupSpecificSymbol(identifier, kind, showAllErrors);
	}

	/**
	 * This function is used to find a specific symbol of the specific kind
	 * for a this class or class hierarchy.
	 * The search includes implements list for interface.
	 *
	 * @param	identifier		the identifier to search for
	 * @param	kind			one of:
	 *								Scope.VARIABLESEARCH
	 *								Scope.METHODSEARCH
	 *								Scope.CLASSSEARCH
	 *								Scope.PACKAGESEARCH
	 * @param	showAllErrors		true if all errors should be shown
	 *					    		false if public error shouldn't be reported
	 * 									and opened scopes are validated on errors
	 * @return	symbol or null if none is found
	 */
	Symbol lookupSpecificSymbolInTheThisScope(Identifier identifier, int kind, boolean showAllErrors) {
		Symbol symbol;
		
		ClassSymbol superClass = classSymbol;
		do {
			// Unlike lookupSymbolInTheThisScope, the unresolved check comes before the lookup, so
			// an unresolved class's own scope is never searched. The anonymous test is on this
			// class, not the subclass.
			if (superClass.isUnresolvedType()) {
				if (classSymbol.isAnonymousInnerClass()) return null;
				throw new UnresolvedSuperClassException(superClass);
			}
			if ((symbol = superClass.getClassScope().lookupSpecificSymbolInScope(identifier, kind, showAllErrors)) != null && !inheritedPrivateField(superClass, symbol)) return symbol;
		} while ((superClass = superClass.getSuperClassSymbol()) != null);
		
		// Including all the interfaces, also those of the superclasses
		for (superClass = classSymbol; superClass != null; superClass = superClass.getSuperClassSymbol()) {
		ImplementationList implementationList = superClass.getImplementationList();
		while (implementationList != null) {
			// An unresolved interface always throws, even for an anonymous class.
			if (implementationList.interfaceSymbol instanceof UnresolvedClassSymbol) {
				throw new UnresolvedSuperClassException(implementationList.interfaceSymbol);
			}
			// Errors are never shown for interface lookups, whatever showAllErrors says.
			if ((symbol = implementationList.interfaceSymbol.getClassSymbol().lookupSpecificSymbolInClass(parser, identifier, kind, false)) != null) return symbol;
			implementationList = implementationList.next;
		}
		}
		return null;
	}

	/**
	 * This function returns the error name of this scope (in case of an 
	 * ClassScope, the name of the belonging class). 
	 *
	 * @return	name to be displayed in an error message
	 * @see		Scope#errorName						errorName
	 */
	String errorName() {
		return classSymbol.errorName();
	}

	/**
	 * This function tests if the scope is an subscope of another scope.
	 *
	 * @param	scope	scope to check
	 * @return	true if the scope is an subscope of another scope
	 */
	boolean isSubScopeOf(Scope scope) {
		if (this == scope) return true;

		// Relies on every outer scope in the chain answering isSubScopeOf without a null outer
		// scope.
		return outerScope.isSubScopeOf(scope);
	}
	
	/**
	 * Return the outer scope.
	 *
	 * @return	the outer scope
	 */
	Scope getOuterScope() {
		return outerScope;
	}

	/** A private field of a superclass is not inherited, so the search goes on outward. */
	private boolean inheritedPrivateField(ClassSymbol superClass, Symbol symbol) {
		return superClass != classSymbol && symbol instanceof FieldSymbol && (((FieldSymbol) symbol).access & 2) != 0;
	}
}
