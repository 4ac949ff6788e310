/*
 * Represents one annotation use, or one annotation element's default value, as a node in a singly
 * linked chain (via next) attached to a symbol, and carries it from parsing through checking to
 * class-file output. While parsing, the static isSuppressedWarning decides whether a warning
 * number is silenced by SuppressWarnings on the innermost method, field or class and its enclosing
 * classes, caching each hit on the matching annotation. resolveAnnotationType resolves each type
 * and applies the effects of the parser's Deprecated, Override, Target and Retention symbols;
 * resolveAndCheck then reports duplicates, missing element values, deprecation and illegal
 * targets. For output, generateConstantPoolEntries must run before write, because write reads the
 * attribute-name indexes it stores in the ClassFileWriter and the typeIndex it stores in each
 * annotation; the static overloads taking a MethodSymbol do the same for parameter annotations.
 */
package oracle.ojc.compiler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

class Annotation
{
    /**
     * Next annotation on the same symbol; every walk in this class starts at this and follows next
     * until null.
     */
    Annotation next;
    /**
     * Source position used for every error and warning reported about this annotation.
     */
    int pos;
    /**
     * Starts unresolved and is replaced by the resolved type in resolveAnnotationType or
     * resolveAndCheck, or by errorClass when it is not an annotation type, after which later
     * passes skip it through isErroneous.
     */
    TypeSymbol annotationType;
    /**
     * ElementValue objects in source order; for a default-value entry write asserts that it holds
     * exactly one.
     */
    ArrayList elementValuePairs;
    /**
     * Constant-pool index of the type signature, set by generateConstantPoolEntries and emitted by
     * writeAnnotation; it is 0 until that pass has run.
     */
    private short typeIndex;
    
    /**
     * True when this node carries an element's default value rather than an annotation use; such
     * nodes skip duplicate and target checks and are written as the AnnotationDefault attribute.
     */
    boolean defaultValue;
    /**
     * Lazily created set of warning numbers this SuppressWarnings annotation has already matched,
     * so repeat queries return without rescanning the element values.
     */
    private Set suppressedWarningSet;
    
    /**
     * The node's defaultValue flag is passed to each element it creates; the last constructor
     * argument is always false in these three adders.
     */
    void addExpressionElementValuePair(Identifier id, Expression expr, int pos)
    {
        elementValuePairs.add(new ExpressionElementValue(id, expr, pos, defaultValue, false));
    }
    
    void addAnnotationElementValuePair(Identifier id, Annotation annot, int pos)
    {
        elementValuePairs.add(new AnnotationElementValue(id, annot, pos, defaultValue, false));
    }
    
    void addArrayElementValuePair(Identifier id, ArrayList initializerList, int pos)
    {
	elementValuePairs.add(new ArrayElementValue(id, initializerList, pos, defaultValue, false));
    }

    /**
     * Maps a boxed warning number to the SuppressWarnings string that silences it; several
     * warnings share one name, e.g. five never-used warnings all map to "unused".
     */
    private static Map supportedWarningTable;
    /**
     * The string "all" matches every warning, whether or not its number is in the table.
     */
    private static Identifier allIdentifier;
    
    /**
     * Runs once when the class is loaded, so the table is complete before any isSuppressedWarning
     * call can read it.
     */
    static
    {
	supportedWarningTable = new Hashtable();
	Identifier id;
	
	id = Identifier.getIdentifier("deprecation");
	supportedWarningTable.put(new Integer(Message.warningIsDeprecated.getNumber()), id);
	supportedWarningTable.put(new Integer(Message.warningOverridesDeprecated.getNumber()), id);
	
	id = Identifier.getIdentifier("unchecked");
	supportedWarningTable.put(new Integer(Message.warningUncheckedConversion.getNumber()), id);
	
	id = Identifier.getIdentifier("cast");
	supportedWarningTable.put(new Integer(Message.warningUnnecessaryCast.getNumber()), id);
	
	id = Identifier.getIdentifier("empty");
	supportedWarningTable.put(new Integer(Message.warningEmptyStatement.getNumber()), id);
	supportedWarningTable.put(new Integer(Message.warningSwitchWithoutCase.getNumber()), id);
	supportedWarningTable.put(new Integer(Message.warningEmptyCatchStatement.getNumber()), id);
	
	id = Identifier.getIdentifier("fallthrough");
	supportedWarningTable.put(new Integer(Message.warningFallThrough.getNumber()), id);
	
	id = Identifier.getIdentifier("unused");
	supportedWarningTable.put(new Integer(Message.warningVarAssignmentNeverUsed.getNumber()), id);
	supportedWarningTable.put(new Integer(Message.warningParameterNeverUsed.getNumber()), id);
	supportedWarningTable.put(new Integer(Message.warningVariableNeverUsed.getNumber()), id);
	supportedWarningTable.put(new Integer(Message.warningCatchVarNeverUsed.getNumber()), id);
	supportedWarningTable.put(new Integer(Message.warningMethodNeverCalled.getNumber()), id);

	id = Identifier.getIdentifier("finally");
	supportedWarningTable.put(new Integer(Message.warningUnterminatedFinally.getNumber()), id);

	id = Identifier.getIdentifier("serial");
	supportedWarningTable.put(new Integer(Message.warningNoSerialVersionUID.getNumber()), id);

	id = Identifier.getIdentifier("keyword");
	supportedWarningTable.put(new Integer(Message.warningKeywordShouldNotBeUsed.getNumber()), id);
	
	id = Identifier.getIdentifier("static");
	supportedWarningTable.put(new Integer(Message.warningStaticAccessWithObject.getNumber()), id);
	
	id = Identifier.getIdentifier("malformed");
	supportedWarningTable.put(new Integer(Message.warningMalformedInput.getNumber()), id);
	
	allIdentifier = Identifier.getIdentifier("all");
    }
    
