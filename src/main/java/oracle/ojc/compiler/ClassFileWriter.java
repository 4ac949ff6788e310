/*
 * Turns one compiled class symbol into class file bytes and streams them into a Storage through a
 * caller-supplied byte buffer. createClassFile runs in two phases. First it walks the class, its
 * interfaces, fields, methods, throws lists and inner-class relations, entering every constant
 * pool entry and caching the indexes in the writer's fields and in private linked lists. Then it
 * emits the header, the pool, the class header, the fields, the methods and the class attributes
 * in the class file's fixed order. Each write routine reserves room with ensureWriteBufferCapacity
 * and then fills bytes big-endian, with the high byte at the lower index.
 */
package oracle.ojc.compiler;

import java.io.IOException;

import oracle.ojc.interfaces.Storage;

/**
 * <code>ClassFileWriter</code> writes compiled class data into storage.
 * Class data is written in JVM class file format.
 */

final class ClassFileWriter
{
	/**
	 * Supplies the options that decide which optional attributes are emitted and what version the
	 * header carries.
	 */
	Parser parser;
	/**
	 * Staging area shared with the caller; bytes from 0 up to writeBufferIndex are pending and go
	 * to classFile on each flush.
	 */
	byte[] writeBuffer;
	int writeBufferIndex;
	/**
	 * The class being written; its cd and ccd data are read throughout, and the methods' cmd data
	 * is released as it is written.
	 */
	RawClassSymbol classSymbol;
	Storage classFile;

	/* Constant pool entries for well known attributes */

	private short constantValueAttrIndex;
	private short codeAttrIndex;
	private short lineNumberAttrIndex;
	private short localVarsAttrIndex;
	private short localVarsTypesAttrIndex;
	private short exceptionsAttrIndex;
	private short syntheticAttrIndex;
	private short deprecatedAttrIndex;
	private short codeCoachAttrIndex;
	private short sourceFileAttrIndex;
	private short innerClassesAttrIndex;
	private short signatureAttrIndex;
	short runtimeVisibleAnnotationAttrIndex;
	short runtimeInvisibleAnnotationAttrIndex;
	short runtimeVisibleParameterAnnotationAttrIndex;
	short runtimeInvisibleParameterAnnotationAttrIndex;
	short annotationDefaultAttrIndex;
	private short enclosingMethodAttrIndex;
	/**
	 * Class entry of the enclosing class, set only for local inner classes when the target is 1.5
	 * or later.
	 */
	private short enclosingMethodClassIndex;
	/**
	 * NameAndType entry of the enclosing method; it stays 0 when getEnclosingMethod returns null,
	 * and 0 is then written as is.
	 */
	private short enclosingMethodMethodIndex;

	/* Constant pool entries for class structure */

	private short thisClassIndex;
	private short superClassIndex;
	/**
	 * Only ever incremented in createClassFile, starting from the field's default of zero, so the
	 * count is right only on a fresh writer.
	 */
	private int implementationCount;
	private int fieldCount;
	private FieldSymbolList fieldList;
	private int methodCount;
	private MethodSymbolList methodList;
	private short sourceFileIndex;

	/**
	 * Incremented for each InnerClasses entry built in createClassFile; writeClassAttributes uses
	 * it for both the entry count and the attribute length.
	 */
	private short innerClassesCount;
	private InnerClassesList innerClassesList;
	/**
	 * Stays 0 unless the class involves generics; writeClassAttributes tests for 0 both when
	 * counting and when writing.
	 */
	private short classSignatureIndex;

	private short compilerAttrIndex;
	private short lineColumnInfoAttrIndex;

	/*******************************************************************************************/

	ClassFileWriter(Parser parser, RawClassSymbol classSymbol, Storage classFile, byte[] writeBuffer)
	{
		this.parser = parser;
		this.classSymbol = classSymbol;
		this.classFile = classFile;
		this.writeBuffer = writeBuffer;
		// Output always starts at offset 0; writeHeader later writes bytes 0 to 7 directly, so the
		// buffer must hold at least 8 bytes.
		this.writeBufferIndex = 0;
	}

	private void flush() throws IOException
	{
		// Sends everything staged so far and rewinds, so the same array is reused; callers that
		// cached the array reference stay valid.
		classFile.write(writeBuffer, 0, writeBufferIndex);
		writeBufferIndex = 0;
	}

	private void writeByteArray(byte[] buffer, int length) throws IOException
	{
		int index = writeBufferIndex;
		byte[] array = writeBuffer;
		// A block longer than the whole buffer can never be staged, so pending bytes are flushed
		// first to keep the order and the block goes straight to storage.
		if (length > array.length) {
			flush();
			writeBufferIndex = 0;
			classFile.write(buffer, 0, length);
		}
		else {
			// A block that ends exactly at the buffer's end still fits; only a real overrun forces
			// a flush first.
			if (index + length > array.length) {
				flush();
				index = 0;
			}
			System.arraycopy(buffer, 0, array, index, length);
			writeBufferIndex = index + length;
		}
	}

	/**
	 * Reserves 'len' bytes in write buffer.
	 * Flushes write buffer if remaining number of bytes are less than 'len'.
	 * Returns index from which reserved 'len' bytes can be written in write buffer.
	 */
	int ensureWriteBufferCapacity(int len) throws IOException
	{
		int index = writeBufferIndex;
		// Uses >=, so a request that would exactly fill the buffer also flushes first. len must
		// not exceed the buffer length, or the caller's writes would run past the array.
		if (index + len >= writeBuffer.length) {
			flush();
			index = 0;
		}
		return index;
	}


	private void writeHeader()
	{
		byte[] array = writeBuffer;
		// Sets the minor version in bytes 4 and 5 and the major version in bytes 6 and 7 from the
		// target option; any target not listed falls to the default branch.
		switch (parser.options.targetJDKVersion)
		{
		case Options.JDK_1_1_0:
			array[7] = (byte) 45;
			array[6] = (byte) 0;
			array[5] = (byte) 3;
			array[4] = (byte) 0;
			break;
		case Options.JDK_1_2_0:
			array[7] = (byte) 46;
			array[6] = (byte) 0;
			array[5] = (byte) 0;
			array[4] = (byte) 0;
			break;
		case Options.JDK_1_3_0:
			array[7] = (byte) 47;
			array[6] = (byte) 0;
			array[5] = (byte) 0;
			array[4] = (byte) 0;
			break;
		case Options.JDK_1_4_0:
			array[7] = (byte) 48;
			array[6] = (byte) 0;
			array[5] = (byte) 0;
			array[4] = (byte) 0;
			break;
		case Options.JDK_1_6_0:
			array[7] = (byte) 50;
			array[6] = (byte) 0;
			array[5] = (byte) 0;
			array[4] = (byte) 0;
			break;
		default: // 150
			array[7] = (byte) 49;
			array[6] = (byte) 0;
			array[5] = (byte) 0;
			array[4] = (byte) 0;
		}

		/* Write CAFE BABE Magic code */
		array[0] = (byte) 0xCA;
		array[1] = (byte) 0xFE;
		array[2] = (byte) 0xBA;
		array[3] = (byte) 0xBE;
		// Bytes 0 to 7 now hold the magic, minor and major version, so later writes continue after
		// them; this assumes nothing was staged before.
		writeBufferIndex = 8;
	}

