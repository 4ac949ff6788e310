/*
 * Represents a single-valued annotation element and writes it as a class-file element_value. The
 * value can be a constant, an enum constant, a class literal or a string. resolveAndCheck
 * validates and types the expression, and may wrap it in a one-element ArrayElementValue.
 * generateConstantPoolEntries then picks the tag and enters the constant pool indices.
 * getAttributeLength and write both depend on that tag, so they must run after it.
 */
package oracle.ojc.compiler;

import java.io.IOException;
import java.util.ArrayList;

final class ExpressionElementValue extends ElementValue
{
	Expression expr;
	/**
	 * Constant pool index of the value itself; for an enum it indexes the Utf8 entry of the
	 * constant's simple name.
	 */
	private short constantValueIndex;
	/**
	 * Used only with tag 'e', where it indexes the Utf8 entry of the enum type's signature.
	 */
	private short typeIndex;

	ExpressionElementValue(Identifier elementName, Expression expr, int pos,
		boolean isDefaultValue, boolean unused)
	{
		super(elementName, pos, isDefaultValue, unused);

		this.expr = expr;
	}

	/**
	 * On any error it sets CSF_ERRORFLAGGED on the annotation type and returns this, with expr
	 * left unresolved; otherwise it returns this or an array wrapper around it.
	 */
	ElementValue resolveAndCheck(Parser parser, Annotation annotation)
	{
		super.resolveAndCheck(parser, annotation);
		Expression resolved = expr.resolveAndCheck(parser);
		TypeSymbol tp = resolved.getType();

		RawClassSymbol anType =
			((ClassSymbol)annotation.annotationType).getClassSymbol();
		if (resolved == ErrorExpression.errorExpression || tp.isErroneous())
		{
			anType.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
			return this;
		}

		else if (tp.isEnum())
		{
			// Only enum constants are allowed
			if (resolved instanceof FieldExpression && (((FieldSymbol)
				(((FieldExpression)resolved).field)).access &
				0x4000) != 0)
			{
				// Intentionally empty
			}

			else
			{
				// Reached when an enum-typed value is anything other than a field whose access has
				// bit 0x4000 set.
				parser.error(Message.errorConstantRequired, resolved.pos, false);
				anType.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
				return this;
			}
		}

		else if (resolved.kind == Expression.EK_CONSTANT)
		{
			// A value that folded to a constant is still rejected when it was reached through a
			// field expression with a non-null thisArgument.
			if (expr instanceof FieldExpression &&
				((FieldExpression)expr).thisArgument != null)
			{
				parser.error(Message.errorConstantRequired, resolved.pos, false);
				anType.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
				return this;
			}
		}

		else if (resolved.kind != Expression.EK_CLASS)
		{
			// Apart from constants and enum constants, only class expressions (EK_CLASS) are
			// accepted.
			parser.error(Message.errorConstantRequired, resolved.pos, false);
			anType.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
			return this;
		}

		// From here expr holds the resolved form, which the numeric promotion below and constant
		// pool generation both use.
		expr = resolved;

		ElementValue result = this;
		// E.g. x = 5 for an int[] element becomes a one-element array value; typeSymbol is
		// narrowed to int so the check below compares against the element type, while the wrapper
		// keeps the array type.
		if (typeSymbol.isArrayType())
		{
			// A single value given for an array-typed element
			ArrayList arrayElems = new ArrayList(1);
			arrayElems.add(this);
			ArrayElementValue arrayElementValue = new ArrayElementValue(
				elementName, arrayElems, pos, (flags & 1) != 0,
				false);

			arrayElementValue.typeSymbol = typeSymbol;
			result = arrayElementValue;

			// Flag bit 1 moves to the wrapper, and bit 2 is set on this inner value.
			flags &= ~1;
			flags |= 2;

			typeSymbol = ((ArraySymbol)typeSymbol).baseType;
		}

		// A numeric mismatch is promoted, e.g. an int literal to a long element. An erroneous
		// promotion result is flagged, not reported here.
		if (!tp.equalTo(typeSymbol))
		{
			if (tp.isNumericType() && typeSymbol.isNumericType())
			{
				expr = expr.promoteType(parser, typeSymbol);
				if (expr.kind == Expression.EK_ERROR)
				{
					anType.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
				}
			}

			else
			{
				parser.error(Message.errorIncompatibleTypes, pos, false,
					tp.errorName(), typeSymbol.errorName());
				anType.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
			}
		}

		return result;
	}