    /**
     * Example: a fall-through warning inside a method of a nested class is suppressed if the
     * method, the nested class or any class enclosing it carries SuppressWarnings with
     * "fallthrough" or "all".
     */
    static boolean isSuppressedWarning(Parser parser, int warningNumber)
    {
        // Sources older than JDK 1.5 cannot carry annotations, so no warning is suppressed for
        // them.
        if (parser.options.sourceJDKVersion < Options.JDK_1_5_0)
            return false;
        
	Symbol symbol;

	// The innermost context is checked first: the current method or field if there is one,
	// otherwise the current class. With neither, nothing is suppressed.
	if (parser.currentMethodSymbol != null)
	    symbol = parser.currentMethodSymbol;
	else if (parser.currentFieldSymbol != null)
	    symbol = parser.currentFieldSymbol;
	else if (parser.currentClassSymbol != null)
	    symbol = parser.currentClassSymbol;
	else
	    return false;

	// Boxed once so the same key serves both the table lookup and the per-annotation cache;
	// Integer compares by value in both.
	Integer warning = new Integer(warningNumber);

	if (isSuppressedWarning(parser, symbol, warning))
	    return true;

	// walk the enclosing class scopes (kind 2)
	for (Scope scope = symbol.scope;
	     scope != null && scope.kind == 2;
	     scope = scope.getOuterScope())  {

	    // Each enclosing class scope's class is checked in turn, and the walk stops at the first
	    // scope that is not a class scope.
	    if (isSuppressedWarning(parser, ((ClassScope) scope).classSymbol, warning))
		return true;
	}
	
	return false;	// note that the global scope is not checked
    }
    
    /**
     * Checks one symbol: a set bit 1 in symbolFlags, left by an earlier "all" match, answers at
     * once; otherwise each SuppressWarnings annotation is tried, first through its cache and then
     * through its first element value, either a single string or an array of strings.
     */
    private static boolean isSuppressedWarning(Parser parser, Symbol symbol, Integer warning)
    {
	if (symbol == null)
	    return false;
	
	// flag 1: all warnings suppressed
	if ((symbol.symbolFlags & 1) != 0)
	    return true;
	
	for (Annotation annot = symbol.getAnnotations();
	     annot != null;
	     annot = annot.next) {

	    // Compared by identity with the parser's resolved symbol, so only annotations whose type
	    // resolved to that same symbol can suppress anything.
	    if (annot.annotationType != parser.javaLangSuppressWarningsSymbol) 
		continue;
	    
	    if (annot.suppressedWarningSet != null &&
		annot.suppressedWarningSet.contains(warning))
		return true;
	    
	    // Only the first pair is read, and an annotation with no pairs suppresses nothing.
	    if (annot.elementValuePairs.size() > 0) {
		
		ElementValue elementValue = (ElementValue) annot.elementValuePairs.get(0);
		
		if (elementValue instanceof ExpressionElementValue) {
		    
		    if (isSuppressedWarning(annot, symbol, (ExpressionElementValue) elementValue, warning))
			return true;
		    
		} else if (elementValue instanceof ArrayElementValue) {
		    
		    ArrayElementValue arrayElementValue = (ArrayElementValue) elementValue;
		    
		    // Returns at the first array entry that matches; the remaining entries are not
		    // examined.
		    for (int i = 0; i < arrayElementValue.arrayElements.size(); ++i) {
			
			if (isSuppressedWarning
			    (annot, symbol, 
			     (ExpressionElementValue) arrayElementValue.arrayElements.get(i), 
			     warning))
			    return true;
			
		    }   
		}
	    }
	}

	return false;
    }

    /**
     * Only a string constant can match; any other expression returns false without touching the
     * cache.
     */
    private static boolean isSuppressedWarning(
	    Annotation annot, Symbol symbol, ExpressionElementValue elementValue, Integer warning)
    {
	Expression expr = elementValue.expr;
	
	if (!(expr instanceof StringConstantExpression))
	    return false;
	
	boolean suppress = false;
	
	if (Identifier.compare(allIdentifier.name, ((StringConstantExpression) expr).sval)) {
	    
	    // Marks the whole symbol, so any later query for any warning on it returns from the flag
	    // test without scanning annotations.
	    symbol.symbolFlags |= 1;
	    suppress = true;
	    
	} else {
	    
	    // A warning number missing from the table can only be silenced by "all".
	    Identifier id = (Identifier) supportedWarningTable.get(warning);
	    
	    if (id != null)
		suppress = Identifier.compare(id.name, ((StringConstantExpression) expr).sval);
	}

	if (suppress) {

	    // Records the hit. Example: once "unchecked" has matched the unchecked-conversion warning,
	    // the next query for that number returns at the contains check in the caller.
	    if (annot.suppressedWarningSet == null) 
		annot.suppressedWarningSet = new HashSet();	
	    
	    annot.suppressedWarningSet.add(warning);

	    return true;
	} 

	return false;
    }
    
    /**
     * Starts with an empty pair list, which the add methods then fill.
     */
    Annotation(TypeSymbol annotationType, int pos, boolean defaultValue)
    {
	this.annotationType = annotationType; 
	this.pos = pos;
	this.defaultValue = defaultValue;
	this.elementValuePairs = new ArrayList();
    }
    