	private void writeAccessThisAndSuper() throws IOException
	{
		// Clears the low four bits of the class's own access and ORs in only the low three bits of
		// its top-level class. For example, a nested class with access 0x000A under a public
		// top-level class (0x0001) gets 0x0000 | 0x0001 = 0x0001.
		short access = (short) ((short) (classSymbol.access & ~0xf) |
				(short) (classSymbol.getTopLevelClass().access & 7));
		if (parser.options.targetJDKVersion >= Options.JDK_1_2_0) {
			// Set ACC_SUPER (0x20) unless the class is an interface (0x200)
			if ((classSymbol.access & 0x200) == 0) {
				access |= 0x20;
			}
		}
		// Emits access_flags, this_class and super_class as three big-endian shorts in one 6-byte
		// block.
		int index = ensureWriteBufferCapacity(6);
		byte[] array = writeBuffer;
		array[index + 5] = (byte) superClassIndex;
		array[index + 4] = (byte) (superClassIndex >> 8);
		array[index + 3] = (byte) thisClassIndex;
		array[index + 2] = (byte) (thisClassIndex >> 8);
		array[index + 1] = (byte) access;
		array[index] = (byte) (access >> 8);
		writeBufferIndex = index + 6;
	}

	private void writeImplementedInterfaces() throws IOException
	{
		int index = ensureWriteBufferCapacity(2);
		byte[] array = writeBuffer;
		// The count comes from the walk in createClassFile, and each impl.index was filled there
		// too, so the list must be unchanged between the two phases.
		array[index + 1] = (byte) implementationCount;
		array[index] = (byte) (implementationCount >> 8);
		writeBufferIndex = index + 2;
		for (CompiledImplementationList impl = (CompiledImplementationList) classSymbol.getImplementationList();
				impl != null; impl = (CompiledImplementationList) impl.next) {
			index = ensureWriteBufferCapacity(2);
			array[index + 1] = (byte) impl.index;
			array[index] = (byte) (impl.index >> 8);
			writeBufferIndex = index + 2;
		}
	}

	/**
	 * A Synthetic attribute has no body: a 2-byte name index followed by a 4-byte length of zero.
	 */
	private void writeSyntheticAttribute() throws IOException
	{
		int index = ensureWriteBufferCapacity(6);
		byte[] array = writeBuffer;
		array[index + 5] = (byte) 0;
		array[index + 4] = (byte) 0;
		array[index + 3] = (byte) 0;
		array[index + 2] = (byte) 0;
		array[index + 1] = (byte) syntheticAttrIndex;
		array[index] = (byte) (syntheticAttrIndex >> 8);
		writeBufferIndex = index + 6;
	}

	private void writeDeprecatedAttribute() throws IOException
	{
		int index = ensureWriteBufferCapacity(6);
		byte[] array = writeBuffer;
		array[index + 5] = (byte) 0;
		array[index + 4] = (byte) 0;
		array[index + 3] = (byte) 0;
		array[index + 2] = (byte) 0;
		array[index + 1] = (byte) deprecatedAttrIndex;
		array[index] = (byte) (deprecatedAttrIndex >> 8);
		writeBufferIndex = index + 6;
	}

	private void writeConstantValueAttribute(short constantIndex) throws IOException
	{
		// The fixed 8-byte layout holds the name index, a length of 2 and the 2-byte pool index of
		// the value; the Signature and the one-line codecoach attribute below share this shape.
		int index = ensureWriteBufferCapacity(8);
		byte[] array = writeBuffer;
		array[index + 7] = (byte) constantIndex;
		array[index + 6] = (byte) (constantIndex >> 8);
		array[index + 5] = (byte) 2;
		array[index + 4] = (byte) 0;
		array[index + 3] = (byte) 0;
		array[index + 2] = (byte) 0;
		array[index + 1] = (byte) constantValueAttrIndex;
		array[index] = (byte) (constantValueAttrIndex >> 8);
		writeBufferIndex = index + 8;
	}

	private void writeSignatureAttribute(short signatureIndex) throws IOException
	{
		int index = ensureWriteBufferCapacity(8);
		byte[] array = writeBuffer;
		array[index + 7] = (byte) signatureIndex;
		array[index + 6] = (byte) (signatureIndex >> 8);
		array[index + 5] = (byte) 2;
		array[index + 4] = (byte) 0;
		array[index + 3] = (byte) 0;
		array[index + 2] = (byte) 0;
		array[index + 1] = (byte) signatureAttrIndex;
		array[index] = (byte) (signatureAttrIndex >> 8);
		writeBufferIndex = index + 8;
	}

	private void writeCodeCoachLineAttribute(int line) throws IOException
	{
		// Only the low 16 bits of the line number are stored.
		int index = ensureWriteBufferCapacity(8);
		byte[] array = writeBuffer;
		array[index + 7] = (byte) line;
		array[index + 6] = (byte) (line >> 8);
		array[index + 5] = (byte) 2;
		array[index + 4] = (byte) 0;
		array[index + 3] = (byte) 0;
		array[index + 2] = (byte) 0;
		array[index + 1] = (byte) codeCoachAttrIndex;
		array[index] = (byte) (codeCoachAttrIndex >> 8);
		writeBufferIndex = index + 8;
	}

