/*
 * Defines the compiler's numbered message templates and builds formatted messages from them.
 * During class initialization each template constant is created through err or warn, which take
 * consecutive ids from two static counters, so an id depends on where its constant sits in the
 * text. format copies a template's id and fills its %1..%3 placeholders from argument strings,
 * while substitePercentArgument replaces one placeholder in a plain string. The two usage screens
 * stay null until initializeMessages lays out the STANDARD and NONSTANDARD option tables as
 * two-column text.
 */
package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

/**
 * A compiler message. The static ids are templates (%1..%3 stand for the arguments); an Error or
 * Warning holds the formatted text in itself and in 'message'. Ids are numbered in declaration
 * order: warnings from 1 (the numbers of -warn:N and -nowarn:N), errors from 1001.
 */
public class Message {
    /**
     * Static initializers run in textual order, so these counters are set before any err or warn
     * call below; moved after them, the 1000 would overwrite the counts already taken. errors
     * starts at 1000, so the first error id is 1001; warnings starts at 0, so the first warning id
     * is 1.
     */
    private static int errors = 1000, warnings;

    int pos;
    /**
     * Points at the object itself in templates (set by the constructor) and in formatted messages
     * (set by format).
     */
    Message message;
    /**
     * The id shared by a template and every message formatted from it.
     */
    int number;
    /**
     * A template's text, with %1..%3 still in it, or the finished text after format.
     */
    String text;

    /**
     * Leaves number 0 and text and message null until format fills them.
     */
    Message() {
    }

    /**
     * Only err and warn call this, so each template gets its id from one of the two counters.
     */
    private Message(int number, String text) {
        this.number = number;
        this.text = text;
        message = this;
    }

    /**
     * Each call takes the next error id, so ids follow the order of the constants below:
     * errorAbstractInstantiation is 1001 and errorInitializerCompletes is 1125. Inserting or
     * removing a constant renumbers every error after it.
     */
    private static Message err(String text) {
        return new Message(++errors, text);
    }

    /**
     * Each call takes the next warning id: warningCatchVarNeverUsed is 1 and
     * warningVariableNeverUsed is 22, so inserting a warning shifts the numbers of those after it.
     */
    private static Message warn(String text) {
        return new Message(++warnings, text);
    }

    /**
     * Returns the highest warning id, 22 once class initialization has run; warn is private and
     * runs only from the constant initializers, so the value does not change afterwards.
     */
    static int warningCount() {
        return warnings;
    }

    public int getNumber() {
        return number;
    }

    /**
     * For a template this still holds the %n placeholders; after format it is the filled text.
     */
    public String getMessage() {
        return text;
    }

