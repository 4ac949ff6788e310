package oracle.ojc.compiler;

/**
 * Expression representing a ".class" expression.
 */
final class ClassExpression extends Expression {

	/**
	 * Class type for ".class" expression.
	 */
	TypeSymbol classType;

	/**
	 * Constructor for ClassExpression.
	 * 
	 * @param	pos			source file position
	 * @param	classType	class for ".class"
	 * @param	parser		parser holding the compiler options and the current class
	 */
	ClassExpression(int pos, TypeSymbol classType, Parser parser) {
		super(EK_CLASS, pos);

		this.classType = classType;

		// Class literals need extra support code in the current class when targeting pre-1.5 releases
		if (parser.options.targetJDKVersion < Options.JDK_1_5_0) {
			parser.currentClassSymbol.flags |= RawClassSymbol.CSF_CLASSLOADERMETHOD;
		}
	}
	
	/**
	 * This function does type resolution and checking for this class expression.
	 *
	 * @return	this class expression or error expression in case an error occurs
	 */
	Expression resolveAndCheck(Parser parser) {
		// Resolution can yield an erroneous type; the shared error expression is returned and none
		// of the checks below run.
		classType = classType.resolveType(parser, pos, true, true, false);
		
		if (classType.isErroneous()) return ErrorExpression.errorExpression;

		// Check the deprecateness of the type
		classType.checkDeprecated(parser, pos);
		
		TypeSymbol t;

		// For an array literal, the base type is what gets checked for type parameters and
		// recorded as a dependency.
		if (classType.isArrayType()) t = ((ArraySymbol) classType).baseType;
		else t = classType;
		
		if (t.isTypeParameter()) {
			parser.error(Message.errorIllegalTypeParameterOperator, pos, false, toString());
		}
		
		if (t.isClass()) {
			DepInfo.addReference(parser.currentClassSymbol, ((ClassSymbol) t).getClassSymbol());
		}

		// Set type to java.lang.Class
		TypeVariableList typeVariableList = null;
		// Class gets a type argument only at source level 1.5 or higher (the wrapper of a
		// primitive: int.class is a Class<Integer>); otherwise the result is the raw java.lang.Class.
		if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0) {
			typeVariableList = new TypeVariableList(new TypeVariableSymbol(0, TypeVariableSymbol.TVK_VARIABLE, (ReferenceTypeSymbol)
				(classType.isPrimitiveType() ? BoxingExpression.getBoxedType(parser, classType) : classType)));
		}
		setType(ParameterizedClassSymbol.getParameterizedClassSymbol(parser.javaLangClassSymbol, typeVariableList, null));
		