	/**
	 * Emits fields_count and then one field_info per entry of fieldList, which createClassFile
	 * built in reverse of the class's own field order.
	 */
	private void writeFields() throws IOException
	{
		int index = ensureWriteBufferCapacity(2);
		byte[] array = writeBuffer;
		array[index + 1] = (byte) fieldCount;
		array[index] = (byte) (fieldCount >> 8);
		writeBufferIndex = index + 2;
		for (FieldSymbolList list = fieldList; list != null; list = list.next) {
			FieldSymbol field = list.fieldSymbol;
			short access = field.access;
			short attrCount = 0;
			// attributes_count must equal what the write block below emits, so every condition
			// here is mirrored there; the order of attributes may differ, but the count may not.
			if (field.isSynthetic()) {
				// syntheticAttrIndex is 0 when the target is 1.5 or later or no member is
				// synthetic, and then a synthetic field gets no Synthetic attribute.
				if (syntheticAttrIndex > 0) {
					attrCount++;
				}
			}
			else {
				if (parser.options.lineColumnInfo) {
					attrCount++;
				}
				if (parser.options.codecoach) {
					attrCount++;
				}
				if (field.isDeprecated()) {
					attrCount++;
				}
				if (list.signatureAttrIndex != 0) {
					attrCount++;
				}
			}
			if (list.constantValueIndex != 0) {
				attrCount++;
			}
			if (field.annotation != null) {
				attrCount += field.annotation.getAttibuteCount();
			}
			// field_info header: access, name index, descriptor index and attribute count, each 2
			// bytes.
			index = ensureWriteBufferCapacity(8);
			array[index + 7] = (byte) attrCount;
			array[index + 6] = (byte) (attrCount >> 8);
			array[index + 5] = (byte) list.signatureIndex;
			array[index + 4] = (byte) (list.signatureIndex >> 8);
			array[index + 3] = (byte) list.nameIndex;
			array[index + 2] = (byte) (list.nameIndex >> 8);
			array[index + 1] = (byte) access;
			array[index] = (byte) (access >> 8);
			writeBufferIndex = index + 8;
			if (field.isSynthetic()) {
				if (syntheticAttrIndex > 0) {
					writeSyntheticAttribute();
				}
			}
			else {
				if (list.signatureAttrIndex != 0) {
					writeSignatureAttribute(list.signatureAttrIndex);
				}
				if (parser.options.lineColumnInfo) {
					writeLineColumnInfo(field);
				}
				if (parser.options.codecoach) {
					writeCodeCoachLineAttribute(Scanner.positionToLine(field.pos));
				}
				if (field.isDeprecated()) {
					writeDeprecatedAttribute();
				}
			}
			if (list.constantValueIndex > 0) {
				writeConstantValueAttribute(list.constantValueIndex);
			}
			if (field.annotation != null) {
				// Annotation attributes are written last, after the attributes counted above;
				// getAttibuteCount must match what write emits.
				field.annotation.write(this);
			}
		}
	}