    /**
     * Sets number and text from the template; %n takes the n-th argument, or drops with its space
     * when missing or empty. An argument that starts with a space takes the place of the one before.
     */
    void format(Message template, String[] args) {
        // Reads the template's text, so the template itself is never changed and can be formatted
        // again.
        String t = template.text;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // n is the placeholder index: '%1' gives 0 and '%3' gives 2, while a '%' in the last
            // position has no follower and gets -1.
            int n = i + 1 < t.length() && c == '%' ? t.charAt(i + 1) - '1' : -1;
            // Any other character, and a '%' not followed by 1 to 3 (such as "%4" or "%%"), is
            // copied one character at a time.
            if (n < 0 || n > 2) {
                b.append(c);
            } else if (n < args.length && args[n].length() > 0) {
                // Keeps a single space when the argument brings its own leading space: "cannot
                // find %1 %2" with %2 = " in x" gives "... in x", not "...  in x".
                if (args[n].charAt(0) == ' ' && b.length() > 0 && b.charAt(b.length() - 1) == ' ') {
                    b.setLength(b.length() - 1);
                }
                b.append(args[n]);
                // Skips the digit so it is not copied after the argument.
                i++;
            } else {
                // A missing or empty argument also takes the space before it: errorNotFound with
                // only "variable x" gives "cannot find variable x", with no trailing space. A
                // space after the placeholder stays, so "%1 is never used" with an empty %1 gives
                // " is never used".
                if (b.length() > 0 && b.charAt(b.length() - 1) == ' ') {
                    b.setLength(b.length() - 1);
                }
                i++;
            }
        }
        // The formatted message keeps the template's id, so an error or warning number stays the
        // same whatever its arguments.
        number = template.number;
        text = b.toString();
        message = this;
    }

    /**
     * Replaces every "%n" in template with arg by splitting at the first match and recursing on
     * what follows it, so "%n" inside arg is never replaced again. For example "A report was
     * written to %1" with "x.log" and 1 gives "A report was written to x.log"; a template without
     * "%n" comes back unchanged.
     */
    static String substitePercentArgument(String template, String arg, int n) {
        int i = template.indexOf("%" + n);
        return i < 0 ? template : template.substring(0, i) + arg + substitePercentArgument(template.substring(i + 2), arg, n);
    }

    /** Builds the usage screens once, two columns, one option a line. */
    static void initializeMessages(Log log) {
        // Builds the screens only while standardUsageScreen is null, so later calls keep the first
        // result.
        if (standardUsageScreen == null) {
            standardUsageScreen = screen(STANDARD);
            nonStandardUsageScreen = screen(NONSTANDARD);
        }
    }

    /**
     * Lays out a flat table of option and description pairs, one pair to a line, with line
     * separators between lines and none after the last. Each line is two spaces, the option padded
     * with spaces to 33 characters, one more space, then the description. "-g" gets 31 padding
     * spaces, so its description starts at index 36; an option of 33 characters or more gets no
     * padding, only the single space. The table needs an even length, or table[i + 1] is out of
     * bounds.
     */
    private static String screen(String[] table) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < table.length; i += 2) {
            if (i > 0) {
                b.append(System.lineSeparator());
            }
            b.append("  ").append(table[i]);
            for (int n = table[i].length(); n < 33; n++) {
                b.append(' ');
            }
            b.append(' ').append(table[i + 1]);
        }
        return b.toString();
    }

    /**
     * Option and description pairs, listed in the order they appear on the standard usage screen.
     */
    private static final String[] STANDARD = {
        "-g", "all debugging information",
        "-g:none", "no line numbers and no source file name",
        "-g:{lines,source,vars,codecoach}", "only the listed debugging information",
        "-nowarn", "no warnings",
        "-nowarn:<n>", "no warning number n",
        "-warn", "all warnings",
        "-warn:<n>", "warning number n",
        "-deprecation[:self]", "warn about uses of deprecated APIs (:self also inside their class)",
        "-verbose", "print what the compiler does",
        "-verbosepath", "print the class path and source path",
        "-classpath, -cp <path>", "where to find user class files",
        "-sourcepath <path>", "where to find source files",
        "-bootclasspath <path>", "where to find the platform class files",
        "-sysclasspath <path>", "the same as -bootclasspath",
        "-extdirs <dirs>", "directories whose jars extend the platform classes",
        "-endorseddirs <dirs>", "directories whose jars override the platform classes",
        "-d <directory>", "where to write class files",
        "-encoding <encoding>", "character encoding of the source files",
        "-source <version>", "language level of the sources (1.1 to 1.6, 5, 6)",
        "-target <version>", "class files for this VM version (1.1 to 1.6, 5, 6)",
        "-exclude <classes>", "leave out calls to static void methods of these classes",
        "-make <file>", "compile only what changed, using this dependency file",
        "-rebuild", "compile and deploy everything",
        "-deploy <extensions>", "copy files with these extensions into the -d directory",
        "-msglimit:<n>", "stop after n errors and warnings",
        "-warningtag <tags>", "comma-separated tag names",
        "-et", "print elapsed times",
        "-noquiet", "print the files deployed",
        "-nowrite", "check only, write no code",
        "-forcecodegen", "write class files even when there are errors",
        "-O", "ignored",
        "-strictfp", "make every method that is not abstract or native strictfp",
        "-obfuscate, -updateimports", "obsolete; ignored with a warning",
        "-J<flag>", "ignored (for the launcher)",
        "-recurse [<depth>]", "wildcards also match in subdirectories",
        "-rx <dirs>", "comma-separated directories wildcards skip",
        "-s <files>", "the following arguments are source files",
        "-p <packages>", "compile the sources of these packages",
        "@<file>", "read arguments from the file",
        "-version", "print the version",
        "-help, --help", "print this screen",
        "-X", "print the non-standard options",
        "-Xhelp <option>", "print help on one option",
    };

    /**
     * Pairs for the non-standard screen, laid out by screen like STANDARD.
     */
    private static final String[] NONSTANDARD = {
        "-Xhelp <option>", "print help on one option",
        "-Xlint", "warn about fall-through, finally, serial, unchecked and missing paths",
        "-Xlint:none", "no warnings",
        "-Xlint:[-]fallthrough", "warn (or not) when a switch case falls through",
        "-Xlint:[-]finally", "warn (or not) when finally cannot complete normally",
        "-Xlint:[-]path", "warn (or not) about missing path entries",
        "-Xlint:[-]serial", "warn (or not) about a missing serialVersionUID",
        "-Xlint:[-]unchecked", "warn (or not) about unchecked conversions",
        "-Xmaxerrors <n>", "stop after n errors",
        "-Xmaxwarns <n>", "stop after n warnings",
        "-Xstdout <file>", "write all output to the file",
        "-Xwarnerror", "print warnings even when there are errors",
        "-Xomitasserts", "leave out assert statements",
        "-Xbootclasspath/:<path>", "replace the boot class path",
        "-Xbootclasspath/a:<path>", "append to the boot class path",
        "-Xbootclasspath/p:<path>", "prepend to the boot class path",
        "-Djava.ext.dirs=<dirs>", "the same as -extdirs",
        "-Djava.endorsed.dirs=<dirs>", "the same as -endorseddirs",
    };

    /**
     * Every constant from here to errorInitializerCompletes takes the next error id in this order.
     */
    static final Message errorAbstractInstantiation = err("%1 is abstract; cannot be instantiated");
    static final Message errorAccessAbstract = err("abstract %1 cannot be called directly");
    static final Message errorAccessError = err("%1 has %2 access %3");
    static final Message errorAlreadyDefined = err("%1 is already defined");
    static final Message errorAmbiguousReference = err("reference to %1 is ambiguous: both %2 and %3 match");
    static final Message errorAnnotationExpected = err("annotation type expected");
    static final Message errorAnnotationIllegalTarget = err("annotation %1 not applicable to this %2");
    static final Message errorArrayRequired = err("array initializer given for non-array type %1");
    /**
     * format finds each placeholder by its digit, so %2 can come before %1 in a template.
     */
    static final Message errorCannotBeOverridden = err("%2 cannot override %1");
    static final Message errorCannotCast = err("inconvertible types: cannot cast %1 to %2");
    static final Message errorCannotCompare = err("inconvertible types %1 and %2");
    static final Message errorCannotCopy = err("cannot copy %1 to %2");
    static final Message errorCannotImplement = err("%1 cannot implement %2 (static and instance method); result type %3");
    static final Message errorCannotOverride = err("%1 cannot override %2 (static and instance method); result type %3");
    static final Message errorCannotReadSource = err("cannot read %1");
    static final Message errorConstantRequired = err("constant expression required");
    static final Message errorCyclicAnnotation = err("cyclic annotation element type in %1");
    static final Message errorCyclicConstructors = err("recursive constructor invocation %1");
    static final Message errorCyclicInheritance = err("cyclic inheritance involving %1");
    static final Message errorDeployExtensionsExpected = err("%1 needs a list of file extensions");
    static final Message errorDifferentKindRequired = err("unexpected type: %1 required, %2 found");
    static final Message errorDifferentReturnImplement = err("%1 cannot implement %2: incompatible return type %3");
    static final Message errorDifferentReturnOverride = err("%1 cannot override %2: incompatible return type %3");
    static final Message errorDirectoryAccessError = err("%1 does not exist");
    static final Message errorDoesNotOverride = err("%1 does not override a method of a supertype");
    static final Message errorDoubleImport = err("%1 is already imported by another declaration");
    static final Message errorDuplicateAnnotation = err("duplicate annotation %1");
    static final Message errorDuplicateDefinition = err("duplicate definition of %1");
    static final Message errorDynamicRef = err("non-static %1 cannot be referenced from a static context");
    static final Message errorExceptionNeverThrown = err("exception %1 is never thrown in the try block");
    static final Message errorExtendingEnum = err("a class cannot extend java.lang.Enum directly");
    static final Message errorFinalCannotBeInherited = err("cannot inherit from final %1");
    static final Message errorFinalTypeParameter = err("cannot extend a type parameter");
    static final Message errorGenericExtendingThrowable = err("a generic class cannot extend java.lang.Throwable");
    static final Message errorGenericsInArrayCreation = err("generic array creation");
    static final Message errorIllegalQualifier = err("illegal qualifier for %1");
    static final Message errorIllegalQualifierNotInner = err("illegal qualifier; %1 is not an inner class");
    static final Message errorIllegalTypeParameterOperator = err("%1 not allowed on a type parameter");
    static final Message errorIncompatibleSourceTargetVersion = err("target %1 is older than source %2");
    static final Message errorIncompatibleTypes = err("incompatible types: found %1, required %2");
    static final Message errorInnerCannotHaveStatics = err("inner classes cannot have static declarations");
    static final Message errorInstanceNotInScope = err("no enclosing instance of %1 in scope");
    static final Message errorInternalError = err("internal compiler error");
    static final Message errorInvalidMessageLimit = err("invalid number %1");
    static final Message errorLossOfPrecision = err("possible loss of precision: found %1, required %2");
    static final Message errorMissingClassnameList = err("%1 needs a list of class names");
    static final Message errorMissingDirectoryName = err("%1 needs a directory name");
    static final Message errorMissingEncoding = err("%1 needs an encoding name");
    static final Message errorMissingFilename = err("%1 needs a file name");
    static final Message errorMissingNumber = err("%1 needs a number");
    static final Message errorMissingPathnameList = err("%1 needs a path list");
    static final Message errorMissingTagList = err("%1 needs a list of tag names");
    static final Message errorMissingValue = err("annotation has no value for element %1");
    static final Message errorMissingVersionNumber = err("%1 needs a version number");
    static final Message errorMoreThrowsImplement = err("%1 cannot implement %2: overridden method does not throw %3");
    static final Message errorMoreThrowsOverride = err("%1 cannot override %2: overridden method does not throw %3");
    static final Message errorNoBoundsAfterTypeParameter = err("a type variable bound cannot be followed by other bounds");
    static final Message errorNoInterfaceAllowed = err("a class and an interface cannot extend each other");
    static final Message errorNoSuperclass = err("no superclass");
    static final Message errorNoTypeParametersAllowed = err("illegal generic type %1");
    static final Message errorNonCanonicalImport = err("import requires the canonical name %1");
    /**
     * Callers fill %1 with a kind and a name, such as "class Foo", and %2 with "in" and a place;
     * resolveName in MemberExpression passes only "variable x", and the empty %2 disappears
     * together with the space before it.
     */
    static final Message errorNotFound = err("cannot find %1 %2");
    static final Message errorNotInitialized = err("%1 might not have been initialized");
    static final Message errorNotInterface = err("interface expected; %1 is not an interface");
    static final Message errorObjectOrArrayRequired = err("class or array type required, found %1");
    static final Message errorObjectRequired = err("%1 is not an object");
    static final Message errorOperatorNotApplicable = err("operator %1 cannot be applied to %2");
    static final Message errorOptionExpected = err("%1 needs an option name");
    static final Message errorOrphanedSymbol = err("%1 outside switch");
    static final Message errorOutOfMemoryError = err("the compiler ran out of memory");
    static final Message errorQualifiedEnumCaseLabel = err("an enum case label must be the unqualified name of a constant");
    static final Message errorReferenceBeforeSuper = err("cannot reference this before the supertype constructor has been called");
    static final Message errorRepeatedInheritance = err("%1 repeated");
    static final Message errorShouldBeAbstract = err("%1 should be declared abstract; it does not define %2 of %3");
    static final Message errorStaticReference = err("instance %1 cannot be called through a type name");
    static final Message errorTooManyParameters = err("%1 has more than 255 parameters");
    static final Message errorTryWithoutCatch = err("try without catch or finally");
    static final Message errorTypeNotAllowed = err("type %1 not allowed here");
    static final Message errorTypeParameterOutOfBounds = err("type argument %1 is not within the bounds of its type variable");
    static final Message errorUnableToCreateOutputDir = err("unable to create output directory %1");
    static final Message errorUndefinedThis = err("%1 cannot be referenced from this context");
    static final Message errorUnknownCompilerOption = err("unknown option %1");
    static final Message errorUnreachableCatch = err("catch clause unreachable: the exception is already caught");
    static final Message errorUnreachableStatement = err("unreachable statement");
    static final Message errorUnreportedException = err("unreported exception %1; must be caught or declared to be thrown");
    static final Message errorUnsupportedVersionNumber = err("unsupported version %1");
    static final Message errorWarningNumberExpected = err("warning number expected in %1");
    static final Message errorWeakerAccessImplement = err("%1 cannot implement %2: weaker access, was %3");
    static final Message errorWeakerAccessOverride = err("%1 cannot override %2: weaker access, was %3");
    static final Message errorWriteError = err("cannot write the class file of %1");
    static final Message errorUnsupportedEncoding = err("unsupported encoding %1");
    static final Message errorIllegalUnicodeEscape = err("illegal Unicode escape");
    static final Message errorUnterminatedComment = err("unterminated comment");
    static final Message errorIllegalCharacter = err("illegal character %1");
    static final Message errorMalformedNumber = err("malformed number %1");
    static final Message errorIntegerTooLarge = err("integer number too large: %1");
    static final Message errorFloatTooLarge = err("floating-point number too large: %1");
    static final Message errorFloatTooSmall = err("floating-point number too small: %1");
    static final Message errorIllegalEscape = err("illegal escape character in literal");
    static final Message errorLineEndInLiteral = err("line end in character or string literal");
    static final Message errorEmptyCharacter = err("empty character literal");
    static final Message errorUnclosedCharacter = err("unclosed character literal");
    static final Message errorUnclosedString = err("unclosed string literal");
    static final Message errorFinalAssignment = err("cannot assign a value to final %1");
    /**
     * Reported by LoopStatement.checkPosibleReinitializations with the variable's errorName as %1.
     */
    static final Message errorFinalAssignedInLoop = err("%1 might be assigned in loop");
    static final Message errorExpected = err("%1 expected");
    static final Message errorIllegalStart = err("illegal start of %1");
    static final Message errorNotStatement = err("not a statement");
    static final Message errorMisplaced = err("%1 without %2");
    static final Message errorModifierNotAllowed = err("modifier %1 not allowed here");
    static final Message errorRepeatedModifier = err("repeated modifier %1");
    static final Message errorIllegalModifierCombination = err("illegal combination of modifiers: %1 and %2");
    static final Message errorMissingMethodBody = err("missing method body, or declare abstract");
    static final Message errorMethodBodyNotAllowed = err("abstract, native and interface methods cannot have a body");
    static final Message errorReturnTypeRequired = err("invalid method declaration; return type required");
    static final Message errorSourceLevel = err("%1 are not supported in -source %2");
    static final Message errorIllegalInitializer = err("illegal initializer for %1");
    static final Message errorDimensionMissing = err("array dimension missing");
    static final Message errorMissingReturn = err("missing return statement");
    static final Message errorJumpOutside = err("%1 outside %2");
    static final Message errorNotLoopLabel = err("not a loop label: %1");
    static final Message errorDuplicateLabel = err("duplicate %1 label");
    static final Message errorTooLarge = err("%1 is too large for a class file");
    static final Message errorLocalAccessedFromInner = err("local variable %1 is accessed from within inner class; needs to be declared final");
    static final Message errorInitializerCompletes = err("initializer must be able to complete normally");

    /**
     * Every constant from here to warningVariableNeverUsed takes the next warning id, starting at
     * 1.
     */
    static final Message warningCatchVarNeverUsed = warn("catch parameter %1 is never used");
    static final Message warningDirectoryDoesntExist = warn("%2 entry %1 does not exist");
    static final Message warningDuplicateImport = warn("duplicate import of %1");
    static final Message warningEmptyCatchStatement = warn("empty catch block");
    static final Message warningEmptyStatement = warn("empty statement");
    static final Message warningFallThrough = warn("switch case falls through to the next case");
    static final Message warningIsDeprecated = warn("%1 is deprecated");
    static final Message warningKeywordShouldNotBeUsed = warn("%1 is a keyword in later versions and should not be used as an identifier");
    static final Message warningMalformedInput = warn("input malformed for the source encoding");
    static final Message warningMethodNeverCalled = warn("%1 is never called");
    static final Message warningNoSerialVersionUID = warn("serializable %1 has no serialVersionUID");
    static final Message warningObsoleteCompilerOption = warn("obsolete option %1 is ignored");
    /**
     * Arguments are used in the order %1, %3, %2, so a caller's argument positions follow the
     * digits, not the reading order.
     */
    static final Message warningOverridesDeprecated = warn("%1 is deprecated (%3 %2)");
    static final Message warningParameterNeverUsed = warn("parameter %1 is never used");
    static final Message warningSelfAssignment = warn("%1 is assigned to itself");
    static final Message warningStaticAccessWithObject = warn("static %1 should be accessed through its type");
    static final Message warningSwitchWithoutCase = warn("switch without case");
    static final Message warningUncheckedConversion = warn("unchecked conversion %1");
    static final Message warningUnnecessaryCast = warn("unnecessary cast from %1 to %2");
    static final Message warningUnterminatedFinally = warn("finally clause cannot complete normally");
    static final Message warningVarAssignmentNeverUsed = warn("value assigned to %1 is never used");
    static final Message warningVariableNeverUsed = warn("%1 is never used");

    /**
     * Words and phrases that other code joins into message arguments, such as inString in "in" + "
     * " + a place name. They are not final, so they are not compile-time constants.
     */
    static String andString = "and";
    static String annotationString = "annotation";
    static String anonymousClassString = "anonymous class";
    static String argumentFilesString = "argument files";
    static String arrayString = "array";
    static String bootclasspathString = "boot class path";
    static String classInitializerString = "class initializer";
    static String classString = "class";
    static String classesString = "classes";
    static String classpathString = "class path";
    static String compiledString = "compiled";
    static String constructorString = "constructor";
    static String deployingString = "deploying";
    static String deploymentTimeString = "deployment time";
    static String endorsedDirectoryListString = "endorsed directories";
    static String enumString = "enum";
    static String errorColonString = "Error: ";
    static String errorString = "error";
    static String errorsString = "errors";
    static String extensionDirectoryListString = "extension directories";
    static String fileString = "file";
    static String filesString = "files";
    static String fromString = "from";
    static String generatingString = "generating";
    static String implementedString = "implemented";
    static String inString = "in";
    static String interfaceString = "interface";
    /**
     * Holds a %1 placeholder, which format or substitePercentArgument can fill.
     */
    static String internalErrorLogString = "A report was written to %1";
    static String lineString = "line";
    static String linesString = "lines";
    static String memberString = "member";
    static String methodString = "method";
    /**
     * Null until initializeMessages builds it from NONSTANDARD.
     */
    static String nonStandardUsageScreen;
    static String optionsString = "options";
    static String overriddenString = "overridden";
    static String resolvingString = "resolving";
    static String sourceFilesString = "source files";
    static String sourcepathString = "source path";
    /**
     * Null until initializeMessages builds it from STANDARD.
     */
    static String standardUsageScreen;
    static String toString = "to";
    static String tooManyErrorsAndWarningsString = "too many errors and warnings";
    static String usageString = "Usage";
    static String valueString = "value";
    static String variableString = "variable";
    static String warningColonString = "Warning: ";
    static String warningString = "warning";
    static String warningsString = "warnings";
    static String writingString = "writing";
}
