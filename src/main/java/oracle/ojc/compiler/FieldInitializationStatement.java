/*
 * Emits the bytecode that stores a field's initializer into the field. A static field gets the
 * value then putstatic; otherwise it gets local 0, then the value, then putfield.
 */
package oracle.ojc.compiler;

final class FieldInitializationStatement extends Statement
{
	FieldSymbol field;

	FieldInitializationStatement(StatementList parent, int pos, FieldSymbol field)
	{
		super(parent, pos, (byte)19);
		this.field = field;
	}

	void resolveAndCheck(Parser parser)
	{
	}

	void generateByteCode(ByteCodeGenerator codeGen)
	{
		FieldSymbol field = this.field;
		// Fields with flag bit 2 set get no store here.
		if ((field.flags & 2) != 0)
		{
			return;
		}

		Expression init = field.initializer;
		if (init == null)
		{
			// A missing initializer is only expected after an error has already been reported.
			assert codeGen.parser.errorFound;
			return;
		}

		short cpIndex = codeGen.constantPool.enterConstantPoolFieldRef(
			field.definingClass.getInternalName(), field.identifier.name,
			field.getSignature());

		if ((field.access & 8) != 0)
		{
			init.generateByteCode(codeGen);
			codeGen.generate_8_16(ByteCodeConstants.putstatic, cpIndex);
		}

		else
		{
			// Push this
			codeGen.loadLocalVariable(codeGen.parser.javaLangObjectSymbol,
					(short)0);

			init.generateByteCode(codeGen);
			// putfield
			codeGen.generate_8_16((byte)-75, cpIndex);
		}

		// The store consumed every operand pushed above, so the stack is empty again.
		codeGen.setOpStackHeight(0);
	}
}