	/**
	 * Emits methods_count and one method_info per entry of methodList. Each method's attribute
	 * count is computed first from the same conditions that later drive the writes, then the Code,
	 * Exceptions, Synthetic or Signature, position, Deprecated and annotation attributes follow.
	 */
	private void writeMethods() throws IOException
	{
		int index = ensureWriteBufferCapacity(2);
		byte[] array = writeBuffer;
		array[index + 1] = (byte) methodCount;
		array[index] = (byte) (methodCount >> 8);
		writeBufferIndex = index + 2;
		for (MethodSymbolList list = methodList; list != null; list = list.next) {
			MethodSymbol method = list.methodSymbol;
			short access = method.access;
			Annotation annotation;
			short attrCount = 0;
			// A null codeBuffer means no Code attribute, which covers abstract and native methods.
			if (method.cmd.codeBuffer != null) { // Non-abstract method
				attrCount++; // for code attribute
			}
			if (method.throwsList != null) {
				attrCount++; // for exceptions attribute
			}
			if (method.isSynthetic()) {
				if (syntheticAttrIndex > 0) {
					attrCount++;
				}
			}
			else {
				if (list.signatureAttrIndex != 0) {
					attrCount++;
				}
				if (method.isDeprecated()) {
					attrCount++;
				}
				// Generated methods, default constructors, bridge methods and any method of a
				// synthetic class get no position attributes, and the write block applies the same
				// test.
				if (!method.isGenerated() && !method.isDefaultConstructor() &&
						!method.isBridgeMethod() && !classSymbol.isSynthetic()) {
					if (parser.options.lineColumnInfo) {
						attrCount++;
					}
					if (parser.options.codecoach) {
						attrCount++;
					}
				}
			}
			annotation = method.getAnnotations();
			if (annotation != null) {
				attrCount += annotation.getAttibuteCount();
			}
			if ((method.flags & MethodSymbol.MSF_HAS_PARAMETER_ANNOTATIONS) != 0) {
				attrCount += Annotation.getAttibuteCount(method);
			}
			index = ensureWriteBufferCapacity(8);
			array[index + 7] = (byte) attrCount;
			array[index + 6] = (byte) (attrCount >> 8);
			array[index + 5] = (byte) list.signatureIndex;
			array[index + 4] = (byte) (list.signatureIndex >> 8);
			array[index + 3] = (byte) list.nameIndex;
			array[index + 2] = (byte) (list.nameIndex >> 8);
			array[index + 1] = (byte) access;
			array[index] = (byte) (access >> 8);
			writeBufferIndex = index + 8;

			// The Code attribute length must be known before its body is written, so every nested
			// attribute's size is added to attrLen before the header goes out.
			if (method.cmd.codeBuffer != null) { // Non-abstract method
				int codeLen = method.cmd.codeBuffer.length;
				short exceptLen = method.cmd.exceptionTableLen;
				// 8 covers max_stack, max_locals and code_length; the two 2s cover
				// exception_table_length and the nested attributes_count. For example, 20 bytes of
				// code and one 8-byte handler give 8 + 20 + 2 + 8 + 2 = 40.
				int attrLen = 8 + codeLen + 2 + exceptLen + 2;

				int lineNumAttrNum = 0;
				int lineNumAttrLen = 0; // Indicates whether to write line number table or not
				if (parser.options.lineNumbers && method.cmd.lineNumberTable != null) {
					// Each line number entry is 4 bytes, so a 12-byte table gives 3 entries, a
					// body of 2 + 12 = 14 bytes and 6 + 14 = 20 more bytes in attrLen.
					lineNumAttrNum = method.cmd.lineNumberTable.length / 4;
					if (lineNumAttrNum != 0) {
						lineNumAttrLen = 2 + lineNumAttrNum * 4;
						attrLen += 6 + lineNumAttrLen;
					}
				}

				int lvAttrNum = 0;
				int lvAttrLen = 0; // Indicates whether to write local variables table or not
				int lvtAttrNum = 0;
				int lvtAttrLen = 0; // Indicates whether to write local variables type table or not
				if (parser.options.localVariables) {
					lvAttrNum = method.cmd.localVarTableLen;
					if (lvAttrNum != 0) {
						// Each local variable entry is 10 bytes; 3 variables give a 32-byte body,
						// so 38 is added with the 6-byte attribute header.
						lvAttrLen = 2 + lvAttrNum * 10;
						attrLen += 6 + lvAttrLen;
						lvtAttrNum = method.cmd.localVarTypeTableLen;
						// The local variable type table is only considered when the local variable
						// table itself is non-empty.
						if (lvtAttrNum != 0) {
							lvtAttrLen = 2 + lvtAttrNum * 10;
							attrLen += 6 + lvtAttrLen;
						}
						// The codecoach local variable attribute carries 2 bytes per variable plus
						// a 2-byte count.
						if (parser.options.codecoach && !classSymbol.isSynthetic()) {
							attrLen += 6 + 2 + lvAttrNum * 2;
						}
					}
				}

				short localVarCount = method.localVarCount;
				short maxStack = (short) method.cmd.maxOpStackDepth;

				// 14 bytes: Code name index, attribute length, max_stack, max_locals and
				// code_length, with code_length as a full 4-byte value.
				index = ensureWriteBufferCapacity(14);
				array[index + 13] = (byte) codeLen;
				array[index + 12] = (byte) (codeLen >> 8);
				array[index + 11] = (byte) (codeLen >> 16);
				array[index + 10] = (byte) (codeLen >> 24);
				array[index + 9] = (byte) localVarCount;
				array[index + 8] = (byte) (localVarCount >> 8);
				array[index + 7] = (byte) maxStack;
				array[index + 6] = (byte) (maxStack >> 8);
				array[index + 5] = (byte) attrLen;
				array[index + 4] = (byte) (attrLen >> 8);
				array[index + 3] = (byte) (attrLen >> 16);
				array[index + 2] = (byte) (attrLen >> 24);
				array[index + 1] = (byte) codeAttrIndex;
				array[index] = (byte) (codeAttrIndex >> 8);
				writeBufferIndex = index + 14;
				writeByteArray(method.cmd.codeBuffer, codeLen);

				index = ensureWriteBufferCapacity(2);
				// exceptLen is a byte length and each handler takes 8 bytes, so shifting by 3
				// gives the handler count; 16 bytes give 2 handlers.
				array[index + 1] = (byte) (exceptLen >> 3);
				array[index] = (byte) (exceptLen >> 11);
				writeBufferIndex = index + 2;
				if (exceptLen > 0) {
					writeByteArray(method.cmd.exceptionTable, exceptLen);
				}

				// This must count exactly the nested attributes whose sizes were added to attrLen
				// above.
				short codeAttrCount = 0;
				if (lineNumAttrLen > 0) {
					codeAttrCount++;
				}
				if (lvAttrLen > 0) {
					codeAttrCount++;
					if (lvtAttrLen > 0) {
						codeAttrCount++;
					}
					if (parser.options.codecoach && !classSymbol.isSynthetic()) {
						codeAttrCount++;
					}
				}
				index = ensureWriteBufferCapacity(2);
				array[index + 1] = (byte) codeAttrCount;
				array[index] = (byte) (codeAttrCount >> 8);
				writeBufferIndex = index + 2;

				if (lineNumAttrLen > 0) {
					index = ensureWriteBufferCapacity(8);
					array[index + 7] = (byte) lineNumAttrNum;
					array[index + 6] = (byte) (lineNumAttrNum >> 8);
					array[index + 5] = (byte) lineNumAttrLen;
					array[index + 4] = (byte) (lineNumAttrLen >> 8);
					array[index + 3] = (byte) (lineNumAttrLen >> 16);
					array[index + 2] = (byte) (lineNumAttrLen >> 24);
					array[index + 1] = (byte) lineNumberAttrIndex;
					array[index] = (byte) (lineNumberAttrIndex >> 8);
					writeBufferIndex = index + 8;
					// The count sits in the 8-byte header, so only lineNumAttrLen - 2 bytes of
					// entries remain to copy.
					writeByteArray(method.cmd.lineNumberTable, lineNumAttrLen - 2);
				}
				if (lvAttrLen > 0) {
					index = ensureWriteBufferCapacity(8);
					array[index + 7] = (byte) lvAttrNum;
					array[index + 6] = (byte) (lvAttrNum >> 8);
					array[index + 5] = (byte) lvAttrLen;
					array[index + 4] = (byte) (lvAttrLen >> 8);
					array[index + 3] = (byte) (lvAttrLen >> 16);
					array[index + 2] = (byte) (lvAttrLen >> 24);
					array[index + 1] = (byte) localVarsAttrIndex;
					array[index] = (byte) (localVarsAttrIndex >> 8);
					writeBufferIndex = index + 8;
					writeByteArray(method.cmd.localVarTable, lvAttrLen - 2);
					if (lvtAttrLen > 0) {
						index = ensureWriteBufferCapacity(8);
						array[index + 7] = (byte) lvtAttrNum;
						array[index + 6] = (byte) (lvtAttrNum >> 8);
						array[index + 5] = (byte) lvtAttrLen;
						array[index + 4] = (byte) (lvtAttrLen >> 8);
						array[index + 3] = (byte) (lvtAttrLen >> 16);
						array[index + 2] = (byte) (lvtAttrLen >> 24);
						array[index + 1] = (byte) localVarsTypesAttrIndex;
						array[index] = (byte) (localVarsTypesAttrIndex >> 8);
						writeBufferIndex = index + 8;
						writeByteArray(method.cmd.localVarTypeTable, lvtAttrLen - 2);
					}
					if (parser.options.codecoach && !classSymbol.isSynthetic()) {
						index = ensureWriteBufferCapacity(8);
						// Recomputed with the same formula used for attrLen above so the two stay
						// equal.
						int ccLvAttrLen = 2 + lvAttrNum * 2;
						array[index + 7] = (byte) lvAttrNum;
						array[index + 6] = (byte) (lvAttrNum >> 8);
						array[index + 5] = (byte) ccLvAttrLen;
						array[index + 4] = (byte) (ccLvAttrLen >> 8);
						array[index + 3] = (byte) (ccLvAttrLen >> 16);
						array[index + 2] = (byte) (ccLvAttrLen >> 24);
						array[index + 1] = (byte) codeCoachAttrIndex;
						array[index + 0] = (byte) (codeCoachAttrIndex >> 8);
						writeBufferIndex = index + 8;
						writeByteArray(method.cmd.ccLocalVarTable, ccLvAttrLen - 2);
					}
				}
			}

			// Exceptions attribute: the count and one class index per thrown type, each 2 bytes; 3
			// types give a length of 2 + 3 * 2 = 8. exceptionCount was counted from the same
			// throws list in createClassFile.
			if (method.throwsList != null) {
				index = ensureWriteBufferCapacity(8);
				int excLen = 2 + list.exceptionCount * 2;
				array[index + 7] = (byte) list.exceptionCount;
				array[index + 6] = (byte) (list.exceptionCount >> 8);
				array[index + 5] = (byte) excLen;
				array[index + 4] = (byte) (excLen >> 8);
				array[index + 3] = (byte) (excLen >> 16);
				array[index + 2] = (byte) (excLen >> 24);
				array[index + 1] = (byte) exceptionsAttrIndex;
				array[index] = (byte) (exceptionsAttrIndex >> 8);
				writeBufferIndex = index + 8;
				MethodSymbol.CompiledThrowsList throwsList = (MethodSymbol.CompiledThrowsList) method.throwsList;
				do {
					index = ensureWriteBufferCapacity(2);
					array[index + 1] = (byte) throwsList.index;
					array[index] = (byte) (throwsList.index >> 8);
					writeBufferIndex = index + 2;
					throwsList = (MethodSymbol.CompiledThrowsList) throwsList.next;
				}
				while (throwsList != null);
			}
			if (method.isSynthetic()) {
				if (syntheticAttrIndex > 0) {
					writeSyntheticAttribute();
				}
			}
			else {
				if (list.signatureAttrIndex != 0) {
					writeSignatureAttribute(list.signatureAttrIndex);
				}
				if (!method.isGenerated() && !method.isDefaultConstructor() &&
						!method.isBridgeMethod() && !classSymbol.isSynthetic()) {
					if (parser.options.lineColumnInfo) {
						writeLineColumnInfo(method);
					}
					if (parser.options.codecoach) {
						writeCodeCoachLineAttribute(Scanner.positionToLine(method.pos));
					}
				}
				if (method.isDeprecated()) {
					writeDeprecatedAttribute();
				}
			}

			if (annotation != null) {
				annotation.write(this);
			}
			if ((method.flags & MethodSymbol.MSF_HAS_PARAMETER_ANNOTATIONS) != 0) {
				Annotation.write(method, this);
			}
			// Drops the method's code data once written, so writeMethods cannot be run again for
			// the same class.
			method.cmd = null;
		} // for list
	}