    /**
     * Maps an element-type constant name to its target value; any name not listed, PACKAGE
     * included, yields TARGET_PACKAGE, and the caller ORs the results together.
     */
    private byte stringToTarget(String s)
    {
	if (s.equals("TYPE"))
	    return RawClassSymbol.AnnotationClassData.TARGET_TYPE;
	
	if (s.equals("FIELD"))
	    return RawClassSymbol.AnnotationClassData.TARGET_FIELD;

	if (s.equals("METHOD"))
	    return RawClassSymbol.AnnotationClassData.TARGET_METHOD;
	
	if (s.equals("PARAMETER"))
	    return RawClassSymbol.AnnotationClassData.TARGET_PARAMETER;
	
	if (s.equals("CONSTRUCTOR"))
	    return RawClassSymbol.AnnotationClassData.TARGET_CONSTRUCTOR;
	
	if (s.equals("LOCAL_VARIABLE"))
	    return RawClassSymbol.AnnotationClassData.TARGET_LOCAL_VARIABLE;
	
	if (s.equals("ANNOTATION_TYPE"))
	    return RawClassSymbol.AnnotationClassData.TARGET_ANNOTATION_TYPE;
	
	return RawClassSymbol.AnnotationClassData.TARGET_PACKAGE;
    }
    