	int getAttributeLength()
	{
		// Tag 'e' adds two u2 indices (type and constant name), every other tag adds one; the tag
		// is only known after generateConstantPoolEntries has run.
		return super.getAttributeLength() + (tag == 'e' ? 4 : 2);
	}

	void generateConstantPoolEntries(ClassFileWriter cfWriter,
		ConstantPool constantPool)
	{
		super.generateConstantPoolEntries(cfWriter, constantPool);

		TypeSymbol et = expr.getType();
		// typeClass selects the kind of constant pool entry and the element_value tag letter.
		switch (et.typeClass)
		{
		default:
			assert false;

		// boolean
		case 2:
			constantValueIndex = constantPool.enterConstantPoolInteger(
				((BooleanConstantExpression)expr).bval ? 1 : 0);

			tag = 'Z';
			break;

		// byte, char, short, int
		case 4:
			{
				int intValue;
				if (et.typeKind == 4)
				{
					// Masks to 16 bits so a char is stored as a value in 0..65535.
					intValue = ((CharConstantExpression)expr).cval & 0xffff;
				}

				else
				{
					intValue = ((IntConstantExpression)expr).ival;
				}

				constantValueIndex = constantPool.enterConstantPoolInteger(
					intValue);

				// byte, short and int constants all share IntConstantExpression; typeKind only
				// decides the tag.
				switch (et.typeKind)
				{
				case 3:
					tag = 'B';
					break;

				case 4:
					tag = 'C';
					break;

				case 5:
					tag = 'S';
					break;

				case 6:
					tag = 'I';
					break;

				default:
					assert false;
					tag = 'B';
					break;
				}
				break;
			}

		// long
		case 8:
			long longValue = ((LongConstantExpression)expr).lval;
			constantValueIndex = constantPool.enterConstantPoolLong(
				longValue);

			tag = 'J';
			break;

		// float
		case 16:
			float floatValue = ((FloatConstantExpression)expr).fval;
			constantValueIndex = constantPool.enterConstantPoolFloat(
				floatValue);

			tag = 'F';
			break;

		// double
		case 32:
			double doubleValue = ((DoubleConstantExpression)expr).dval;
			constantValueIndex = constantPool.enterConstantPoolDouble(
				doubleValue);

			tag = 'D';
			break;

		// reference
		case 64:
			if (et.isEnum())
			{
				// For enums, the field's type descriptor and the constant's simple name are
				// entered as Utf8 entries.
				typeIndex = constantPool.enterConstantPoolUtf8(
					((FieldExpression)expr).getType().getSignature());

				constantValueIndex = constantPool.enterConstantPoolUtf8(
					((FieldExpression)expr).field.identifier.name);

				tag = 'e';

			}

			else if (et.equalTo(cfWriter.parser.javaLangClassSymbol))
			{
				constantValueIndex = constantPool.enterConstantPoolUtf8(
					((ClassExpression)expr).classType.getSignature());

				tag = 'c';
			}

			else
			{
				// A reference value that is neither an enum nor a Class is stored as its string,
				// as a Utf8 entry.
				constantValueIndex = constantPool.enterConstantPoolUtf8(((StringConstantExpression)expr).sval);
				tag = 's';
			}

			break;
		}
	}

	void write(ClassFileWriter cfWriter) throws IOException
	{
		super.write(cfWriter);

		int i;
		// Indices are written big-endian, e.g. 0x0123 as 0x01 then 0x23; for enums the type index
		// comes before the name index.
		if(tag=='e')
		{
			i = cfWriter.ensureWriteBufferCapacity(4);
			byte[] buf = cfWriter.writeBuffer;

			buf[i++] = (byte)(typeIndex>>8);
			buf[i++] = (byte)typeIndex;
			buf[i++] = (byte)(constantValueIndex>>8);
			buf[i++] = (byte)constantValueIndex;
		}
		else
		{
			i = cfWriter.ensureWriteBufferCapacity(2);
			byte[] buf = cfWriter.writeBuffer;
			buf[i++] = (byte)(constantValueIndex>>8);
			buf[i++] = (byte)constantValueIndex;
		}

		// Advances the shared write position past the bytes just placed.
		cfWriter.writeBufferIndex = i;
	}
}