	/**
	 * With the codecoach option the attribute body holds only the column, 2 bytes; otherwise it
	 * holds line then column, 4 bytes.
	 */
	private void writeLineColumnInfo(Symbol symbol) throws IOException
	{
		boolean codecoach = parser.options.codecoach;
		byte[] array = writeBuffer;
		int index = ensureWriteBufferCapacity(codecoach ? 8 : 10);
		// Columns are stored 1-based, so a symbol at column 0 of its position is written as 1.
		short column = (short) (Scanner.positionToColumn(symbol.pos) + 1);
		if (codecoach) {
			array[index + 7] = (byte) column;
			array[index + 6] = (byte) (column >> 8);
			array[index + 5] = (byte) 2;
		}
		else {
			short line = (short) Scanner.positionToLine(symbol.pos);
			array[index + 9] = (byte) column;
			array[index + 8] = (byte) (column >> 8);
			array[index + 7] = (byte) line;
			array[index + 6] = (byte) (line >> 8);
			array[index + 5] = (byte) 4;
		}
		array[index + 4] = (byte) 0;
		array[index + 3] = (byte) 0;
		array[index + 2] = (byte) 0;
		array[index + 1] = (byte) lineColumnInfoAttrIndex;
		array[index] = (byte) (lineColumnInfoAttrIndex >> 8);
		writeBufferIndex = index + (codecoach ? 8 : 10);
	}

	private void writeClassAttributes() throws IOException
	{
		// Starts at 1 because the compiler attribute at the end of this method is always written.
		short attrCount = 1; // 1 for compiler specific attribute

		if (enclosingMethodAttrIndex != 0) {
			attrCount++;
		}
		if (sourceFileAttrIndex != 0) {
			attrCount++;
		}
		if (innerClassesAttrIndex != 0) {
			attrCount++;
		}
		if (classSymbol.isSynthetic()) {
			if (syntheticAttrIndex > 0) {
				attrCount++;
			}
		}
		else {
			if (classSymbol.isDeprecated()) {
				attrCount++;
			}
			if (parser.options.codecoach) {
				attrCount++;
			}
			if (parser.options.lineColumnInfo) {
				attrCount++;
			}
		}
		if (classSymbol.annotation != null) {
			attrCount += classSymbol.annotation.getAttibuteCount();
		}
		if (classSignatureIndex != 0) {
			attrCount++;
		}

		int index = ensureWriteBufferCapacity(2);
		byte[] array = writeBuffer;
		array[index + 1] = (byte) attrCount;
		array[index] = (byte) (attrCount >> 8);
		writeBufferIndex = index + 2;
		if (classSymbol.isSynthetic()) {
			if (syntheticAttrIndex > 0) {
				writeSyntheticAttribute();
			}
		}
		else {
			if (classSignatureIndex != 0) {
				writeSignatureAttribute(classSignatureIndex);
			}
			if (classSymbol.isDeprecated()) {
				writeDeprecatedAttribute();
			}
			if (parser.options.lineColumnInfo) {
				writeLineColumnInfo(classSymbol);
			}
			if (parser.options.codecoach) {
				int dataLen = 2 + classSymbol.cd.ccd.sourceFile.codeCoachPragmaCount * 6;
				index = ensureWriteBufferCapacity(8);
				short line = (short) Scanner.positionToLine(classSymbol.pos);
				array[index + 7] = (byte) line;
				array[index + 6] = (byte) (line >> 8);
				array[index + 5] = (byte) dataLen;
				array[index + 4] = (byte) (dataLen >> 8);
				array[index + 3] = (byte) (dataLen >> 16);
				array[index + 2] = (byte) (dataLen >> 24);
				array[index + 1] = (byte) codeCoachAttrIndex;
				array[index] = (byte) (codeCoachAttrIndex >> 8);
				writeBufferIndex = index + 8;
				CodeCoachPragma pragmas = classSymbol.cd.ccd.sourceFile.codeCoachPragmaList;
				while (pragmas != null) {
					index = ensureWriteBufferCapacity(6);
					array[index + 5] = (byte) pragmas.nameIndex;
					array[index + 4] = (byte) (pragmas.nameIndex >> 8);
					array[index + 3] = pragmas.kind;
					array[index + 2] = (byte) 0;
					array[index + 1] = (byte) pragmas.line;
					array[index] = (byte) (pragmas.line >> 8);
					writeBufferIndex = index + 6;
					pragmas = pragmas.next;
				}
			}
		}

		// The class attributes are written in a different order from the one they were counted in;
		// only the total has to agree.
		if (classSymbol.annotation != null) {
			classSymbol.annotation.write(this);
		}

		if (sourceFileAttrIndex != 0) {
			index = ensureWriteBufferCapacity(8);
			array[index + 7] = (byte) sourceFileIndex;
			array[index + 6] = (byte) (sourceFileIndex >> 8);
			array[index + 5] = (byte) 2;
			array[index + 4] = (byte) 0;
			array[index + 3] = (byte) 0;
			array[index + 2] = (byte) 0;
			array[index + 1] = (byte) sourceFileAttrIndex;
			array[index] = (byte) (sourceFileAttrIndex >> 8);
			writeBufferIndex = index + 8;
		}
		if (innerClassesAttrIndex != 0) {
			index = ensureWriteBufferCapacity(8);
			// Each inner class entry is four shorts, 8 bytes; 2 entries give 2 + 16 = 18.
			int icLen = 2 + innerClassesCount * 8;
			array[index + 7] = (byte) innerClassesCount;
			array[index + 6] = (byte) (innerClassesCount >> 8);
			array[index + 5] = (byte) icLen;
			array[index + 4] = (byte) (icLen >> 8);
			array[index + 3] = (byte) (icLen >> 16);
			array[index + 2] = (byte) (icLen >> 24);
			array[index + 1] = (byte) innerClassesAttrIndex;
			array[index] = (byte) (innerClassesAttrIndex >> 8);
			writeBufferIndex = index + 8;
			for (InnerClassesList list = innerClassesList; list != null; list = list.next) {
				index = ensureWriteBufferCapacity(8);
				array[index + 7] = (byte) list.innerClassAccess;
				array[index + 6] = (byte) (list.innerClassAccess >> 8);
				array[index + 5] = (byte) list.innerNameIndex;
				array[index + 4] = (byte) (list.innerNameIndex >> 8);
				array[index + 3] = (byte) list.outerClassInfoIndex;
				array[index + 2] = (byte) (list.outerClassInfoIndex >> 8);
				array[index + 1] = (byte) list.innerClassInfoIndex;
				array[index] = (byte) (list.innerClassInfoIndex >> 8);
				writeBufferIndex = index + 8;
			}
		}
		if (enclosingMethodAttrIndex != 0) {
			// The EnclosingMethod body has a fixed length of 4: the class index then the method
			// index.
			index = ensureWriteBufferCapacity(10);
			array[index + 9] = (byte) enclosingMethodMethodIndex;
			array[index + 8] = (byte) (enclosingMethodMethodIndex >> 8);
			array[index + 7] = (byte) enclosingMethodClassIndex;
			array[index + 6] = (byte) (enclosingMethodClassIndex >> 8);
			array[index + 5] = (byte) 4;
			array[index + 4] = (byte) 0;
			array[index + 3] = (byte) 0;
			array[index + 2] = (byte) 0;
			array[index + 1] = (byte) enclosingMethodAttrIndex;
			array[index] = (byte) (enclosingMethodAttrIndex >> 8);
			writeBufferIndex = index + 10;
		}
		// Write compiler specific attribute (three version bytes)
		int len = 9;
		// The compiler-specific attribute takes 9 bytes in all, the 6-byte name and length header
		// plus a 3-byte body whose length is written as len - 6.
		index = ensureWriteBufferCapacity(len);
		array[index + 8] = (byte) 3;
		array[index + 7] = (byte) 1;
		array[index + 6] = (byte) 10;
		array[index + 5] = (byte) (len - 6);
		array[index + 4] = (byte) 0;
		array[index + 3] = (byte) 0;
		array[index + 2] = (byte) 0;
		array[index + 1] = (byte) compilerAttrIndex;
		array[index] = (byte) (compilerAttrIndex >> 8);
		writeBufferIndex = index + len;
	}