		return this;
	}

	/**
	 * This function generates byte-code.
	 */
	void generateByteCode(ByteCodeGenerator byteCodeGenerator) {
		// A primitive literal reads the static TYPE field of the class named for its type kind, as
		// int.class reads Integer.TYPE.
		if (classType.isPrimitiveType()) {
			// Stack height:  0  1
			// Instruction:
			// getstatic <wrapper class>/TYPE Ljava/lang/Class;
			byteCodeGenerator.generate_8_16(ByteCodeConstants.getstatic, byteCodeGenerator.constantPool.enterConstantPoolFieldRef(TypeSymbol.classInternalName[classType.typeKind], Identifier.typeIdentifier.name, Identifier.javaLangClassSignature.name));
		} else {
			if (byteCodeGenerator.parser.options.targetJDKVersion < Options.JDK_1_5_0) {
				// .class resolution on class and arrays for target JDK release < 1.5
				
				String classFullName, fieldName;
	
				// Array, primitive or simple class
				if (classType.isArrayType()) {
					StringBuffer classSignature = new StringBuffer("[");	// class signature is needed for class$
					StringBuffer classfieldName = new StringBuffer("array$");	// field name is needed for array$
	
					// Create array signature
					for (int i = ((ArraySymbol) classType).dimension; --i > 0; ) {
						classSignature.append('[');
						classfieldName.append('$');
					}
					// Base type of the array
					TypeSymbol baseType = ((ArraySymbol) classType).baseType;
	
					// Append signature
					if (baseType.isPrimitiveType()) {
						char primitiveCh = TypeSymbol.typeKindToSignature[baseType.typeKind][0];
						classSignature.append(primitiveCh);
						classfieldName.append(primitiveCh);
					} else {
						String classInternalName = new String(baseType.getInternalName());
						classSignature.append('L');
						// The signature keeps dotted names with a trailing ';', while the field
						// name swaps separators for '$' and has no ';', since '.' and '/' cannot
						// appear in a field name.
						classSignature.append(classInternalName.replace('/', '.'));
						classSignature.append(';');
						classfieldName.append('L');
						classfieldName.append(classInternalName.replace('/', '$'));
					}
					classFullName = classSignature.toString();
					fieldName = classfieldName.toString();
				} else {
					// Class
					classFullName = new String(classType.getInternalName()).replace('/', '.');
					// java/lang/String gives "java.lang.String" and the field
					// "class$java$lang$String".
					fieldName = new StringBuffer().append("class$").append(classFullName.replace('.', '$')).toString();
				}
	
				// Make private field referring to the class
				MethodSymbol classLoaderMethod = byteCodeGenerator.parser.currentClassSymbol.cd.ccd.classLoaderMethod;
				FieldSymbol classField = classLoaderMethod.definingClass.getClassFieldSymbol(byteCodeGenerator.parser, fieldName);
				short constantPoolIndex = byteCodeGenerator.constantPool.enterConstantPoolFieldRef(classLoaderMethod.definingClass.getInternalName(), classField.identifier.name, classField.getSignature());
				
				// Stack height:    1  2  3  4   5   
				// GET_STATIC
				// DUP
				// IFNONNULL
				// POP
				// LDC
				// INVOKE_STATIC s.getClassLoader
				// PUT_STATIC
				
				// Generate put getstatic $class$OBJECT
				byteCodeGenerator.generate_8_16_8(ByteCodeConstants.getstatic, constantPoolIndex, ByteCodeConstants.dup);
				// After getstatic and dup two values are on the stack. ifnonnull pops one; the
				// null path pops the other, so both counts are taken back here.
				byteCodeGenerator.incOpStackHeight(2);
				
				// Generate IFNOTNULL padded label
				Label endTestLabel = new Label();
				byteCodeGenerator.generateBranch_ifnonnull(endTestLabel);
				byteCodeGenerator.generate_8(ByteCodeConstants.pop);
				byteCodeGenerator.decOpStackHeight(2);
	
				// Load the class name string
				short classConstantIndex = byteCodeGenerator.constantPool.enterConstantPoolString(classFullName.toCharArray());
				// ldc holds only a one-byte index, so indices above 255 need ldc_w.
				if (classConstantIndex > 255) {
					byteCodeGenerator.generate_8_16(ByteCodeConstants.ldc_w, classConstantIndex);
				} else {
					byteCodeGenerator.generate_8_8(ByteCodeConstants.ldc, (byte) classConstantIndex);
				}
				
				// Call the class loader method
				byteCodeGenerator.generate_8_16_8(ByteCodeConstants.invokestatic, byteCodeGenerator.constantPool.enterConstantPoolMethodRef(classLoaderMethod.definingClass.getInternalName(), classLoaderMethod.identifier.name, classLoaderMethod.getSignature()), ByteCodeConstants.dup);
	
				// Store the class
				byteCodeGenerator.generate_8_16(ByteCodeConstants.putstatic, constantPoolIndex);

				// Label of end test
				byteCodeGenerator.setLabel(endTestLabel);
			} else {
				// Java 1.5 release file format '.class'
				
				short constantPoolIndex = byteCodeGenerator.constantPool.enterConstantPoolClass(classType.getInternalName());
				if (constantPoolIndex > 255) {
					byteCodeGenerator.generate_8_16(ByteCodeConstants.ldc_w, constantPoolIndex);
				} else {
					byteCodeGenerator.generate_8_8(ByteCodeConstants.ldc, (byte) constantPoolIndex);
				}
			}
			
			// Out of package inner class check
			{
				RawClassSymbol classDependency = null;
				// Arrays of primitives have no class to record, so classDependency stays null.
				if (classType.isArrayType()) {
					TypeSymbol baseType = ((ArraySymbol) classType).baseType;
					if (baseType.isClass()) classDependency = ((ClassSymbol) baseType).getClassSymbol();
				} else {
					classDependency = ((ClassSymbol) classType).getClassSymbol();
				}
				if (classDependency != null) {
					byteCodeGenerator.constantPool.checkForOutOfPackageInnerClass(byteCodeGenerator.parser.currentClassSymbol, classDependency);
				}
			}
		}
		// Every path leaves exactly one Class reference on the stack. On the cached path, the
		// value left after ifnonnull and the dup before putstatic each supply it.
		byteCodeGenerator.incOpStackHeight(1);
	}

	/**
	 * This function returns the text of the ClassExpression.
	 */
	public String toString() {
		return ".class";
	}
}