    /**
     * Walks the chain from this node; types that are not special get only an access check, while
     * each special type changes the annotated symbol.
     */
    void resolveAnnotationType(Parser parser, Symbol symbol)
    {
	for (Annotation annot = this; annot != null; annot = annot.next) {

	    annot.annotationType = annot.annotationType.resolveType(parser, annot.pos, false, true, false);
	    
	    if (!annot.annotationType.isAnnotation()) {

		parser.error(Message.errorAnnotationExpected, annot.pos, annot.annotationType.isErroneous());
		
		// Replacing the type with errorClass makes later passes skip this node through
		// isErroneous.
		annot.annotationType = ParameterizedClassSymbol.errorClass;
		
	    } else {

		// getClassSymbol yields the RawClassSymbol that the flag tests and casts below rely on.
		annot.annotationType = ((ClassSymbol) annot.annotationType).getClassSymbol();
		RawClassSymbol annotType = (RawClassSymbol) annot.annotationType;
		
		// flag 0x2000 (CSF_SPECIAL_ANNOTATION): one of the annotations handled below
		if ((annotType.flags & RawClassSymbol.CSF_SPECIAL_ANNOTATION) == 0) {

		    if (!annotType.isAccessible(parser.currentClassSymbol)) {
			// The message says "private" when access bit 2 is set and "protected" otherwise;
			// CSF_ERRORFLAGGED is then set on the type.
			parser.error(Message.errorAccessError, annot.pos, false,
				annotType.errorName(), (annotType.access & 2) != 0 ? "private" : "protected", "");
			annotType.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
		    }
		    
		} else if (annotType == parser.javaLangDeprecatedSymbol) {
		    
		    // The symbol is marked deprecated whatever kind of symbol it is.
		    symbol.deprecate();
		    
		} else if (annotType == parser.javaLangOverrideSymbol) {
		    
		    // Only records that an override check is needed; on any symbol other than a method the
		    // annotation has no effect here.
		    if (symbol instanceof MethodSymbol) 
			((MethodSymbol) symbol).flags |= MethodSymbol.MSF_CHECK_OVERRIDE;
		    
		} else if (annotType == parser.javaLangAnnotationTargetSymbol) {
		    
		    if (symbol instanceof RawClassSymbol) {
			
			RawClassSymbol annotSymbol = (RawClassSymbol) symbol;
			
			if (annotSymbol.isAnnotation()) {

			    RawClassSymbol.AnnotationClassData acd = (RawClassSymbol.AnnotationClassData) annotSymbol.cd;

			    // Reset first and rebuilt from every value, so an empty array leaves TARGET_NONE.
			    // Example: values FIELD and METHOD give TARGET_FIELD | TARGET_METHOD.
			    acd.target = RawClassSymbol.AnnotationClassData.TARGET_NONE;
			    
			    int n = annot.elementValuePairs.size();

			    for (int j = 0; j < n; ++j) {
				
				// Any exception from a value of an unexpected shape, such as one that is not a
				// field reference, is caught, so the target keeps the bits gathered from the other
				// values.
				try {
				
				    Object elementValue = annot.elementValuePairs.get(j);
				
				    if (elementValue instanceof ExpressionElementValue) {

					String s = ((FieldExpression) ((ExpressionElementValue) elementValue).expr).field.identifier.toString();
					acd.target |= stringToTarget(s);
					
				    } else {

					ArrayList arrayElements = ((ArrayElementValue) elementValue).arrayElements;
					int n1  = arrayElements.size();
					
					for (int k = 0; k < n1; ++k) {

					    String s = ((FieldExpression) ((ExpressionElementValue) arrayElements.get(k)).expr).field.identifier.toString();
					    acd.target |= stringToTarget(s);
					}
				    }
				} catch (Exception e) {
				    // ignore errors
				}
			    }
			}
		    }
		    
		} else if (annotType == parser.javaLangAnnotationRetentionSymbol) {
		    
		    if (symbol instanceof RawClassSymbol) {
			
			RawClassSymbol annotSymbol = (RawClassSymbol) symbol;
			
			if (annotSymbol.isAnnotation()) {

			    RawClassSymbol.AnnotationClassData acd = (RawClassSymbol.AnnotationClassData) annotSymbol.cd;

			    try {
				
				// Only the first pair is read; SOURCE and CLASS are matched by name and any other
				// name gives RUNTIME. With no pairs, get(0) throws, the exception is caught and
				// retention keeps its earlier value.
				Object elementValue = annot.elementValuePairs.get(0);
				String s = ((FieldExpression) ((ExpressionElementValue) elementValue).expr).field.identifier.toString();
				
				if (s.equals("SOURCE"))
				    acd.retention = RawClassSymbol.AnnotationClassData.RETENTION_SOURCE;
				else if (s.equals("CLASS"))
				    acd.retention = RawClassSymbol.AnnotationClassData.RETENTION_CLASS;
				else
				    acd.retention = RawClassSymbol.AnnotationClassData.RETENTION_RUNTIME;
				
			    } catch (Exception e) {
				// ignore errors
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * Three passes: resolve types and flag duplicates with CSF_ANNOTATION_USED on the shared type
     * symbol, clear those flags, then check element values, missing elements, deprecation and
     * targets.
     */
    void resolveAndCheck(Parser parser, Symbol symbol)
    {
	for (Annotation annot = this; annot != null; annot = annot.next) {

	    annot.annotationType = 
		annot.annotationType.resolveType(parser, annot.pos, false, true, false);
	    
	    if (annot.annotationType.isErroneous())
		continue;

	    RawClassSymbol annotType = null;

	    // Default-value nodes are left out of duplicate detection, so annotType stays null for
	    // them.
	    if (!annot.defaultValue) {
		
		annotType = ((ClassSymbol) annot.annotationType).getClassSymbol();
		
		// flag 0x1000 marks an annotation type already seen in this list
		if ((annotType.flags & RawClassSymbol.CSF_ANNOTATION_USED) != 0) {

		    // The second and later uses of a type in the chain are reported. Example: two uses of
		    // the same type give one error, at the second one's position.
		    parser.error(Message.errorDuplicateAnnotation, annot.pos, annotType.isErroneous(),
				 annotType.errorName());

		    annotType.flags |= RawClassSymbol.CSF_ERRORFLAGGED;

		} else {

		    annotType.flags |= RawClassSymbol.CSF_ANNOTATION_USED;
		}
	    }

	}
	
	// The flag lives on the type symbol shared by every chain, so it must be cleared before
	// another chain is checked. This loop skips exactly the nodes the first loop skipped, so every
	// bit set there is cleared here.
	for (Annotation annot = this; annot != null; annot = annot.next) {

	    if (annot.annotationType.isErroneous() || annot.defaultValue)
		continue;

	    ClassSymbol classSymbol = (ClassSymbol) annot.annotationType;
	    RawClassSymbol annotType = classSymbol.getClassSymbol();

	    annotType.flags &= ~RawClassSymbol.CSF_ANNOTATION_USED;
	}

	for (Annotation annot = this; annot != null; annot = annot.next) {

	    if (annot.annotationType.isErroneous())
		continue;

	    RawClassSymbol annotType = null;

	    if (!annot.defaultValue)
		annotType = ((ClassSymbol) annot.annotationType).getClassSymbol();

	    int n = annot.elementValuePairs.size();

	    for (int j = 0; j < n; ++j) {

		// resolveAndCheck may return a different ElementValue, so the list slot is replaced with
		// whatever it returns.
		ElementValue elementValue = ((ElementValue) annot.elementValuePairs.get(j)).resolveAndCheck(parser, annot);
		annot.elementValuePairs.set(j, elementValue);

		// Setting MSF_USED on an element method records that this annotation supplied a value for it.
		// The loop below reads that bit and then clears it.
		if (annotType != null) {
		    // Looks up the element method named by the pair; when none is found nothing is marked.
		    MethodSymbol element = (MethodSymbol) annotType.classScope.lookupSpecificSymbolInScope(elementValue.elementName, 8, true);
		    if (element != null)
			element.flags |= MethodSymbol.MSF_USED;
		}
	    }
	    
	    // Default-value nodes have a null annotType here and skip the deprecation and
	    // missing-value checks.
	    if (annotType != null && annotType.isAnnotation()) {

		// check for deprecation
		if (annotType.isDeprecated() && !annotType.isErroneous())
		    parser.warning(annotType, Message.warningIsDeprecated, annot.pos, annotType.errorName());

		// Example: for an annotation type with elements x() and y() default 1, a use giving only x
		// marks x as used and y has MSF_DEFAULTVALUE, so no error; a use giving neither reports x
		// as missing.
		for (MethodSymbol method = annotType.cd.methodList; method != null; method = method.nextInClass) {
		    
		    // An element is reported as missing only if none of these bits is set. Clearing
		    // MSF_USED afterwards stops one annotation's supplied values from carrying over to the
		    // next annotation of the same type.
		    if ((method.flags & (MethodSymbol.MSF_DEFAULTVALUE | MethodSymbol.MSF_GENERATED | MethodSymbol.MSF_USED | MethodSymbol.MSF_SYNTHETIC)) == 0)
			parser.error(Message.errorMissingValue, annot.pos, false, method.identifier.toString());
		    
		    method.flags &= ~MethodSymbol.MSF_USED;
		}
	    }
	    
	    if (!annot.defaultValue && symbol != null) {
		
		annotType = ((ClassSymbol) annot.annotationType).getClassSymbol();
		
		// The symbol's allowed-target bits are intersected with the type's target bits, and
		// package-info symbols are exempt. Example: a type targeting only METHOD, placed on a
		// field, gives an illegal-target error.
		if ((symbol.getAnnotationTarget() & annotType.cd.getAnnotationTarget()) == 0 &&
		    symbol.identifier != Identifier.packageInfoIdentifier)
		    parser.error(Message.errorAnnotationIllegalTarget, annot.pos, annotType.isErroneous(),
				 annotType.errorName(), symbol.kindName());
	    }
	}
    }

    /**
     * Adds each attribute name to the pool once per class writer, with 0 meaning not yet added,
     * plus the type signature per annotation, then lets each element value add its own entries.
     * Only nodes that write will emit get entries.
     */
    void generateConstantPoolEntries(ClassFileWriter classWriter, ConstantPool constantPool)
    {
	for (Annotation annot = this; annot != null; annot = annot.next) {

	    if (annot.annotationType.isErroneous())
		continue;

	    RawClassSymbol annotType = ((ClassSymbol) annot.annotationType).getClassSymbol();

	    assert (annotType != null && annotType.cd instanceof RawClassSymbol.AnnotationClassData);

	    byte annotRetention = annotType.cd.getAnnotationRetention();

	    // SOURCE-retention uses get no pool entries, matching write, which skips them.
	    if (annot.defaultValue || annotRetention > RawClassSymbol.AnnotationClassData.RETENTION_SOURCE) {

		if (annot.defaultValue) {
		    
		    if (classWriter.annotationDefaultAttrIndex == 0)
			classWriter.annotationDefaultAttrIndex =
			    constantPool.enterConstantPoolUtf8(Identifier.annotationDefaultAttribute.name);
		    
		} else {
		    
		    if (annotRetention == RawClassSymbol.AnnotationClassData.RETENTION_CLASS) {

			if (classWriter.runtimeInvisibleAnnotationAttrIndex == 0)
			    classWriter.runtimeInvisibleAnnotationAttrIndex =
				constantPool.enterConstantPoolUtf8
				(Identifier.runtimeInvisibleAnnotationAttribute.name);

		    } else {

			if (classWriter.runtimeVisibleAnnotationAttrIndex == 0)
			    classWriter.runtimeVisibleAnnotationAttrIndex =
				constantPool.enterConstantPoolUtf8
				(Identifier.runtimeVisibleAnnotationAttribute.name);
		    }
		    
		    // Default-value nodes get no typeIndex, since AnnotationDefault holds only the element
		    // value.
		    annot.typeIndex = constantPool.enterConstantPoolUtf8(annot.annotationType.getSignature());
		}
		
		for (int j = 0, n2 = annot.elementValuePairs.size(); j < n2; ++j) 
		    ((ElementValue) annot.elementValuePairs.get(j)).generateConstantPoolEntries(classWriter, constantPool);
	    }
	}
    }
    
    /**
     * Same pass for parameter annotations: walks the first actualArgCount local-variable slots,
     * skipping null slots, and never treats a parameter annotation as a default value.
     */
    static void generateConstantPoolEntries(MethodSymbol method, ClassFileWriter classWriter, ConstantPool constantPool)
    {
	int n = method.actualArgCount;
	
	for (int i = 0; i < n; ++i) {
	    
	    MethodVariableSymbol symbol = (MethodVariableSymbol) method.cmd.localVariables.get(i);
	    
	    if (symbol == null)
		continue;
	    
	    for (Annotation annot = symbol.annotation; annot != null; annot = annot.next) {
		
		if (annot.annotationType.isErroneous())
		    continue;
		
		byte annotRetention = ((ClassSymbol) annot.annotationType).getClassSymbol().cd.getAnnotationRetention();
		
		if (annotRetention > RawClassSymbol.AnnotationClassData.RETENTION_SOURCE) {

		    if (annotRetention == RawClassSymbol.AnnotationClassData.RETENTION_CLASS) {

			if (classWriter.runtimeInvisibleParameterAnnotationAttrIndex == 0)
			    classWriter.runtimeInvisibleParameterAnnotationAttrIndex =
				constantPool.enterConstantPoolUtf8
				(Identifier.runtimeInvisibleParameterAnnotationAttribute.name);

		    } else {

			if (classWriter.runtimeVisibleParameterAnnotationAttrIndex == 0)
			    classWriter.runtimeVisibleParameterAnnotationAttrIndex =
				constantPool.enterConstantPoolUtf8
				(Identifier.runtimeVisibleParameterAnnotationAttribute.name);
		    }

		    annot.typeIndex = constantPool.enterConstantPoolUtf8(annot.annotationType.getSignature());

		    for (int j = 0, n2 = annot.elementValuePairs.size(); j < n2; ++j) 
			((ElementValue) annot.elementValuePairs.get(j)).generateConstantPoolEntries(classWriter, constantPool);
		}
	    }
	}
    }
    
    /**
     * Counts attributes, not annotations, so the result is 0 to 3. Example: two RUNTIME uses and
     * one CLASS use give 2.
     */
    int getAttibuteCount()
    {
	boolean isDefault = false;
	boolean isRuntimeVisible = false;
	boolean isRuntimeInvisible = false;
	
	for (Annotation annot = this; annot != null; annot = annot.next) {

	    if (annot.annotationType.isErroneous())
		continue;

	    byte annotRetention = ((ClassSymbol) annot.annotationType).getClassSymbol().cd.getAnnotationRetention();
	    
	    if (annot.defaultValue || annotRetention > RawClassSymbol.AnnotationClassData.RETENTION_SOURCE) {
		
		if (annot.defaultValue)
		    isDefault = true;
		else if (annotRetention == RawClassSymbol.AnnotationClassData.RETENTION_CLASS)
		    isRuntimeInvisible = true;
		else
		    isRuntimeVisible = true;
	    }
	}
	
	int nattr = 0;
	
	if (isDefault)
	    nattr++;
	
	if (isRuntimeInvisible)
	    ++nattr;
	
	if (isRuntimeVisible)
	    ++nattr;
	
	return nattr;
    }

    /**
     * Parameter version of the count, from 0 to 2; it uses the same slot walk as the parameter
     * write.
     */
    static int getAttibuteCount(MethodSymbol method)
    {
	boolean isRuntimeVisible = false;
	boolean isRuntimeInvisible = false;

	int n = method.actualArgCount;
	
	for (int i = 0; i < n; ++i) {
	    
	    MethodVariableSymbol symbol = (MethodVariableSymbol) method.cmd.localVariables.get(i);
	    
	    if (symbol == null)
		continue;
	    
	    for (Annotation annot = symbol.annotation; annot != null; annot = annot.next) {
		
		if (annot.annotationType.isErroneous())
		    continue;
		
		byte annotRetention = ((ClassSymbol) annot.annotationType).getClassSymbol().cd.getAnnotationRetention();

		if (annotRetention > RawClassSymbol.AnnotationClassData.RETENTION_SOURCE) {

		    if (annotRetention == RawClassSymbol.AnnotationClassData.RETENTION_CLASS)
			isRuntimeInvisible = true;
		    else
			isRuntimeVisible = true;
		}
	    }
	}
	
	int nattr = 0;
	
	if (isRuntimeInvisible)
	    ++nattr;
	
	if (isRuntimeVisible)
	    ++nattr;
	
	return nattr;
    }
    
    /**
     * Size of one annotation structure. Example: an annotation with no pairs is 4 bytes, and each
     * pair adds its own length.
     */
    int getAttributeLength()
    {
	int attrLength = 4;// 2 for typeIndex, 2 for length of elementValuePairs

	for (int j = elementValuePairs.size(); --j >= 0; )
	    attrLength += ((ElementValue) elementValuePairs.get(j)).getAttributeLength();
	
	return attrLength;
    }

    /**
     * Emits type_index, then num_element_value_pairs, both big-endian 16-bit values, then each
     * pair; typeIndex must already be set by generateConstantPoolEntries.
     */
    void writeAnnotation(ClassFileWriter classWriter) throws IOException
    {
	int nvpairs = elementValuePairs.size();
	
	int index = classWriter.ensureWriteBufferCapacity(4);
	byte[] buf = classWriter.writeBuffer;
	
	buf[index+3] = (byte) nvpairs;
	buf[index+2] = (byte) (nvpairs >> 8);
	buf[index+1] = (byte) typeIndex;
	buf[index]   = (byte) (typeIndex >> 8);

	classWriter.writeBufferIndex = index + 4;

	for (int j = 0; j < nvpairs; ++j)
	    ((ElementValue) elementValuePairs.get(j)).write(classWriter);
    }
    
    /**
     * The first loop sums lengths and counts per retention and picks out the default value; the
     * attributes then follow in the order invisible, visible, AnnotationDefault, each only when
     * present, so their number equals getAttibuteCount.
     */
    void write(ClassFileWriter classWriter) throws IOException
    {
	int numAnnotRuntimeVisible = 0, numAnnotRuntimeInvisible = 0;
	
	ElementValue defaultValue = null;
	
	// 2 for num_annotations
	int attrLenRuntimeVisible = 2; 
	int attrLenRuntimeInvisible = 2;
	
	for (Annotation annot = this; annot != null; annot = annot.next) {
	    
	    if (annot.annotationType.isErroneous())
		continue;
	    
	    byte annotRetention = ((ClassSymbol) annot.annotationType).getClassSymbol().cd.getAnnotationRetention();
	    
	    if (annot.defaultValue) {
		
		// elementValuePairs has only one value
		assert (annot.elementValuePairs.size() == 1);
		
		assert (defaultValue == null);
		defaultValue = (ElementValue) annot.elementValuePairs.get(0);
	    
	    } else {

		switch (annotRetention) {
		case RawClassSymbol.AnnotationClassData.RETENTION_SOURCE:
		    // SOURCE-retention uses are neither counted nor written.
		    continue;
		case RawClassSymbol.AnnotationClassData.RETENTION_CLASS:
		    attrLenRuntimeInvisible += annot.getAttributeLength();
		    ++numAnnotRuntimeInvisible;
		    break;
		case RawClassSymbol.AnnotationClassData.RETENTION_RUNTIME:	
		    attrLenRuntimeVisible += annot.getAttributeLength();
		    ++numAnnotRuntimeVisible;
		    break;
		default:
		    assert (false); // invalid retention
		}
	    }
	}
	
	if (numAnnotRuntimeInvisible > 0) {
	    
	    int index;
	    short runtimeInvisibleAnnotationAttrIndex = classWriter.runtimeInvisibleAnnotationAttrIndex;
	    
	    // Eight-byte header in big-endian order: name index (2 bytes), length (4), num_annotations
	    // (2). Example: one CLASS annotation without pairs gives length 2 + 4 = 6 and a count of
	    // 1.
	    index = classWriter.ensureWriteBufferCapacity(8);
	    byte[] buf = classWriter.writeBuffer;
	    
	    buf[index+7] = (byte) numAnnotRuntimeInvisible;
	    buf[index+6] = (byte) (numAnnotRuntimeInvisible >> 8);
	    
	    buf[index+5] = (byte) attrLenRuntimeInvisible;
	    buf[index+4] = (byte) (attrLenRuntimeInvisible >> 8);
	    buf[index+3] = (byte) (attrLenRuntimeInvisible >> 16);
	    buf[index+2] = (byte) (attrLenRuntimeInvisible >> 24);
	    
	    buf[index+1] = (byte) runtimeInvisibleAnnotationAttrIndex;
	    buf[index]   = (byte) (runtimeInvisibleAnnotationAttrIndex >> 8);
	    
	    classWriter.writeBufferIndex = index + 8;

	    // Writes the same nodes the first loop counted, in chain order, so the bytes written match
	    // attrLenRuntimeInvisible.
	    for (Annotation annot = this; annot != null; annot = annot.next) {

		if (annot.annotationType.isErroneous() || annot.defaultValue)
		    continue;
		
		if (((ClassSymbol) annot.annotationType).getClassSymbol().
		    cd.getAnnotationRetention() == RawClassSymbol.AnnotationClassData.RETENTION_CLASS) {

		    annot.writeAnnotation(classWriter);
		}
	    }
	}
	
	if (numAnnotRuntimeVisible > 0) {
	    
	    int index;
	    short runtimeVisibleAnnotationAttrIndex = classWriter.runtimeVisibleAnnotationAttrIndex;
	    
	    index = classWriter.ensureWriteBufferCapacity(8);
	    byte[] buf = classWriter.writeBuffer;
	    
	    buf[index+7] = (byte) numAnnotRuntimeVisible;
	    buf[index+6] = (byte) (numAnnotRuntimeVisible >> 8);
	    
	    buf[index+5] = (byte) attrLenRuntimeVisible;
	    buf[index+4] = (byte) (attrLenRuntimeVisible >> 8);
	    buf[index+3] = (byte) (attrLenRuntimeVisible >> 16);
	    buf[index+2] = (byte) (attrLenRuntimeVisible >> 24);
	    
	    buf[index+1] = (byte) runtimeVisibleAnnotationAttrIndex;
	    buf[index]   = (byte) (runtimeVisibleAnnotationAttrIndex >> 8);
	    
	    classWriter.writeBufferIndex = index + 8;

	    for (Annotation annot = this; annot != null; annot = annot.next) {

		if (annot.annotationType.isErroneous() || annot.defaultValue)
		    continue;
		
		if (((ClassSymbol) annot.annotationType).getClassSymbol().
		    cd.getAnnotationRetention() == RawClassSymbol.AnnotationClassData.RETENTION_RUNTIME) {

		    annot.writeAnnotation(classWriter);
		}
	    }
	}
	
	if (defaultValue != null) {

	    // The AnnotationDefault body is only the element value, so the attribute length is that
	    // value's length.
	    int attrLength = defaultValue.getAttributeLength();
	    short attrNameIndex = classWriter.annotationDefaultAttrIndex;
	    
	    int index = classWriter.ensureWriteBufferCapacity(6);
	    byte[] buf = classWriter.writeBuffer;
	    
	    buf[index+5] = (byte) attrLength;
	    buf[index+4] = (byte) (attrLength >> 8);
	    buf[index+3] = (byte) (attrLength >> 16);
	    buf[index+2] = (byte) (attrLength >> 24);
	    
	    buf[index+1] = (byte) attrNameIndex;
	    buf[index]   = (byte) (attrNameIndex >> 8);

	    classWriter.writeBufferIndex = index + 6;

	    defaultValue.write(classWriter);
	}
    }
    
    /**
     * argNo counts non-null parameter slots, and each attribute length is 1 + 2 * argNo plus the
     * annotation lengths. Example: two parameters, one carrying a 4-byte CLASS annotation, give 4
     * + 1 + 4 = 9.
     */
    static void write(MethodSymbol method, ClassFileWriter classWriter) throws IOException
    {
	int attrLenRuntimeInvisible = 0; 
	int attrLenRuntimeVisible = 0; 
	
	int argNo = 0;
	
	int n = method.actualArgCount;
	
	for (int i = 0; i < n; ++i) {
	    
	    MethodVariableSymbol symbol = (MethodVariableSymbol) method.cmd.localVariables.get(i);
	    
	    if (symbol == null)
		continue;
	    
	    ++argNo;
	    
	    for (Annotation annot = symbol.annotation; annot != null; annot = annot.next) {

		if (annot.annotationType.isErroneous())
		    continue;
		
		byte annotRetention = ((ClassSymbol) annot.annotationType).getClassSymbol().cd.getAnnotationRetention();
		
		switch (annotRetention) {
		case RawClassSymbol.AnnotationClassData.RETENTION_SOURCE:
		    continue;
		case RawClassSymbol.AnnotationClassData.RETENTION_CLASS:
		    attrLenRuntimeInvisible += annot.getAttributeLength();
		    break;
		case RawClassSymbol.AnnotationClassData.RETENTION_RUNTIME:	
		    attrLenRuntimeVisible += annot.getAttributeLength();
		    break;
		default:
		    assert (false); // invalid retention
		}
	    }
	    
	}
	
	if (attrLenRuntimeInvisible > 0) {
	    
	    int index;
	    short runtimeInvisibleParameterAnnotationAttrIndex = classWriter.runtimeInvisibleParameterAnnotationAttrIndex;
	    
	    int attrLength = attrLenRuntimeInvisible + 
		1 + // one byte for num_parameters 
		2 * argNo; // 2 bytes for num_annotations per parameter
	    
	    index = classWriter.ensureWriteBufferCapacity(7);
	    byte[] buf = classWriter.writeBuffer;
	    
	    // num_parameters is a single byte taken from argCount, while the per-parameter tables that
	    // follow cover each non-null slot among the first actualArgCount.
	    buf[index+6] = (byte) method.argCount;
	    
	    buf[index+5] = (byte) attrLength;
	    buf[index+4] = (byte) (attrLength >> 8);
	    buf[index+3] = (byte) (attrLength >> 16);
	    buf[index+2] = (byte) (attrLength >> 24);
	    
	    buf[index+1] = (byte) runtimeInvisibleParameterAnnotationAttrIndex;
	    buf[index]   = (byte) (runtimeInvisibleParameterAnnotationAttrIndex >> 8);
	    
	    classWriter.writeBufferIndex = index + 7;

	    for (int i = 0; i < n; ++i) {
		
		MethodVariableSymbol symbol = (MethodVariableSymbol) method.cmd.localVariables.get(i);
		
		if (symbol == null)
		    continue;
		
		// count annots of class retention for the current parameter
		int cnt = 0;
		for (Annotation annot = symbol.annotation; annot != null; annot = annot.next) {

		    if (annot.annotationType.isErroneous() || annot.defaultValue)
			continue;
		    if (((ClassSymbol) annot.annotationType).getClassSymbol().
			cd.getAnnotationRetention() == RawClassSymbol.AnnotationClassData.RETENTION_CLASS) {
			++cnt;
		    }
		}

		// write num_annotations
		index = classWriter.ensureWriteBufferCapacity(2);
		buf = classWriter.writeBuffer;
	    
		buf[index+1] = (byte) cnt;
		buf[index]   = (byte) (cnt >> 8);
	    
		classWriter.writeBufferIndex = index + 2;

		// A parameter without annotations of this retention still gets its zero num_annotations
		// entry written just above.
		if (cnt > 0) {
		    // write annotations as in JVM spec
		    for (Annotation annot = symbol.annotation; annot != null; annot = annot.next) {

			if (annot.annotationType.isErroneous() || annot.defaultValue)
			    continue;
			
			if (((ClassSymbol) annot.annotationType).getClassSymbol().
			    cd.getAnnotationRetention() == RawClassSymbol.AnnotationClassData.RETENTION_CLASS) {

			    annot.writeAnnotation(classWriter);
			}
		    }
		}
	    }
	}
	
	if (attrLenRuntimeVisible > 0) {
	    
	    int index;
	    short runtimeVisibleParameterAnnotationAttrIndex = classWriter.runtimeVisibleParameterAnnotationAttrIndex;
	    
	    int attrLength = attrLenRuntimeVisible + 
		1 + // one byte for num_parameters 
		2 * argNo; // 2 bytes for num_annotations per parameter
	    
	    index = classWriter.ensureWriteBufferCapacity(7);
	    byte[] buf = classWriter.writeBuffer;
	    
	    buf[index+6] = (byte) method.argCount;
	    
	    buf[index+5] = (byte) attrLength;
	    buf[index+4] = (byte) (attrLength >> 8);
	    buf[index+3] = (byte) (attrLength >> 16);
	    buf[index+2] = (byte) (attrLength >> 24);
	    
	    buf[index+1] = (byte) runtimeVisibleParameterAnnotationAttrIndex;
	    buf[index]   = (byte) (runtimeVisibleParameterAnnotationAttrIndex >> 8);
	    
	    classWriter.writeBufferIndex = index + 7;

	    for (int i = 0; i < n; ++i) {
		
		MethodVariableSymbol symbol = (MethodVariableSymbol) method.cmd.localVariables.get(i);
		
		if (symbol == null)
		    continue;
		
		// count annots of runtime retention for the current parameter
		int cnt = 0;
		for (Annotation annot = symbol.annotation; annot != null; annot = annot.next) {

		    if (annot.annotationType.isErroneous() || annot.defaultValue)
			continue;
		    
		    if (((ClassSymbol) annot.annotationType).getClassSymbol().
			cd.getAnnotationRetention() == RawClassSymbol.AnnotationClassData.RETENTION_RUNTIME) {
			++cnt;
		    }
		}

		// write num_annotations
		index = classWriter.ensureWriteBufferCapacity(2);
		buf = classWriter.writeBuffer;
	    
		buf[index+1] = (byte) cnt;
		buf[index]   = (byte) (cnt >> 8);
	    
		classWriter.writeBufferIndex = index + 2;

		if (cnt > 0) {
		    // write annotations as in JVM spec
		    for (Annotation annot = symbol.annotation; annot != null; annot = annot.next) {

			if (annot.annotationType.isErroneous() || annot.defaultValue)
			    continue;
			
			if (((ClassSymbol) annot.annotationType).getClassSymbol().
			    cd.getAnnotationRetention() == RawClassSymbol.AnnotationClassData.RETENTION_RUNTIME) {

			    annot.writeAnnotation(classWriter);
			}
		    }
		}
	    }
	}
    }

    /**
     * Loads a class by name, wrapping a ClassNotFoundException as the cause of a
     * NoClassDefFoundError.
     */
    static Class class$(String tname)
    {
        try {
            return Class.forName(tname);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class annotationClass;

}