	/**
	 * Creates and writes a class file for the compiled class referenced by <code>classSymbol</code>
	 */
	void createClassFile(String fileName) throws IOException
	{
		// Every pool entry the writers need must exist before writeConstantPool runs, because the
		// pool goes out ahead of the fields and methods and is not revisited.
		Options options = parser.options;
		ConstantPool constantPool = classSymbol.cd.ccd.constantPool;
		// The pool is detached from the class data and held only in this local variable for the
		// rest of the call.
		classSymbol.cd.ccd.constantPool = null;
		thisClassIndex = constantPool.enterConstantPoolClass(classSymbol.getInternalName());
		// 0 is written as super_class when the class has no superclass.
		superClassIndex = 0;
		ClassSymbol superClass = classSymbol.superClass;
		if (superClass != null) {
			RawClassSymbol superClassSymbol = superClass.getClassSymbol();
			superClassIndex = constantPool.enterConstantPoolClass(superClassSymbol.getInternalName());
			constantPool.checkForOutOfPackageInnerClass(classSymbol, superClassSymbol);
		}

		boolean classHasSynthetic = false;
		boolean deprecated = false;
		boolean signatureAttr = false;

		// A synthetic class skips the deprecated, generic signature and codecoach setup; its
		// members can still set the flags below.
		if (classSymbol.isSynthetic()) {
			classHasSynthetic = true;
		}
		else {
			if (classSymbol.isDeprecated()) {
				deprecated = true;
			}
			if (classSymbol.involvesGenerics()) {
				signatureAttr = true;
				classSignatureIndex = constantPool.enterConstantPoolUtf8(classSymbol.getClassSignature());
			}
			if (options.codecoach && !classSymbol.isSynthetic()) {
				codeCoachAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.codecoachAttribute.name);
				CodeCoachPragma pragmas = classSymbol.cd.ccd.sourceFile.codeCoachPragmaList;
				while (pragmas != null) {
					if (pragmas.name != null) {
						pragmas.nameIndex = constantPool.enterConstantPoolUtf8(pragmas.name.name);
					}
					pragmas = pragmas.next;
				}
			}
		}

		// Fills each interface's pool index for writeImplementedInterfaces and counts them into
		// implementationCount.
		CompiledImplementationList impl = (CompiledImplementationList) classSymbol.getImplementationList();
		while (impl != null) {
			implementationCount++;
			RawClassSymbol implSymbol = impl.interfaceSymbol.getClassSymbol();
			impl.index = constantPool.enterConstantPoolClass(implSymbol.getInternalName());
			constantPool.checkForOutOfPackageInnerClass(classSymbol, implSymbol);
			impl = (CompiledImplementationList) impl.next;
		}

