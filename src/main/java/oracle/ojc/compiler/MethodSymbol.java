/*
 * Represents one method, constructor or initializer of a class being compiled, and drives its
 * checks and code output. resolveMethod checks the declaration for duplicates, enclosing-instance
 * access, throws types, static rules and overrides. It then resolves the body while tracking
 * definite assignment in the parser's defSet, posSet and useSet bitsets; the first fieldCount bits
 * stand for fields and the rest for local slots. generateMethod later passes the resolved
 * statements to a ByteCodeGenerator, and does nothing if resolveMethod already dropped them
 * because no code is to be produced.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.BitSet;

final class MethodSymbol extends Symbol
{
  /**
   * Next method with the same identifier; resolveMethod scans this chain for duplicates, and the
   * override and interface searches walk it for candidates.
   */
  MethodSymbol nextWithSameName;

  /**
   * Next method in the defining class's method list.
   */
  MethodSymbol nextInClass;

  RawClassSymbol definingClass;

  TypeParameterList typeParameterList;

  ArgumentVariableList argumentList;

  TypeSymbol resultType;

  int tpos;

  ThrowsList throwsList;

  Object annotation;

  /**
   * Filled on the first getSignature call and returned unchanged afterward, so arguments added
   * later are not reflected in it.
   */
  char[] signature;

  short access;

  short flags;

  /**
   * Counts declared arguments, one per argument whatever its slot size.
   */
  short argCount;

  short actualArgCount; // Includes the extra slot of two-slot arguments

  /**
   * Next free local variable slot; arguments take the first slots, and the final value is the slot
   * total used to size the checking bitsets.
   */
  short localVarCount;

  /**
   * Exists only when the constructor gets withCompiledData; addArgument, addFieldInitializer,
   * resolveMethod and generateMethod dereference it without a null check.
   */
  CompiledMethodData cmd;

  /**
   * Bit values kept in flags, tested with & and set with |.
   */
  final static short MSF_NONE = 0,

  MSF_SYNTHETIC = 0x01,

  MSF_CONSTRUCTOR_CALL_THIS = 0x02,

  MSF_DEPRECATED = 0x04,

  MSF_RESOLVED = 0x08,

  MSF_USED = 0x10,

  MSF_GENERATED = 0x20,

  MSF_DEFAULTVALUE = 0x40,

  MSF_HAS_PARAMETER_ANNOTATIONS = 0x40,

  MSF_CHECK_OVERRIDE = 0x0080,

  MSF_INVOLVES_GENERICS = 0x0100,

  MSF_DEFAULT_CONSTRUCTOR = 0x0200;

  MethodSymbol(int pos, RawClassSymbol definingClass, Identifier identifier, 
               TypeSymbol resultType, int tpos, short access, 
               Annotation annotation, boolean withCompiledData)
  {
    // Kind code 8 is the same code the override and interface searches pass to
    // lookupSpecificSymbolInScope when looking up methods.
    super((byte)8, pos, identifier);
    this.definingClass = definingClass;
    this.resultType = resultType;
    this.tpos = tpos;
    this.access = access;
    this.annotation = annotation;

    // Every method symbol counts toward its class, with or without compiled data, so
    // definingClass.cd must already exist.
    definingClass.cd.methodCount++;
    
    if (withCompiledData)
    {
      this.cmd = new CompiledMethodData();
      // Indexed by local slot, since addArgument adds one entry per slot;
      // doneLocalVariableChecking maps a bit index minus fieldCount straight back to a variable.
      this.cmd.localVariables = new ArrayList(10);
    }
  }

  void deprecate()
  {
    this.flags = (short)(this.flags | MSF_DEPRECATED);
  }
  
  boolean isDeprecated()
  {
    return ((this.flags & MSF_DEPRECATED) != 0);
  }

  boolean isSynthetic()
  {
    return ((this.flags & MSF_SYNTHETIC) != 0);
  }

  boolean isErroneous()
  {
    // Erroneous when the class, the result type or any argument is; a method with no arguments
    // skips the argument test.
    return (this.definingClass.isErroneous() ||
            this.resultType.isErroneous() ||
            ((this.argumentList != null) && this.argumentList.isErroneous()));
  }

  String errorName()
  {
    if (isErroneous())
    {
      return "";
    }
    else if (isConstructor())
    {
      // Built as the constructor prefix, the class identifier and the argument types joined by ",
      // ", e.g. prefix C(int, long); hidden inner-class arguments are not listed.
      StringBuffer buffer = new StringBuffer(Message.constructorString);
      buffer.append(' ');
      buffer.append(this.definingClass.identifier.toString());
      buffer.append('(');
      for (ArgumentVariableList asl = this.argumentList; asl != null;
           asl = asl.next)
      {
        buffer.append(asl.argSymbol.type.toString());
        if (asl.next != null)
        {
          buffer.append(", ");
        }
      }
      buffer.append(')');
      return buffer.toString();
    }
    else if (this.identifier == Identifier.classInitializerIdentifier)
    {
      return Message.classInitializerString;
    }
    else
    {
      StringBuffer buffer = new StringBuffer(Message.methodString);
      buffer.append(' ');
      buffer.append(this.identifier.toString());
      buffer.append('(');
      for (ArgumentVariableList asl = this.argumentList; asl != null;
           asl = asl.next)
      {
        buffer.append(asl.argSymbol.type.toString());
        if (asl.next != null)
        {
          buffer.append(", ");
        }
      }
      buffer.append(')');
      return buffer.toString();
    }
  }

  String kindName()
  {
    return isConstructor() ? Message.constructorString:Message.methodString;
  }
  
  char[] getSignature()
  {
    // Built once. With two declared arguments whose signatures are 1 and 18 chars and a 1-char
    // result, signatureLength ends at 2 + 1 + 18 = 21, the 2 covering the parentheses, and the
    // array gets 21 + 1 = 22 chars.
    if (this.signature == null)
    {
      int argCount = this.argCount;
      
      // Inner-class constructors also take hidden arguments, so the slot array is sized by adding
      // one for every entry in hiddenArgumentList.
      if (isConstructor() && this.definingClass.isInnerClass())
      {
        for (InnerClassSymbol.HiddenArgumentList hasl = 
               ((InnerClassSymbol)this.definingClass).hiddenArgumentList; 
             hasl != null; hasl = hasl.next)
        {
          argCount++;
        }
      }
      
      char[][] args = new char[argCount][];
      int signatureLength = 2;
      int index = 0;

      // the outer instances precede the declared arguments
      if (isConstructor() && this.definingClass.isInnerClass())
      {
        for (InnerClassSymbol.HiddenArgumentList hasl = 
               ((InnerClassSymbol)this.definingClass).hiddenArgumentList; 
             hasl != null; hasl = hasl.next)
        {
          if ((hasl.kind == InnerClassSymbol.HiddenArgumentList.HA_OUTER_THIS) || (hasl.kind == InnerClassSymbol.HiddenArgumentList.HA_SUPER_OUTER_THIS))
          {
            char[] signature = hasl.type.getSignature();
            args[index++] = signature;
            signatureLength += signature.length;
          }
        }
      }

      for (ArgumentVariableList asl = this.argumentList; asl != null; 
           asl = asl.next)
      {
        char[] signature = asl.argSymbol.getSignature();
        args[index++] = signature;
        signatureLength += signature.length;
      }

      // the final locals follow the declared arguments
      if (isConstructor() && this.definingClass.isInnerClass())
      {
        for (InnerClassSymbol.HiddenArgumentList hasl = 
               ((InnerClassSymbol)this.definingClass).hiddenArgumentList; 
             hasl != null; hasl = hasl.next)
        {
          if (hasl.kind == InnerClassSymbol.HiddenArgumentList.HA_FINAL_LOCAL)
          {
            char[] signature = hasl.type.getSignature();
            args[index++] = signature;
            signatureLength += signature.length;
          }
        }
      }

      char[] sig = this.resultType.getSignature();

      this.signature = new char[signatureLength + sig.length];
      this.signature[0] = '(';
      int s = 1;
      
      // Copies the parts in the order collected: outer instances, declared arguments, then final
      // locals.
      for (int i = 0; i < argCount; i++)
      {
        char[] a = args[i];
        System.arraycopy(a, 0, this.signature, s, a.length);
        s += a.length;
      }

      // The closing parenthesis goes right after the last argument, and the result signature fills
      // the rest of the array.
      this.signature[s++] = ')';
      System.arraycopy(sig, 0, this.signature, s, sig.length);
    }

    return this.signature;
  }

  protected void toString(StringBuffer buffer)
  {
    // Produces the shape result Class.name(type, type); a constructor shows the class name instead
    // of its internal identifier.
    this.resultType.toString(buffer);
    buffer.append(' ');
    buffer.append(this.definingClass.toString());
    buffer.append('.');
    
    if (this.identifier == Identifier.initializerIdentifier)
    {
      buffer.append(this.definingClass.getClassName());
    }
    else
    {
      buffer.append(this.identifier.name);
    }
    
    buffer.append('(');
    
    for (ArgumentVariableList asl = this.argumentList; 
         asl != null; asl = asl.next)
    {
      asl.argSymbol.type.toString(buffer);
      if (asl.next != null)
      {
        buffer.append(", ");
      }
    }
    
    buffer.append(')');
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer(80);
    toString(buffer);
    return buffer.toString();
  }

  Annotation getAnnotations()
  {
    // Bridge methods report no annotations even when one is stored.
    if (isBridgeMethod())
    {
      return null;
    }

    return (Annotation)this.annotation;
  }

  byte getAnnotationTarget()
  {
    return isConstructor() ? RawClassSymbol.AnnotationClassData.TARGET_CONSTRUCTOR :
      RawClassSymbol.AnnotationClassData.TARGET_METHOD;
  }
  
  boolean isGenerated()
  {
    return ((this.flags & MSF_GENERATED) != 0);
  }

  boolean isConstructor()
  {
    // Identifiers are compared by reference, so this relies on every constructor sharing the
    // single initializerIdentifier instance.
    return (this.identifier == Identifier.initializerIdentifier);
  }

  boolean isClassInitializer()
  {
    return (this.identifier == Identifier.classInitializerIdentifier);
  }

  boolean isDynamicInitializer()
  {
    return (this.identifier == Identifier.dynamicInitializerIdentifier);
  }

  boolean isDefaultConstructor()
  {
    return ((this.flags & MSF_DEFAULT_CONSTRUCTOR) != 0);
  }

  boolean isBridgeMethod()
  {
    return ((this.access & 0x40) != 0);
  }

  boolean involvesGenerics()
  {
    return ((this.flags & MSF_INVOLVES_GENERICS) != 0);
  }

  ArgumentVariableSymbol addArgument(TypeSymbol typeSymbol)
  {
    // The argument takes the current free slot, then localVarCount moves past it; cmd must exist.
    ArgumentVariableSymbol argSymbol = 
       new ArgumentVariableSymbol(0, this, null, typeSymbol, 0, (short)0, null,
                                  this.localVarCount++);
    
    this.cmd.localVariables.add(argSymbol);
    
    // these argument types occupy a second local variable slot
    if ((typeSymbol.typeClass & 0x28) != 0)
    {
      // Example: a two-slot argument then an ordinary one puts the first in slot 0 with a null in
      // slot 1 and the second in slot 2, leaving argCount 2, actualArgCount 3 and localVarCount 3.
      this.actualArgCount++;
      this.localVarCount++;

      // The null keeps localVariables indexed by slot; doneLocalVariableChecking skips null
      // entries.
      this.cmd.localVariables.add(null);
    }

    this.actualArgCount++;
    this.argCount++;
    ArgumentVariableList asl = new ArgumentVariableList(argSymbol);
    
    // New arguments are appended at the tail by walking the list, so the list keeps the order of
    // addArgument calls.
    if (this.argumentList != null)
    {
      for (ArgumentVariableList al = this.argumentList; ; al = al.next)
      {
        if (al.next == null)
        {
          al.next = asl;
          break;
        }
      }
    }
    else
    {
      this.argumentList = asl;
    }
    
    return argSymbol;
  }

  boolean isAccessible(ClassSymbol currentClassSymbol, 
                       ClassSymbol referenceSymbol)
  {
    // Access first requires that the class through which the method is reached is itself
    // accessible from the current class.
    if (!referenceSymbol.isAccessible(currentClassSymbol))
    {
      return false;
    }
    
    // The low three access bits pick the rule: 1 allows any caller, 2 only code in the defining
    // class reaching it through that class, 4 the subclass rule below, any other value package
    // access.
    switch (this.access & 7)
    {
      case 1:
      {
        return true;
      }
      case 2:
      {
        return this.definingClass.equalTo(currentClassSymbol) &&
               this.definingClass.equalTo(referenceSymbol);
      }
      case 4:
      {
        // For value 4 a static method only needs the caller to be the defining class or a
        // subclass; an instance method also needs the reference class to be the caller's class or
        // a subclass. Failing both falls through to the same-package rule.
        if (this.definingClass.equalTo(currentClassSymbol) ||
            this.definingClass.isSuperclass(currentClassSymbol))
        {
          if ((this.access & 8) != 0)
          {
            return true;
          }
          else if (currentClassSymbol.equalTo(referenceSymbol) ||
                   currentClassSymbol.isSuperclass(referenceSymbol))
          {
            return true;
          }
        }
        // FALL THROUGH!
      }
      default:
      {
        return this.definingClass.inSamePackage(currentClassSymbol);
      }
    }
  }
                       
  boolean checkThrowsList(ClassSymbol exception)
  {
    // True when any declared throws type equals the exception or is a superclass of it; an empty
    // throws list gives false.
    for (ThrowsList tl = this.throwsList; tl != null; tl = tl.next)
    {
      ClassSymbol throwsSymbol = (ClassSymbol)tl.throwsType;

      if (exception.equalTo(throwsSymbol) ||
          throwsSymbol.isSuperclass(exception))
      {
        return true;
      }        
    }
    
    return false;
  }

  Statement getFirstStatement()
  {
    return ((this.cmd == null) || (this.cmd.statementList == null)) ? null :
      this.cmd.statementList.first;
  }

  boolean compareMethod(Identifier identifier, ArgumentVariableList asl,
                        TypeSymbol returnTypeSymbol)
  {
    // Identifiers compare by reference. Two present argument lists compare with equals, otherwise
    // both must be null; a null returnTypeSymbol skips the result type test.
    if (this.identifier != identifier)
    {
      return false;
    }
    else if ((asl != null) && (this.argumentList != null))
    {
      if (!this.argumentList.equals(asl))
      {
        return false;
      }
    }
    else if (this.argumentList != asl)
    {
      return false;
    }

    return (returnTypeSymbol == null) ? true :
      this.resultType.equalTo(returnTypeSymbol);
  }
  
  private void initLocalVariableChecking(Parser parser)
  {
    // Bits 0 to fieldCount-1 are fields by FieldSymbol.index and fieldCount+slot are locals;
    // parameter slots start definitely and possibly assigned.
    short fieldCount = this.definingClass.cd.fieldCount;
    int max = fieldCount + this.localVarCount;

    parser.defSet = new BitSet(max);
    parser.posSet = new BitSet(max);
    parser.useSet = new BitSet(max);
    parser.defSet.set(fieldCount, fieldCount + this.actualArgCount);
    parser.posSet.set(fieldCount, fieldCount + this.actualArgCount);
    
    // A class initializer marks instance fields, and fields already carrying any flag bit outside
    // 0x7fff, as assigned, so only the remaining static fields are tracked.
    if (isClassInitializer())
    {
      for (FieldSymbol fieldSymbol = this.definingClass.cd.fieldList; 
           fieldSymbol != null; fieldSymbol = fieldSymbol.nextInClass)
      {
        if ((fieldSymbol.access & 8) == 0 ||
            (fieldSymbol.flags & ~0x7fff) != 0)
        {
          parser.defSet.set(fieldSymbol.index);
          parser.posSet.set(fieldSymbol.index);
        }
      }
    }
    else if (isConstructor())
    {
      if ((this.flags & MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS) != 0)
      {
        // a call to this() initializes all fields
        parser.defSet.set(0, fieldCount);
        parser.posSet.set(0, fieldCount);
      }
      else
      {
        // Without this(), static fields and fields already carrying bits outside 0x7fff count as
        // assigned, so only the remaining instance fields are tracked.
        for (FieldSymbol fieldSymbol = this.definingClass.cd.fieldList; 
             fieldSymbol != null; fieldSymbol = fieldSymbol.nextInClass)
        {
          if ((fieldSymbol.access & 8) != 0 ||
              (fieldSymbol.flags & ~0x7fff) != 0)
          {
            parser.defSet.set(fieldSymbol.index);
            parser.posSet.set(fieldSymbol.index);
          }
        }
      }
    }
    else if (this.identifier == Identifier.dynamicInitializerIdentifier)
    {
      // Instance initializers track instance fields the same way as a constructor without this().
      for (FieldSymbol fieldSymbol = this.definingClass.cd.fieldList; 
           fieldSymbol != null; fieldSymbol = fieldSymbol.nextInClass)
      {
        if ((fieldSymbol.access & 8) != 0 ||
            (fieldSymbol.flags & ~0x7fff) != 0)
        {
          parser.defSet.set(fieldSymbol.index);
          parser.posSet.set(fieldSymbol.index);
        }
      }
    }
    else
    {
      // all fields count as initialized
      
      parser.defSet.set(0, fieldCount);
      parser.posSet.set(0, fieldCount);
    }
  }
  
  private void doneLocalVariableChecking(Parser parser)
  {
    short fieldCount = this.definingClass.cd.fieldCount;
    int max = fieldCount + this.localVarCount;

    // Each static field the class initializer definitely assigned gets the bits outside 0x7fff
    // set, which later initLocalVariableChecking runs treat as already assigned.
    if (isClassInitializer())
    {
      for (FieldSymbol fieldSymbol = this.definingClass.cd.fieldList; 
           fieldSymbol != null; fieldSymbol = fieldSymbol.nextInClass)
      {
        if ((fieldSymbol.access & 8) != 0)
        {
          if (parser.defSet.get(fieldSymbol.index))
          {
            fieldSymbol.flags |= 0xffff8000;
          }
        }
      }
    }
    else if (isConstructor())
    {
      // A constructor that calls this() records nothing; otherwise each tracked instance field it
      // leaves not definitely assigned gets bit 0x4000.
      if ((this.flags & MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS) == 0)
      {
        for (FieldSymbol fieldSymbol = this.definingClass.cd.fieldList; 
             fieldSymbol != null; fieldSymbol = fieldSymbol.nextInClass)
        {
          if (((fieldSymbol.access & 8) == 0) &&
              ((fieldSymbol.flags & ~0x7fff) == 0))
          {
            if (!parser.defSet.get(fieldSymbol.index))
            {
              fieldSymbol.flags |= 0x4000;
            }
          }
        }
      }
    }
    else if (this.identifier == Identifier.dynamicInitializerIdentifier)
    {
      // Definitely assigned instance fields get the high bits, which later constructor checks
      // treat as assigned; fields only possibly assigned get 0x4000.
      for (FieldSymbol fieldSymbol = this.definingClass.cd.fieldList; 
           fieldSymbol != null; fieldSymbol = fieldSymbol.nextInClass)
      {
        if (((fieldSymbol.access & 8) == 0) &&
            ((fieldSymbol.flags & ~0x7fff) == 0))
        {
          if (parser.defSet.get(fieldSymbol.index))
          {
            fieldSymbol.flags |= 0xffff8000;
          }
          else if (parser.posSet.get(fieldSymbol.index))
          {
            fieldSymbol.flags |= 0x4000;
          }
        }
      }
    }

    // Scans every local slot never marked used; null placeholders and variables without an
    // identifier give no message.
    for (int index = fieldCount; index < max; index++)
    {
      if (!parser.useSet.get(index))
      {
        MethodVariableSymbol varSym = 
          (MethodVariableSymbol)this.cmd.localVariables.get(index - fieldCount);
        
        if ((varSym != null) && (varSym.identifier != null))
        {
          // definitely assigned
          
          if (parser.defSet.get(index))
          {
            // Slots below fieldCount + actualArgCount are parameters, so an unused parameter gets
            // its own warning.
            if (index < (fieldCount + this.actualArgCount))
            {
              parser.warning(varSym, Message.warningParameterNeverUsed, 
                             varSym.pos, varSym.identifier.toString());
            }
            else if ((varSym.flags & 4) != 0)
            {
              parser.warning(varSym, Message.warningCatchVarNeverUsed, 
                             varSym.pos, varSym.identifier.toString());
            }
            else
            {
              parser.warning(varSym, Message.warningVarAssignmentNeverUsed, 
                             varSym.pos, varSym.errorName());
            }
          }
          else if ((parser.exitDefSet != null && parser.exitDefSet.get(index)) 
                   || parser.posSet.get(index))
          {
            // not used but possibly assigned / definitely assigned when exiting
          }
          else if ((varSym.flags & 4) != 0)
          {
            if ((varSym.flags & 1) == 0)
            {
              parser.warning(varSym, Message.warningCatchVarNeverUsed,
                             varSym.pos, varSym.identifier.toString());
            }
          }
          else if ((varSym.flags & 1) != 0)
          {
            if ((varSym.flags & 2) == 0)
            {
              parser.error(Message.errorNotInitialized, varSym.pos, 
                           varSym.isErroneous(), varSym.errorName());
            }
          }
          else
          {
            parser.warning(varSym, Message.warningVariableNeverUsed,
                           varSym.pos, varSym.errorName());
          }
        }
      }
    }
    
    // Clears the per-method sets so the next method's initLocalVariableChecking starts fresh.
    parser.exitDefSet = null;
    parser.useSet = null;
    parser.defSet = null;
  }

  void resolveTypeParameters(Parser parser)
  {
    if (this.typeParameterList != null)
    {
      this.typeParameterList.resolve(parser);
    }
  }

  void resolveMethod(Parser parser)
  {
    // Only methods with a body get MSF_RESOLVED, so a bodiless method repeats these checks on
    // every call.
    if ((this.flags & MSF_RESOLVED) != 0)
    {
      return;
    }
    
    // check for duplicate definition
    
    for (MethodSymbol ms = this.nextWithSameName; ms != null;
         ms = ms.nextWithSameName)
    {
      // Only methods later in the same-name chain are compared, so each pair is checked once from
      // its earlier entry, and generated methods are never reported.
      if (ms.isGenerated())
      {
        continue;
      }
      
      // With access bit 0x80, equal full signatures report errorAlreadyDefined at the other method
      // and stop the scan. Otherwise equal argument counts with identical argument lists report a
      // duplicate and keep scanning; a null argument list with an equal count means neither takes
      // arguments.
      if (((this.access & 0x80) != 0) && 
          Identifier.compare(ms.getSignature(), getSignature()))
      {
        parser.error(Message.errorAlreadyDefined, ms.pos, false, errorName());
        break;
      }
      else if (((this.argCount == ms.argCount) &&
                ((this.argumentList == null) ||
                 this.argumentList.identical(ms.argumentList))))
      {
        parser.error(Message.errorDuplicateDefinition,
                     ms.pos, isErroneous(),
                     errorName() + " " + Message.inString + " " + 
                     this.definingClass.errorName());
      }
    }

    // Generated methods get only the duplicate check.
    if (isGenerated())
    {
      return;
    }

    // check if constructor is able to access its superclass 
    
    if (isConstructor() && 
        (parser.currentClassSymbol.superClass != null))
    {
      ClassSymbol superclassSymbol = 
        parser.currentClassSymbol.superClass.getClassSymbol();

      // Applies when the superclass needs an enclosing instance and the current class is not
      // anonymous.
      if (superclassSymbol.isNonStaticInnerClass() &&
          !parser.currentClassSymbol.isAnonymousInnerClass())
      {
        ClassSymbol enclosingInstanceClass = null;
        
        if (parser.currentClassSymbol.isInnerClass())
        {
          enclosingInstanceClass = superclassSymbol.getOuterClass();
          
          // Walks outward from the current class until an outer class equals or subclasses the
          // superclass's outer class and so can supply the instance. The walk ends at the first
          // non-inner class, leaving null when none matched.
          for (ClassSymbol outerClassSymbol = 
                 parser.currentClassSymbol.getOuterClass(); ; 
               outerClassSymbol = outerClassSymbol.getOuterClass())
          {
            if (enclosingInstanceClass.equalTo(outerClassSymbol) || 
                enclosingInstanceClass.isSuperclass(outerClassSymbol))
            {
              enclosingInstanceClass = outerClassSymbol;
              break;
            }
            else if (!outerClassSymbol.isInnerClass())
            {
              enclosingInstanceClass = null;
              break;
            }
          }
        }

        // With no implicit enclosing instance, the first statement must be a super(...) call
        // qualified by an outer expression; a missing first statement, or one that is not an
        // expression statement, is an error.
        if (enclosingInstanceClass == null)
        {
          Statement oldStatement = parser.currentStatement;

          // The first statement becomes currentStatement during these checks, and finally restores
          // the old one even if reporting throws.
          parser.currentStatement = getFirstStatement();

          try
          {
            if (parser.currentStatement == null || 
                !(parser.currentStatement instanceof ExpressionStatement))
            {
              parser.error(Message.errorInstanceNotInScope, this.pos, false,
                           parser.currentClassSymbol.superClass.errorName());
            }
            else
            {
              ExpressionStatement expressionStatement = 
                 (ExpressionStatement)parser.currentStatement;
              
              if (expressionStatement.expr instanceof InvokeExpression)
              {
                InvokeExpression invokeExpression = 
                  (InvokeExpression)expressionStatement.expr;
                
                if ((invokeExpression.flags & InvokeExpression.IEF_SUPER_CONSTR_CALL) != 0)
                {
                  // call to super must be explicitly qualified 
                  
                  Expression expr = invokeExpression.thisArgument;

                  if ((expr == null) || !(expr instanceof SuperExpression) ||
                      (((SuperExpression)expr).outerClassExpr == null))
                  {
                    parser.error(Message.errorInstanceNotInScope,
                                 this.pos, false,
                                 parser.currentClassSymbol.superClass.
                                 errorName());
                  }
                }
              }
            }
          }
          finally 
          {
            parser.currentStatement = oldStatement;
          }
        }
      }
    }
    
    resolveTypeParameters(parser);

    // check throws list
    
    CompiledThrowsList tl = (CompiledThrowsList)this.throwsList;
    
    // The cast assumes the entries here are CompiledThrowsList, whose getPos gives the source
    // position for errors.
    while (tl != null)
    {
      TypeSymbol type = tl.throwsType;
      if (type != null)
      {
        // A type parameter is checked through its class symbol; the resolved type must be a class
        // equal to or derived from java.lang.Throwable.
        if (type.isTypeParameter())
        {
          type = ((TypeParameterSymbol)type).getClassSymbol();
        }

        type = type.resolveType(parser, tl.getPos(), false, true, false);

        if (!type.isClass() ||
            ((!type.equalTo(parser.javaLangThrowableSymbol)) &&
             !parser.javaLangThrowableSymbol.isSuperclass((ClassSymbol)type)))
        {
          parser.error(Message.errorIncompatibleTypes, tl.getPos(),
                       type.isErroneous(), type.errorName(),
                       "java.lang.Throwable");
        }
      }

      tl = (CompiledThrowsList)tl.next;
    }
    
    // enforce static rules

    if (((this.access & 8) != 0) &&
        !isClassInitializer() && !isSynthetic() &&
        !parser.currentClassSymbol.isInterface() && 
        (parser.currentClassSymbol.isNonStaticInnerClass() ||
         parser.currentClassSymbol.isLocalInnerClass()))
    {
      // Reached for static methods, other than class initializers and synthetic ones, declared in
      // non-static inner or local classes outside interfaces.
      parser.error(Message.errorInnerCannotHaveStatics, this.pos, false);
    }
    
    // check override definition of super class
    
    if (((this.flags & MethodSymbol.MSF_CHECK_OVERRIDE) != 0) &&
        (this.definingClass.superClass != null))
    {
      // MSF_CHECK_OVERRIDE requires a matching method in some superclass; the search climbs the
      // superclass chain one class per pass of the outer loop.
      ClassSymbol superclassSymbol = this.definingClass.superClass;
      // Fills the signature cache before compareMethods runs.
      getSignature();

      boolean isOverrideDefinition = false;
      
      while (true)
      {
        MethodSymbol methodSymbol = 
          (MethodSymbol)superclassSymbol.getClassScope().
             lookupSpecificSymbolInScope(this.identifier, 8, true);

// A non-bridge same-name candidate whose parameters match via compareMethods is accepted when the
// adjusted result types are equal. From source 1.5 it is also accepted when both are reference
// types and the overriding result is return-substitutable.
outer:  while (methodSymbol != null) 
        {
          // bridge methods are skipped
        
          if (!methodSymbol.isBridgeMethod())
          {
            if (this.definingClass.compareMethods(this, superclassSymbol, 
                                                  methodSymbol))
            {
              // On a parameterized superclass, both result types are rewritten with its type
              // arguments before comparing.
              TypeSymbol overriddenResult = methodSymbol.resultType;
              TypeSymbol overridingResult = this.resultType;
              
              if (superclassSymbol.isParameterizedClass())
              {
                ParameterizedClassSymbol pcs = 
                  (ParameterizedClassSymbol)superclassSymbol;
                
                TypeParameterList superclassTypeParameterList = null;
                TypeVariableList typeArgumentList = pcs.typeVariableList;

                if (typeArgumentList != null)
                {
                  superclassTypeParameterList = 
                    pcs.genericClassSymbol.cd.getTypeParameterList();
                }

                overriddenResult = overriddenResult.
                     replaceTypeParameters(this.definingClass, 
                                           superclassTypeParameterList, 
                                           typeArgumentList, null);
                
                overridingResult = overridingResult.
                     replaceTypeParameters(this.definingClass, 
                                           superclassTypeParameterList, 
                                           typeArgumentList, null);
              }

              // an inner class of a generic class: with the outer use's type arguments
              overriddenResult = ParameterizedClassSymbol.outerView(superclassSymbol, overriddenResult);

              // the type parameters of two generic methods correspond by position
              if (methodSymbol.typeParameterList != null && this.typeParameterList != null)
                overriddenResult = overriddenResult.applyTypeVariables(methodSymbol.typeParameterList,
                    TypeVariableList.newTypeVariableList(this.typeParameterList));

              if (overridingResult.equalTo(overriddenResult))
              {
                isOverrideDefinition = true;
                break outer;
              }

              if ((parser.options.sourceJDKVersion >= Options.JDK_1_5_0) &&
                  overriddenResult.isReferenceType() &&
                  overridingResult.isReferenceType())
              {
                if (((ReferenceTypeSymbol)overriddenResult).isReturnSubstitutable
                      (parser, (ReferenceTypeSymbol)overridingResult))
                {
                  isOverrideDefinition = true;
                  break outer;
                }
              }
            }
          }
          
          // try next one with the same name
            
          methodSymbol = methodSymbol.nextWithSameName;
        }
        
        if (isOverrideDefinition)
        {
          break;
        }
  
        // When the chain runs out, source below 1.6 reports errorDoesNotOverride; from 1.6 a
        // matching method in an implemented interface is accepted instead.
        if ((superclassSymbol = superclassSymbol.getSuperClassSymbol()) == null)
        {
          if (parser.options.sourceJDKVersion < Options.JDK_1_6_0 || !implementsInterfaceMethod(this.definingClass))
            parser.error(Message.errorDoesNotOverride, this.pos, false, 
                         errorName());
          break;
        }
      }      
    }

    StatementList statementList = this.cmd.statementList;
    
    if (statementList != null)
    {
      parser.currentMethodSymbol = this;

      // The bitsets must be set up before the body is resolved and read back afterward;
      // doneLocalVariableChecking also releases them.
      initLocalVariableChecking(parser);

      // Constructors start with thisInitialized false; every other kind of method starts with it
      // true.
      parser.thisInitialized = !isConstructor();
      parser.estimatedLineCount = 0;
      
      statementList.resolveAndCheck(parser);

      // The return statement is added after the body is resolved and before the line estimate is
      // saved.
      parser.addReturnStatement(this, statementList);

      this.cmd.estimatedLineCount = parser.estimatedLineCount;

      doneLocalVariableChecking(parser);
    
      this.flags |= MethodSymbol.MSF_RESOLVED;
      parser.currentStatement = null;
      parser.currentMethodSymbol = null;
    }

    // Dropping the statements here leaves generateMethod with nothing to generate, consistent with
    // its own test of the same options.
    if (parser.options.noCodeGeneration || 
        (parser.errorFound && !parser.options.generateClassesDespiteErrors))
    {
      // release statement data
      
      this.cmd.statementList = null;
    }
  }

  /** From source 1.6 @Override also marks the implementation of an interface method. */
  private boolean implementsInterfaceMethod(ClassSymbol c)
  {
    // Checks each class up the superclass chain and every interface it implements, recursing into
    // each interface's own list, for a same-name method whose parameters match via compareMethods.
    for (; c != null; c = c.getSuperClassSymbol())
      for (ImplementationList l = c.getImplementationList(); l != null; l = l.next)
      {
        for (MethodSymbol m = (MethodSymbol) l.interfaceSymbol.getClassScope().lookupSpecificSymbolInScope(this.identifier, 8, true);
             m != null; m = m.nextWithSameName)
          if (this.definingClass.compareMethods(this, l.interfaceSymbol, m))
            return true;
        if (implementsInterfaceMethod(l.interfaceSymbol))
          return true;
      }
    return false;
  }

  void generateMethod(Parser parser)
  {
    StatementList statementList = this.cmd.statementList;
    
    if (statementList != null)
    {
      parser.currentMethodSymbol = this;

      // The statements are detached first, so a second call finds null and generates nothing.
      this.cmd.statementList = null;
      
      if (!parser.options.noCodeGeneration &&
          !(parser.errorFound && !parser.options.generateClassesDespiteErrors))
      {
        boolean classInitializer = isClassInitializer();
        
        if (classInitializer)
        {
          // A class initializer gets one more estimated line before generation starts.
          this.cmd.estimatedLineCount++;
        }
        
        ByteCodeGenerator bcg = new ByteCodeGenerator(parser, this);
        
        // Each pass repeats the prologue and the whole body until bcg.finish() returns true.
        do 
        {
          if (classInitializer)
          {
            bcg.generateClassInitalizerPrologue();
          }
        
          // An erroneous method gets only the error expression's code in place of its statements.
          if (isErroneous())
          {
            ErrorExpression.errorExpression.generateByteCode(bcg);
          }
          else
          {
            statementList.generateByteCode(bcg);
          }
        }
        while (!bcg.finish());
      }

      parser.currentMethodSymbol = null;
    }
  }

  /**
   * Unlike getSignature this is rebuilt on each call and includes no hidden constructor arguments.
   * It emits type parameters, generic argument and result types, then each throws type that is a
   * type parameter after '^'; other throws types are omitted.
   */
  char[] getMethodSignature()
  {
    StringBuffer buffer = new StringBuffer();

    TypeParameterList typeParameterList = this.typeParameterList;
    if (typeParameterList != null)
    {
      typeParameterList.getSignature(buffer);
    }
    
    buffer.append('(');

    for (ArgumentVariableList asl = this.argumentList; asl != null;
         asl = asl.next)
    {
      buffer.append(asl.argSymbol.type.getGenericSignature());
    }

    buffer.append(')');
    
    buffer.append(this.resultType.getGenericSignature());
    
    for (ThrowsList tl = this.throwsList; tl != null; tl = tl.next)
    {
      TypeSymbol throwsType = tl.throwsType;
      if (throwsType.isTypeParameter())
      {
        buffer.append('^');
        buffer.append(throwsType.getGenericSignature());
      }
    }
    
    return buffer.toString().toCharArray();
  }

  void addFieldInitializer(FieldSymbol fieldSymbol, int pos)
  {
    // Requires cmd with an existing statementList; the initializer is added to the current
    // statements.
    FieldInitializationStatement fis = 
      new FieldInitializationStatement(this.cmd.statementList, pos, fieldSymbol);
  
    this.cmd.statementList.add(fis);
  }

  /**
   * Per-method compile state: the statements, line estimate and local variable list used in this
   * class, plus code buffers and tables; each Len field pairs with the byte array after it.
   */
  final static class CompiledMethodData
  {
    StatementList statementList;

    int estimatedLineCount;

    int maxOpStackDepth;

    short lastLine;

    byte[] lineNumberTable;

    short localVarTableLen;

    byte[] localVarTable;

    byte[] ccLocalVarTable;

    short localVarTypeTableLen;

    byte[] localVarTypeTable;

    short exceptionTableLen;

    byte[] exceptionTable;

    byte[] codeBuffer;
    
    /**
     * Indexed by local slot, holding null for the second slot of each two-slot argument.
     */
    ArrayList localVariables;
  }

  /**
   * Singly linked list of declared throws types.
   */
  static class ThrowsList
  {
    ThrowsList next;
    TypeSymbol throwsType;
    
    ThrowsList(TypeSymbol throwsType)
    {
      this.throwsType = throwsType;
    }
    
    int getPos()
    {
      assert (false);
      return 0;
    }
    
    /**
     * Copies the entries in order into compiled entries with position 0; a null list yields null.
     */
    static CompiledThrowsList copyIntoCompiledThrowsList(ThrowsList tl)
    {
      CompiledThrowsList first = null;
      CompiledThrowsList last = null;

      while (tl != null)
      {
        CompiledThrowsList ctl = 
          new CompiledThrowsList(tl.throwsType, 0);
        
        tl = tl.next;

        if (last == null)
        {
          first = last = ctl;
        }
        else
        {
          last.next = ctl;
          last = ctl;
        }
      }

      return first;
    }
  }
  
  /**
   * Throws entry that carries a source position, which resolveMethod uses to place its errors.
   */
  final static class CompiledThrowsList extends ThrowsList
  {
    int pos;
    short index;
    
    CompiledThrowsList(TypeSymbol throwsType, int pos)
    {
      super(throwsType);
      this.pos = pos;
    }

    int getPos()
    {
      return this.pos;
    }
  }
}