		Annotation annotation = classSymbol.annotation;
		if (annotation != null) {
			annotation.generateConstantPoolEntries(this, constantPool);
		}
		if ((classSymbol.flags & RawClassSymbol.CSF_CONSTANTVALUES) != 0) {
			constantValueAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.constantValueAttribute.name);
		}
		// fieldCount comes from the class data rather than from counting this loop, so it must
		// agree with the length of cd.fieldList.
		fieldCount = classSymbol.cd.fieldCount;
		fieldList = null;
		for (FieldSymbol field = classSymbol.cd.fieldList; field != null; field = field.nextInClass) {
			short signatureAttrIndex = 0;
			if (field.isSynthetic()) {
				classHasSynthetic = true;
			}
			else {
				if (field.isDeprecated()) {
					deprecated = true;
				}
				if (field.involvesGenerics()) {
					signatureAttr = true;
					signatureAttrIndex = constantPool.enterConstantPoolUtf8(field.getFieldSignature());
				}
			}
			// The name and the descriptor from getSignature are entered for every field; a generic
			// signature is entered only for non-synthetic fields.
			FieldSymbolList fieldSymbolList = new FieldSymbolList(field,
					constantPool.enterConstantPoolUtf8(field.identifier.name),
					constantPool.enterConstantPoolUtf8(field.getSignature()),
					signatureAttrIndex);
			annotation = field.annotation;
			if (annotation != null) {
				annotation.generateConstantPoolEntries(this, constantPool);
			}
			// When bit 2 of field.flags is set, the initializer is turned into a ConstantValue
			// pool entry; the assert expects such a field to have the static bit set.
			if ((field.flags & 2) != 0) {
				Expression expression = field.initializer;
				assert (field.access & 8) != 0;
				byte typeClass;
				// An autoboxed constant comes wrapped in an AutoBoxingExpression. The pool entry is made
				// from its operand and the operand's type.
				if (expression.kind == Expression.EK_CONSTANT) {
					typeClass = field.type.typeClass;
				}
				else if (expression.kind == Expression.EK_AUTOBOXING) {
					expression = ((AutoBoxingExpression) expression).operand;
					typeClass = expression.getType().typeClass;
				}
				else {
					typeClass = -1;
					assert false;
				}
				// typeClass chooses which constant expression class the value is read from and
				// which kind of pool entry it becomes.
				switch (typeClass)
				{
				case 2:
					fieldSymbolList.constantValueIndex =
							constantPool.enterConstantPoolInteger(((BooleanConstantExpression) expression).bval ? 1 : 0);
					break;
				case 4:
					// A char constant shares the case with int and is picked out by a typeKind of
					// 4; either way the value is entered as an integer.
					if (expression.getType().typeKind == 4) {
						fieldSymbolList.constantValueIndex =
								constantPool.enterConstantPoolInteger(((CharConstantExpression) expression).cval);
						break;
					}
					fieldSymbolList.constantValueIndex =
							constantPool.enterConstantPoolInteger(((IntConstantExpression) expression).ival);
					break;
				case 8:
					fieldSymbolList.constantValueIndex =
							constantPool.enterConstantPoolLong(((LongConstantExpression) expression).lval);
					break;
				case 16:
					fieldSymbolList.constantValueIndex =
							constantPool.enterConstantPoolFloat(((FloatConstantExpression) expression).fval);
					break;
				case 32:
					fieldSymbolList.constantValueIndex =
							constantPool.enterConstantPoolDouble(((DoubleConstantExpression) expression).dval);
					break;
				case 64:
					assert (expression instanceof StringConstantExpression);
					fieldSymbolList.constantValueIndex =
							constantPool.enterConstantPoolString(((StringConstantExpression) expression).sval);
					break;
				default:
					assert false;
					break;
				}
			}
			// Prepending reverses the order, so fields are written last-declared first; the
			// methods loop below does the same.
			fieldSymbolList.next = fieldList;
			fieldList = fieldSymbolList;
		}

		boolean lineNumbers = false;
		boolean code = false;
		boolean localVars = false;
		boolean localVarsTypes = false;
		boolean methodHasExceptions = false;
		methodCount = 0;
		methodList = null;
		// Counts the methods and records which attribute kinds any method needs, so each attribute
		// name is entered at most once after the loop.
		for (MethodSymbol method= classSymbol.cd.methodList; method != null;
				method = method.nextInClass) {
			methodCount++;
			if (method.cmd.codeBuffer != null) {
				code = true;
			}
			if (method.cmd.lineNumberTable != null && method.cmd.lineNumberTable.length > 0) {
				lineNumbers = true;
			}
			if (method.cmd.localVarTableLen > 0) {
				localVars = true;
			}
			if (method.cmd.localVarTypeTableLen > 0) {
				localVarsTypes = true;
			}
			annotation = method.getAnnotations();
			if (annotation != null) {
				annotation.generateConstantPoolEntries(this, constantPool);
			}
			if ((method.flags & MethodSymbol.MSF_HAS_PARAMETER_ANNOTATIONS) != 0) {
				Annotation.generateConstantPoolEntries(method, this, constantPool);
			}

			short exceptionCount = 0;
			MethodSymbol.CompiledThrowsList throwsList = (MethodSymbol.CompiledThrowsList)
					method.throwsList;
			if (throwsList != null) {
				methodHasExceptions = true;
				do {
					TypeSymbol throwsTypeSymbol = throwsList.throwsType;
					// A type parameter in a throws clause is replaced by the class symbol returned
					// by getClassSymbol before its internal name is entered.
					if (throwsTypeSymbol.isTypeParameter()) {
						throwsTypeSymbol = ((TypeParameterSymbol) throwsTypeSymbol).getClassSymbol();
					}
					throwsList.index = constantPool.enterConstantPoolClass(throwsTypeSymbol.getInternalName());
					exceptionCount++;
					throwsList = (MethodSymbol.CompiledThrowsList) throwsList.next;
				}
				while (throwsList != null);
			}
			short methodSignatureAttrIndex = 0;
			if (method.isSynthetic()) {
				classHasSynthetic = true;
			}
			else {
				if (method.isDeprecated()) {
					deprecated = true;
				}
				if (method.involvesGenerics()) {
					signatureAttr = true;
					methodSignatureAttrIndex = constantPool.enterConstantPoolUtf8(method.getMethodSignature());
				}
			}
			MethodSymbolList methodSymbolList = new MethodSymbolList(method,
					constantPool.enterConstantPoolUtf8(method.identifier.name),
					constantPool.enterConstantPoolUtf8(method.getSignature()),
					exceptionCount,
					methodSignatureAttrIndex);
			methodSymbolList.next = methodList;
			methodList = methodSymbolList;
		}
		// Attribute names are entered only when at least one member needs them; an unused one
		// keeps index 0, which the writers test.
		if (code) {
			codeAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.codeAttribute.name);
		}
		if (options.lineNumbers && lineNumbers) {
			lineNumberAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.lineNumberTableAttribute.name);
		}
		if (options.sourceFile) {
			sourceFileAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.sourceFileAttribute.name);
			sourceFileIndex = constantPool.enterConstantPoolUtf8(fileName.toCharArray());
		}
		if (localVars) {
			localVarsAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.localVarsTableAttribute.name);
		}
		if (localVarsTypes) {
			localVarsTypesAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.localVarsTypeTableAttribute.name);
		}
		// The Synthetic attribute name is entered only for targets below 1.5; above that,
		// syntheticAttrIndex stays 0 and all synthetic attributes are skipped.
		if (classHasSynthetic && options.targetJDKVersion < Options.JDK_1_5_0) {
			syntheticAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.syntheticAttribute.name);
		}
		if (methodHasExceptions) {
			exceptionsAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.exceptionsAttribute.name);
		}
		if (deprecated) {
			deprecatedAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.deprecatedAttribute.name);
		}
		if (signatureAttr) {
			signatureAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.signatureAttribute.name);
		}

		innerClassesList = null;

		// Generate info for enclosing class
		if (classSymbol.isInnerClass()) {
			// For an inner class, an EnclosingMethod attribute is prepared only when it is local
			// and the target is 1.5 or later.
			InnerClassSymbol innerClassSymbol = (InnerClassSymbol) classSymbol;
			RawClassSymbol enclosingClassSymbol = innerClassSymbol.getOuterClass();
			if (parser.options.targetJDKVersion >= Options.JDK_1_5_0) {
				if (innerClassSymbol.isLocalInnerClass()) {
					enclosingMethodAttrIndex = constantPool.enterConstantPoolUtf8(
							Identifier.enclosingMethodAttribute.name);
					enclosingMethodClassIndex = constantPool.enterConstantPoolClass(
							enclosingClassSymbol.getInternalName());
					MethodSymbol enclosingMethod = innerClassSymbol.getEnclosingMethod();
					if (enclosingMethod != null) {
						enclosingMethodMethodIndex = constantPool.enterConstantPoolNameAndType(
								enclosingMethod.identifier.name, enclosingMethod.getSignature());
					}
				}
			}
			// Walks outward, adding an entry for this class and then each enclosing inner class,
			// and stops at the first non-inner class. Writing C inside B inside A gives entries
			// for C with outer B and B with outer A.
			do {
				InnerClassesList innerClassesInfo = new InnerClassesList();
				innerClassesInfo.innerClassInfoIndex = constantPool.enterConstantPoolClass(
						innerClassSymbol.getInternalName());
				innerClassesInfo.outerClassInfoIndex = constantPool.enterConstantPoolClass(
						enclosingClassSymbol.getInternalName());
				innerClassesInfo.innerClassAccess = innerClassSymbol.access;
				if (!innerClassSymbol.isAnonymousInnerClass()) {
					// Anonymous classes get no name entry, so their innerNameIndex stays 0.
					innerClassesInfo.innerNameIndex = constantPool.enterConstantPoolUtf8(
							innerClassSymbol.identifier.name);
				}
				innerClassesInfo.next = innerClassesList;
				innerClassesList = innerClassesInfo;
				innerClassesCount++;
				if (!enclosingClassSymbol.isInnerClass()) {
					break;
				}
				innerClassSymbol = (InnerClassSymbol) enclosingClassSymbol;
				enclosingClassSymbol = innerClassSymbol.getOuterClass();
			} while (true);
		}
		// Generate info for inner classes
		TypeSymbolList list = classSymbol.cd.innerClassList;
		// Each directly declared inner class gets an entry whose outer class is this class.
		while (list != null) {
			TypeSymbol innerClassSymbol = list.typeSymbol;
			InnerClassesList innerClassesInfo = new InnerClassesList();
			innerClassesInfo.innerClassInfoIndex = constantPool.enterConstantPoolClass(
					innerClassSymbol.getInternalName());
			innerClassesInfo.outerClassInfoIndex = thisClassIndex;
			innerClassesInfo.innerClassAccess = innerClassSymbol.access;
			if (!innerClassSymbol.isAnonymousInnerClass()) {
				innerClassesInfo.innerNameIndex = constantPool.enterConstantPoolUtf8(
						innerClassSymbol.identifier.name);
			}
			innerClassesInfo.next = innerClassesList;
			innerClassesList = innerClassesInfo;
			innerClassesCount++;
			list = list.next;
		}
		// Detect out of package inner classes
		classSymbol.checkForOutOfPackageInnerClasses(constantPool, classSymbol);
		// checkForOutOfPackageInnerClasses and the checks made earlier for the superclass and
		// interfaces collect these in the pool; each gets an entry with its own outer class and
		// name.
		list = constantPool.outOfPackageInnerClassList;
		while (list != null) {
			InnerClassSymbol innerClassSymbol = (InnerClassSymbol) list.typeSymbol;
			InnerClassesList innerClassesInfo = new InnerClassesList();
			innerClassesInfo.innerClassInfoIndex = constantPool.enterConstantPoolClass(
					innerClassSymbol.getInternalName());
			innerClassesInfo.outerClassInfoIndex = constantPool.enterConstantPoolClass(
					innerClassSymbol.getOuterClass().getInternalName());
			innerClassesInfo.innerNameIndex = constantPool.enterConstantPoolUtf8(
					innerClassSymbol.identifier.name);
			innerClassesInfo.innerClassAccess = innerClassSymbol.access;
			innerClassesInfo.next = innerClassesList;
			innerClassesList = innerClassesInfo;
			innerClassesCount++;
			list = list.next;
		}

		// The InnerClasses name is entered only if some entry was built in the three loops above.
		if (innerClassesCount > 0) {
			innerClassesAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.innerClassesAttribute.name);
		}

		// Both names are entered for every class, even when the options leave the LineColumnInfo
		// attribute unwritten.
		compilerAttrIndex = constantPool.enterConstantPoolUtf8(Identifier.ojcAttribute.name);
		lineColumnInfoAttrIndex = constantPool.enterConstantPoolUtf8(
				Identifier.getIdentifier("LineColumnInfo").name);

		// This order follows the class file layout, and each step appends to the buffer where the
		// previous one stopped.
		writeHeader();
		constantPool.writeConstantPool(this);
		writeAccessThisAndSuper();
		writeImplementedInterfaces();
		writeFields();
		writeMethods();
		writeClassAttributes();
		if (parser.options.makeFile != null) {
			DepInfo.addClass(classSymbol, constantPool, parser);
		}
		// The final flush sends whatever the last write step left in the buffer.
		classSymbol.cd.ccd.constantPool = null; // Free constant pool memory
		flush();
	}

	/**
	 * One node per method holding the pool indexes computed in createClassFile. A
	 * signatureAttrIndex of 0 means no generic Signature attribute, and exceptionCount must match
	 * the length of the method's throws list.
	 */
	private static class MethodSymbolList
	{
		MethodSymbolList next;
		MethodSymbol methodSymbol;
		short nameIndex;
		short signatureIndex;
		short exceptionCount;
		short signatureAttrIndex;

		MethodSymbolList(MethodSymbol methodSymbol, short nameIndex, short signatureIndex,
				short exceptionCount, short signatureAttrIndex)
		{
			this.methodSymbol = methodSymbol;
			this.nameIndex = nameIndex;
			this.signatureIndex = signatureIndex;
			this.exceptionCount = exceptionCount;
			this.signatureAttrIndex = signatureAttrIndex;
		}
	}

	/**
	 * One node per field holding its name, descriptor and generic signature indexes.
	 * constantValueIndex stays 0 unless the field's initializer was entered as a constant.
	 */
	private static class FieldSymbolList
	{
		FieldSymbolList next;
		FieldSymbol fieldSymbol;
		short nameIndex;
		short signatureIndex;
		short constantValueIndex;
		short signatureAttrIndex;

		FieldSymbolList(FieldSymbol fieldSymbol, short nameIndex, short signatureIndex,
				short signatureAttrIndex)
		{
			this.fieldSymbol = fieldSymbol;
			this.nameIndex = nameIndex;
			this.signatureIndex = signatureIndex;
			this.signatureAttrIndex = signatureAttrIndex;
		}
	}

	/**
	 * One InnerClasses entry as four pool or access values, written in this field order.
	 * innerNameIndex stays 0 for anonymous classes.
	 */
	private static class InnerClassesList
	{
		InnerClassesList next;
		short innerClassInfoIndex;
		short outerClassInfoIndex;
		short innerNameIndex;
		short innerClassAccess;
	}

}
