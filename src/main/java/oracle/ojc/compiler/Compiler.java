/*
 * Compiles Java sources described by command-line arguments or by a ready-made list.
 * parseCommandLine fills Options and turns arguments into SourcePackageRecord entries, expanding
 * @argument files and wildcard paths on the way. main_internal then sets up the static Identifier,
 * Symbol and Expression tables and resolves the boot, extension, endorsed, class and source paths.
 * It splits the entries into .java sources for the Parser and other files to deploy, and copies
 * those under the destination directory. The static tables are released in a finally block, so
 * every run must start with their initialize calls; return codes are 0 success, 1 errors or usage,
 * 2 exception at API level, 3 user abort and 4 out of memory.
 */
package oracle.ojc.compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.DirectoryStorage;
import oracle.ojc.storage.FileStorage;

/**
 * Compiler class contains all main methods for compilation.
 * The compiler is instantiated from a commmand line statement
 * and runs until it accomplish compilation of all specified sources. It also
 * accepts command line options and accordingly initializes compilation process.
 * Once the compilation is accomplished the compiler does not have
 * any ability to be reused in a new compilation.
 */

@SuppressWarnings("unchecked")
public final class Compiler {

    /**
     * All deployable files are specified with this object
     *
     */
    static class DeployRecord {
        /**
         * Dotted package name that deployFiles turns into subdirectories under the destination; it
         * is the empty string for a file named without any directory part.
         */
        String            packageName;
        Storage           file;

        DeployRecord(String packageName, Storage file) {
            this.packageName = packageName;
            this.file = file;
        }

    } // DeployRecord


    /**
     * All sources (files and packages) are specified by this object
     *
     */
    static class SourcePackageRecord {
        /**
         * Either a file path or a package name, as isPackage tells; main_internal expands package
         * names through options.findSourcesInPackage and wraps file paths in a FileStorage.
         */
        String  source;
        boolean isPackage;

        SourcePackageRecord(String source, boolean isPackage) {
            this.source = source;
            this.isPackage = isPackage;
        }
    } // SourcePackageRecord

    /**
     * Built by the constructor from the options; main_internal reads errorFound on it right after
     * construction to catch option errors, then runs the parse with it, and deployFiles reports
     * directory creation failures through it.
     */
    private Parser parser;

    /**
     * Creates a compiler whose parser is set up with the given options.
     */
    Compiler(Options options) {
        parser = new Parser(options);
    }

    /**
     * Invoked on methods that are called from template and should not
     * be called
     */
    static void notImplemented() {
        // Prints the current call stack to standard error and then ends the whole VM with status
        // -1, so no code after a call to this ever runs.
        Thread.dumpStack();
        System.exit(-1);
    }

    /**
     * Scratch buffer shared by every loadFile call; it only grows, so after a call only the first
     * returned-size bytes belong to the file just read and the rest may hold older data.
     */
    static byte[] loadBuffer;

    /**
     * Reads a whole storage into loadBuffer and returns the number of bytes read, so callers must
     * take the content from loadBuffer rather than from a return value. Any exception is reported
     * as errorCannotReadSource through the given parser and gives 0.
     */
    static int loadFile(Parser p, Storage file) {

        int sz;
        try {
            file.open();
            sz = file.size();
            byte[] buf = loadBuffer;
            // The buffer is replaced only when too small, with 1024 bytes of slack: a 5000-byte
            // file and a 4096-byte buffer give a new 6024-byte buffer, and a later 5500-byte file
            // then reuses it.
            if (buf == null || buf.length < sz) {
                buf = new byte[sz + 1024];
                loadBuffer = buf;
            }
            file.read(buf);
            file.close();
            return sz;
        } catch (Exception e) {
            p.error(new Error(null, Error.errorCannotReadSource, 0,
                              file.getPath()));
            // Makes sure loadBuffer is non-null after a failed first read, so a caller that gets 0
            // can still use the buffer without a null check.
            if (loadBuffer == null)
                loadBuffer = new byte[0];
            return 0;
        }
    }

    /**
     * Copies src into a file of the same name inside dir. Failures are logged as errorCannotCopy
     * and not thrown, so one bad file does not stop the rest of a deployment.
     */
    private static void copyFile(Storage src, Storage dir, Log log) {
        try {
            src.open();
            byte[] content = src.read();
            src.close();
            Storage f = dir.create(src.getName());
            f.write(content, 0, content.length);
            f.close();
            // Any value of this system property turns on copying the source modification time onto
            // the copy, which makes the newer-than check in deployFiles see the copy as up to
            // date; this works only when the created file is a FileStorage.
            String reset = System.getProperty("resetClassTimestampToSource");
            if (reset != null && f instanceof FileStorage)
                ((FileStorage)f).setLastModified(src.modDate());
        } catch (Exception e) {
            Error error = new Error(null, Error.errorCannotCopy, 0,
                                    src.getPath(), dir.getPath());
            log.println(Message.errorColonString + error.message.getMessage());
        }
    }


    /**
     * Only where the platform separator is a backslash are forward slashes converted, e.g.
     * "a/b.java" becomes "a\b.java"; elsewhere, and for null, the string comes back unchanged.
     */
    private static String changeForwardSlashesToBackwardSlashes(String str) {
        if (str !=null && File.separator.charAt(0) == '\\') {
            // On Windows file systems change forward slashes to backward
            str = str.replace('/', '\\');
        }
        return str;
    }


    /*
     * This method reads an argument file from the command line and puts it to
     * the array of command line arguments
     */
    private static String[] expandFile(String[] params, int idx, Log log) {
        // The leading '@' is dropped to get the argument file name. The file is tokenized in place
        // and a new array is returned with params[idx] replaced by its tokens: params
        // {"-g","@f","x.java"} with a file holding "b c" give {"-g","b","c","x.java"}.
        String fname = params[idx].substring(1);
        try {
            FileInputStream f = new FileInputStream(fname);
            // The whole file is read into one buffer sized from available(), and the marking pass
            // below works on that buffer directly.
            byte []buf = new byte[f.available()];
            int sz = buf.length;
            f.read(buf, 0, sz);
            f.close();

            // A ` directly before a line end (\n or \r\n) joins the lines:
            // these characters are marked with 1 and left out of the token.
            // Token separators are replaced with 0.

            int count = 0;
            // inToken stays true from the first byte of a token until the next unquoted
            // whitespace. count rises only when inToken turns true, so it counts tokens.
            boolean quoted = false;
            boolean inToken = false;
            // First pass: marks bytes to drop with 1 and token separators with 0, and counts
            // tokens so that the output array can be sized before any string is built.
            for (int i = 0; i < sz; i++) {
                // replace end of lines quoted with `
                if (buf[i] == '`') {
                    if (i+1 < sz && buf[i+1] == '\n') {
                        buf[i++] = 1;
                        buf[i]   = 1;
                        continue;
                    } else if (i+2 < sz && buf[i+1] == '\r' && buf[i+2]=='\n') {
                        // we have windows end of line separator after ` -
                        // \r\n
                        buf[i++] = 1;
                        buf[i++] = 1;
                        buf[i]   = 1;
                        continue;
                    }
                }
                // Whitespace is a separator only outside double quotes, so "a b" in quotes stays
                // one token containing a space.
                if (!quoted && Character.isWhitespace((char)buf[i])) {
                    buf[i] = 0; // replace with terminator
                    inToken = false;
                } else {

                    if (!inToken) {

                        // A '#' is a comment only at the start of a token: everything up to and
                        // including the newline is zeroed, while a '#' inside a token is kept.
                        if (buf[i] == '#') {
                            //comment symbol which ignores all
                            //characters until new line appear.

                            while (i < sz) {
                                byte b = buf[i];
                                buf[i] = 0;
                                if (b == '\n')
                                    break;
                                i++;
                            }
                            continue;
                        }

                        if (!inToken) {
                            inToken = true;
                            count += 1; // found new token
                        }
                    }

                    // The quote byte itself becomes a terminator and flips the quoted state, which
                    // is why the quote never appears in the produced token.
                    if (buf[i] == '"') { //quotation mark is handled here
                        buf[i] = 0;      //it removes quotation already
                        //during file scan
                        quoted = !quoted;
                    }
                }
            }

            // One slot is dropped for the @file argument itself and count slots are added for its
            // tokens, so the new array holds params.length + count - 1 entries.
            String[] cmdLine = new String[params.length + count - 1];

            // Arguments before the @file keep their positions at the start of the new array.
            if (idx > 0)
                System.arraycopy(params, 0, cmdLine, 0, idx);

            // Arguments after the @file are moved up to leave exactly count free slots starting at
            // idx.
            if (idx + 1 < params.length) {
                //copy from idx+1 to cmdLine idx+count
                System.arraycopy(params, idx + 1,
                                 cmdLine, idx + count,
                                 params.length - (idx + 1));
            }

            // Index one past the last token slot; the check after the second pass compares idx
            // with it.
            int end = idx + count;
            // Second pass: each run of non-zero bytes is one token, and bytes marked 1 (a joining
            // backquote and its line end) are skipped both when sizing and when copying.
            for (int i = 0; i < sz; ++i) {
                if (buf[i] != 0) {// start of a token
                    // The token length leaves out the 1 markers, so the byte array below is
                    // exactly filled by the copy loop.
                    int cnt = 0;
                    for (int j = i; j < sz && buf[j] != 0; j++) {
                        if (buf[j] == 1)
                            continue;
                        cnt++;
                    }
                    byte[] token = new byte[cnt];
                    for (int j = 0; i < sz && buf[i] != 0; i++) {
                        if (buf[i] == 1)
                            continue;
                        token[j++] = buf[i];
                    }
                    // Bytes become a String with the platform default charset, and slashes are
                    // adapted to the platform so paths in argument files can be written with '/'.
                    cmdLine[idx++] = changeForwardSlashesToBackwardSlashes(new String (token));
                }
            }
            // A quote inside a token splits it into more tokens than were counted.
            if (idx != end)
                throw new IllegalArgumentException(fname);
            return cmdLine;
        } catch (Throwable t) {
            // A file that is missing or can't be read as an argument file ends the run.
            Error error = new Error(null, Error.errorCannotReadSource, 0, 
                                    fname);
            // Any failure, including the token count check above, is reported as
            // errorCannotReadSource naming the file, and null makes parseCommandLine stop and
            // return null.
            log.println(Message.errorColonString +
                        error.message.getMessage());
            return null;
        }
    }

    /**
     * Prints the two fixed header lines that the usage and help screens start with.
     */
    private static void banner(Log log) {
        log.println("Oracle Java Compiler 10.1.3");
        log.println("Copyright (c) 1997-2006 Oracle Corporation. All Rights Reserved.");
    }

    /**
     * Prints the header, a synopsis line built from localized Message strings, and then the
     * standard option screen.
     */
    static void standardUsage(Log log) {
        banner(log);
        log.println(Message.usageString + ": ojc <"
                    + Message.optionsString + "> <"
                    + Message.sourceFilesString + "> <@"
                    + Message.argumentFilesString + ">");

        log.println(Message.standardUsageScreen);
    }

    /**
     * Prints the header and the screen for the nonstandard options.
     */
    static void nonstandardUsage(Log log) {
        banner(log);
        log.println(Message.nonStandardUsageScreen);
    }

    /**
     * Prints help for one option, looked up by name, with one leading dash removed, in the help
     * resource bundle for the default locale. The state variable tells which message to print on
     * failure: 0 means the bundle could not be loaded, 1 means the lookup of the option failed.
     */
    static void help(Log log, String optionName) {
        if (optionName.startsWith("-"))
            optionName = optionName.substring(1);

        int state = 0;
        try {
            ResourceBundle rb =
                ResourceBundle.getBundle("oracle.ojc.ojchelp",
                                         Locale.getDefault());
            // the resource file is loaded; later failures mean a missing option
            state = 1;
            String resourceMsg = rb.getString(optionName);
            // An entry that begins with '-' is an alias: if the entry for x is "-y", the text
            // stored under y is printed. Only one level is followed.
            if (resourceMsg.charAt(0) == '-')
                resourceMsg = rb.getString(resourceMsg.substring(1));
            // all occurrence of %% should be replaced with platform specific
            // path separator which is of interest to the user
            if (resourceMsg.indexOf("%%") >= 0)
                resourceMsg = resourceMsg.replaceAll("%%",
                                                     File.pathSeparator);
            banner(log);
            log.println(resourceMsg);
        } catch (Exception e) {
            if (state == 0)
                log.println("Error: can't load OJC resource file");
            else
                log.println("Error: option not found in OJC resource file");
        }
    }


    /*
      This method expects text not to be null.
      Return true when text contains characters '*' or '?'.
    */
    private static boolean containsWildcardCharacters(String text) {
        assert text != null;
        return (text.indexOf('*') >= 0 || text.indexOf('?') >= 0);
    }

    /*
      This method is called from compiler and accepts two strings. Firs one
      is text to be matched and second one is a pattern which might have
      '*' and '?' characters to match according glob rules.
      Return true when text matches a pattern.
    */
    static boolean matches(String text, int txtIdx, String pattern, int patIdx) {

        // two edge conditions end of text and end of pattern

        while (patIdx < pattern.length()) {
            // A '*' first tries to match no characters by moving past it in the pattern; failing
            // that it consumes one text character and tries again with the same '*'. For
            // "Foo.java" against "*.JAVA" the empty match fails at 'F', so the star takes F, o, o,
            // and ".java" then matches case-insensitively.
            if (pattern.charAt(patIdx) == '*') { // find this pattern
                return
                    matches(text, txtIdx, pattern, patIdx+1) ||
                        (txtIdx < text.length() &&
                         matches(text,txtIdx+1, pattern, patIdx));
            }
            // pattern is not end, pattern char is not '*', text is end ==> false
            if (txtIdx >= text.length())
                return false;

            char textChar    = text.charAt(txtIdx);
            char patternChar = pattern.charAt(patIdx);
            // A '?' matches any one character, letters compare case-insensitively through
            // toUpperCase, and '/' and '\' count as equal so patterns work with either separator.
            if (patternChar != '?' &&
                Character.toUpperCase(textChar) !=
                Character.toUpperCase(patternChar)  &&
                !(textChar == '/' && patternChar == '\\') &&
                !(textChar == '\\' && patternChar == '/'))
                return false;

            patIdx++;
            txtIdx++;
        }

        //text is end at this moment
        //(patIdx >= pattern.length()),

        return (txtIdx >= text.length());
    }


    /**
     * Each excluded name gets a leading '*', so it matches as a suffix of the path: "build" skips
     * "./src/build" but not "./build/src". A null list skips nothing.
     */
    private static boolean ignoreDirectory(String[] ignoredDirs, String path) {

        if (ignoredDirs != null) {
            for (int i = 0; i < ignoredDirs.length; i++) {
                StringBuffer patt = new StringBuffer();
                patt.append("*");
                patt.append(ignoredDirs[i]);
                if (matches(path, 0, patt.toString(), 0))
                    return true;
            }
        }

        return false;
    }

    /*
     * this method expands a wildcard source path, descending into
     * subdirectories up to maxdepth levels.
     */
    private static void expandSourceFiles(ArrayList sourceFiles, final int depth,
                                          final int maxdepth,
                                          final String[] stopDirectories,
                                          final String arg) {

         // Splits arg into a literal parent directory and a last component that may hold
         // wildcards; a missing parent means the current directory, or the root when arg starts
         // with the separator.
         File file = new File(arg);
         String parent = file.getParent();
         String name  = file.getName();
         if (parent == null)
             parent = arg.indexOf(File.separator) == 0 ? "" : ".";

          File parentDir = new File(parent +File.separator);
          if (parentDir == null) {
              sourceFiles.add(new SourcePackageRecord(arg, false));
              return;
          }
          // File.list gives null when the parent is not a readable directory, and then nothing is
          // added.
          String[] fileNamesInParent = parentDir.list();
          if (fileNamesInParent != null) {
              for (int i = 0; i < fileNamesInParent.length; i++) {
                  String path = parent + File.separator + fileNamesInParent[i];
                  File f = new File(path);
                  if (f.isDirectory() && depth < maxdepth) { //trim off directory recursion
                      if (ignoreDirectory(stopDirectories, path) ) {
                          continue;
                      }

                      expandSourceFiles(sourceFiles, depth + 1, maxdepth, stopDirectories,
                                     path + File.separator +name);
                      continue;
                  }
                  // Files, and directories at the depth limit, are added as plain file records
                  // when their own name matches the pattern.
                  if (matches(fileNamesInParent[i], 0, name, 0)) {
                      sourceFiles.add(new SourcePackageRecord(path, false));
                      continue;
                  }
              }
          }
    }

    /**
     * This method parses C2J command line arguments and fills
     * Options class with all options defined with arguments
     * and also all names of source and packages are specified.
     */
    public static ArrayList parseCommandLine(Log log, String[] params,
                                             Options options) {
        // With no arguments at all the usage screen is printed and null is returned, which callers
        // treat as a command line error.
        if (params.length == 0) {
            standardUsage(log);
            return null;
        }

        // reset all warnings to their defaults
        Warning.defaultAllWarnings();

        // The result list collects SourcePackageRecord entries in argument order; a null return
        // means an error was already reported.
        ArrayList cmdArg = new ArrayList();
        int i = 0;
        int recurseDepth = 0;
        String[] excludedDirs = null;
        String param = null;
        while (i < params.length) {
            if (params[i] == null) {
                ++i;
                continue;
            }
            param = params[i];
            if (param.startsWith("-")) {
                // The number after -recurse applies only to wildcard arguments that follow it;
                // negative values become 0. If the next argument is not a number the depth becomes
                // unlimited and that argument is not consumed, so it is processed normally.
                if (param.equals("-recurse")) {
                    if (i + 1 < params.length) {
                        try {
                            recurseDepth= Integer.parseInt(params[i+1]);
                            if (recurseDepth < 0)  
                                recurseDepth = 0;
                            ++i;
                        } catch (NumberFormatException e) {
                            //all subdirectories were required
                            recurseDepth = Integer.MAX_VALUE;
                        }
                    }    
                    ++i;
                    continue;
                    
                } else if (param.equals("-rx")) {
                    if (i + 1 < params.length) {
                        ++i;
                        excludedDirs = Options.stringToArray(params[i], ",");
                    }
                    ++i;
                    continue;
                } else if (param.equals("-s")) {
                    //skip "-s" option
                    ++i;

                    //Capture all source files and skip them
                    while (i < params.length &&
                           !params[i].startsWith("-")) {
                        cmdArg.add(new SourcePackageRecord(params[i++],
                                                           false));
                    }
                    continue;
                } else if (param.equals("-p")) {
                    //skip "-p" option
                    ++i;

                    //Capture all packages and skip them
                    while(i < params.length &&
                          !params[i].startsWith("-")) {
                        // After -p, every argument up to the next one starting with '-' is
                        // recorded as a package name.
                        cmdArg.add(new SourcePackageRecord(params[i++], true));
                    }

                    continue;
                } else {
                    // Other options go to Options.parseOption, which returns how many arguments it
                    // used; 0 means it has already reported an error.
                    int consumed = options.parseOption(params, i);
                    if (consumed == 0) {
                        //error is reported by the option parser
                        return null;
                    }
                    i+= consumed;
                }


            } else if (param.startsWith("@")) {
                // The @file argument is replaced by its tokens and i is not advanced, so the first
                // inserted token is processed next and an @ inside an argument file is expanded
                // too.
                params = expandFile(params, i, log);
                if (params == null)
                    return null;
            } else if (containsWildcardCharacters(params[i])) {
                // Wildcard arguments are expanded at once with the -recurse depth and -rx list in
                // effect at this point.
                expandSourceFiles(cmdArg, 0, recurseDepth, 
                                  excludedDirs, params[i++]);
            } else {
                cmdArg.add(new SourcePackageRecord(params[i++], false)); //file or package
            }
        }

        //if there is no makefile, then no name references
        if (options.makeFile == null) {
            // Name references are kept only when a makefile was given.
            options.nameReferences = false;
        }

        // A failed source and target version check ends parsing with null.
        if (!options.checkSourceTargetVersions())
            return null;

        // With no sources and no help printed, usage is shown but the empty list is still
        // returned, so the callers return 0.
        if (cmdArg.isEmpty() && !options.helpPrinted)
            standardUsage(log);

        return cmdArg;
    }


    /**
     * Prints each path of dir, with pathSep between entries. printedYet carries over between calls
     * so separators also fall between groups: groups {a,b} and {c} print "a:b:c" when pathSep is
     * ':'. The updated flag is returned.
     */
    private static boolean printStoragePath(Log log, Storage[] dir,
                                            String pathSep, boolean printedYet) {

        int len = dir.length;
        for (int i = 0; i < len; i++) {
            if (!printedYet)
                printedYet = true;
            else
                log.print(pathSep);

            log.print(dir[i].getPath());
        }

        return printedYet;
    }

    /**
     * Copies deploy records into package subdirectories under the destination directory and
     * returns how many copies it attempted. Nothing is done when no destination directory is set.
     */
    private int deployFiles(Options opt, ArrayList deployEntries) {

        final long start = System.currentTimeMillis();

        int count = 0;

        if (opt.destinationDir != null ) {
            // The destination storage is built once and kept in opt.destinationFile, so later
            // calls reuse it; a missing directory is created first and a failure is reported
            // through the parser.
            if (opt.destinationFile == null) {
                File destdir = new File(opt.destinationDir);
                if (!destdir.exists()) {

                    if (!destdir.mkdirs()) {
                        parser.error(Message.errorUnableToCreateOutputDir, 0, 
                                     false, opt.destinationDir);
                    }
                }
                opt.destinationFile = new DirectoryStorage(destdir);
            }

            Storage datatree = opt.destinationFile;
            for (int i = 0; i < deployEntries.size(); i++) {
                DeployRecord rec = (DeployRecord)deployEntries.get(i);

                int depindex;
                // A record is deployed only if its file name ends with one of the deploy
                // extensions; if the loop runs off the end, no extension matched.
                for(depindex = 0; depindex < opt.deployExtensions.length;
                    depindex++) {
                    if (rec.file.getName().
                        endsWith(opt.deployExtensions[depindex]))
                        break;
                }

                if (depindex == opt.deployExtensions.length)
                    continue;
                // extension recognized

                String pkg = rec.packageName.replace('.', File.separatorChar);

                String fpath = datatree.getPath() + File.separator + pkg;

                File pkgdir = new File(fpath);

                if (!pkgdir.exists()) {
                    if (!pkgdir.mkdirs()) {
                        opt.log.println("Error: unable to create output " +
                                                                "directory " + fpath);
                    }
                }

                Storage destDir = new  DirectoryStorage(pkgdir);
                Storage targetFile;

                // With rebuild set, open is never called and the file is always copied; otherwise
                // it is copied when the target is missing or older than the source by modDate.
                if (opt.rebuild ||
                    (targetFile = destDir.open(rec.file.getName())) == null ||
                    rec.file.modDate() > targetFile.modDate()) {
                    if (opt.verbose || opt.noquiet) {
                        opt.log.println("[" + Message.deployingString + " " +
                                        rec.file.getName() + " " +             
                                        Message.toString + " " +   
                                        destDir + "]");
                    }
                    copyFile(rec.file, destDir, opt.log);
                    count++;
                }

            }

            // The deployment time is printed only when at least one file was copied.
            if (count > 0 && (opt.verbose || opt.elapsedTime)) {
                final long elapsed = System.currentTimeMillis() - start;
                opt.log.println("[" + 
                                Message.deploymentTimeString+ " " +
                                elapsed + "ms]");
            }
        }

        return count;
    }


    /**
     * Prints the internal error message and writes a report to a fixed-name log file in
     * java.io.tmpdir, or in the working directory when that property is missing. The report lists
     * the sources, options, parser state and stack trace; if writing it fails, "Unknown compiler
     * state" is returned.
     */
    private static String internalError(Log log, Throwable t, ArrayList sources,
                                        Options options, Parser parser) {
        Error error =
            new Error(null, Error.errorInternalError, 0);
        log.println(Message.errorColonString + error.message.getMessage());

        try {
            String logF;
            logF = "ojcInternalError.log";
            String tempDirName;
            tempDirName = System.getProperty("java.io.tmpdir");
            File tempDir = new File(tempDirName);
            if (tempDirName != null) {
                // A separator is added only when the temp directory name lacks a trailing one, so
                // the log name is joined correctly either way.
                if (!tempDirName.endsWith(options.fileSeparator)) {
                    tempDirName = tempDirName + options.fileSeparator;
                }
                logF = tempDirName + logF;
            }

            File logFile = new File(logF);
            FileOutputStream logStream = new FileOutputStream(logFile);

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            PrintStream p = new PrintStream(body);

            p.println("OJC internal error log:");
            p.print("----------------------------------------------------");
            p.println("----------------------------");

            p.println("Compiler version: 10.1.3");
            p.println("Build number:     4306");

            p.println("Source files:");
            if (sources == null || sources.size() == 0) {
                p.println("\t" + (sources == null ? "<null>!" : "None!"));
            } else {
                int i, size = sources.size();
                for (i = 0; i < size; ++i) {
                    // Entries of sources are expected to be Storage objects here, as main_internal
                    // builds them.
                    Storage s = (Storage)sources.get(i);
                    p.println("\t" + s.getPath());
                }
            }
            p.println();

            p.println("Options:");
            if (options == null)
                p.println("<null>");
            else
                options.print(p);

            p.println();

            p.println("Parser:");
            if (parser == null)
                p.println("<null>");
            else
                parser.print(p);

            p.println();
            body.flush();

            // The report text is taken before the stack trace is printed into the same stream, so
            // the returned message lacks the trace while the log file contains it.
            String errorMsg = body.toString();
            t.printStackTrace(p);

            p.close();

            logStream.write(body.toByteArray());
            logStream.flush();
            logStream.close();

            log.println(Message.substitePercentArgument
                        (Message.internalErrorLogString , logFile.getPath(), 1));

            return errorMsg;
        } catch (Exception e) {
            e.printStackTrace();
            return "Unknown compiler state";
        }
    }

    /**
     * Only prints the out-of-memory message; main_internal returns 4 after calling it.
     */
    private static void outOfMemoryError(Log log) {
        Error error =
            new Error(null, Error.errorOutOfMemoryError, 0);

        log.println(Message.errorColonString + error.message.getMessage());
    }

    /**
     * Compiles the given sources with already parsed options.
     * Internal errors are rethrown as exceptions.
     */
    public static int main_throws_exceptions(ArrayList argSources,
                                             Options options) throws Exception
    {
        // Messages are bound to the options' log before anything else. An empty source list
        // returns 0 without touching the static tables, and exceptions from main_internal reach
        // the caller.
        Message.initializeMessages(options.log);
        options.sourceTargetJDKDefault = false;
        if (argSources.size() > 0)  
            return main_internal(argSources, options, options.log);
        else
            return 0;
    }


    /**
     * This entry point is used on API level. Exceptions are not
     * propagated; 2 is returned instead.
     */
    public static int main(ArrayList argSources, Options options) {

        // Any Exception becomes return code 2. main_internal already turns internal failures into
        // an Exception, so those end up here as 2 as well.
        try {
            return main_throws_exceptions(argSources, options);
        }

        catch(Exception  e) {}

        return 2;
    }




    /**
     * This entry point is used on API level. Exceptions are not
     * propagated; 2 is returned instead.
     */
    public static int main(String[] paramArray, Log log) {
        // Builds fresh Options on the given log and parses the arguments: null from parsing gives
        // 1, no sources give 0, and an Exception gives 2.
        try {
            Message.initializeMessages(log);
            Options options = new Options(log);

            ArrayList sources = parseCommandLine(log, paramArray, options);
            if (sources == null) {
                // Means that error occured parsing command line.
                return 1;
            }
                
            if (sources.size() > 0) {
                return main_internal (sources, options, log);
            } else
                return 0;
        }
        catch(Exception  e) {
        }

        return 2;
    }

    private static int main_internal(ArrayList argSources, 
                                     Options options,
                                     Log log) throws Exception
    {
        // Holds the wrapped exception from a catch block so it can be thrown only after the
        // finally block has released the static tables.
        Throwable cause = null;
        int returnCode = 0;
        ArrayList sources = null;

        Parser parser = null;
        try {
            // These static tables must be set up before the parser is built and are released in
            // the finally block at the end.
            Identifier.initializeIdentifiers(options.targetJDKVersion);
            Symbol.initializeSymbols();
            Expression.initializeExpressions();

            // specify the -endorseddirs arguments
            boolean endorsedWarn = true;
            // When no endorsed directories were given, the java.endorsed.dirs property is used and
            // endorsedWarn becomes false; this flag goes to makeClassPath when the list is built.
            if (options.endorseddirsStr == null) {
                //System property java.endorsed.dirs is accepted
                options.endorseddirsStr = System.getProperty("java.endorsed.dirs");
                endorsedWarn = false;
            }

            // considering the boot classpath "sun.boot.class.path".
            if (options.bootClasspathStr == null) {
                // The boot class path falls back first to sun.boot.class.path and then to
                // java.class.path.
                options.bootClasspathStr = System.getProperty("sun.boot.class.path");
                if (options.bootClasspathStr == null) {
                    options.bootClasspathStr = System.getProperty("java.class.path");
                }

                if (options.bootClasspathStr == null && 
                    options.warnNonExistingPath) {
                    options.makeClassPath(options.bootClasspathStr,
                                          Message.bootclasspathString, false, false);
                }
            } else {
                // When warnNonExistingPath is set, a user-given boot path is passed through
                // makeClassPath here without keeping its result; the stored list is built later
                // from the final string.
                if (options.warnNonExistingPath)
                    options.makeClassPath(options.bootClasspathStr,
                                          Message.bootclasspathString, true, false);
            }

            if (options.prependBootClasspathStr != null) {
                if (options.warnNonExistingPath)
                    options.makeClassPath(options.prependBootClasspathStr,
                                          Message.bootclasspathString, true, false);
                if (options.bootClasspathStr == null)
                    options.bootClasspathStr = options.prependBootClasspathStr;
                else
                    options.bootClasspathStr = options.prependBootClasspathStr + options.pathSeparator +
                        options.bootClasspathStr;
            }

            if (options.appendBootClasspathStr != null) {
                if (options.warnNonExistingPath)
                    options.makeClassPath(options.appendBootClasspathStr,
                                          Message.bootclasspathString, true, false);
                if (options.bootClasspathStr == null)
                    options.bootClasspathStr = options.appendBootClasspathStr;
                else
                    options.bootClasspathStr = options.bootClasspathStr + options.pathSeparator +
                        options.appendBootClasspathStr;
            }

            // considering the extension directories "java.ext.dirs".
            boolean extdirsWarn = true;
            // As with the endorsed directories, extdirsWarn is false when the value comes from
            // java.ext.dirs.
            if (options.extdirsStr == null) {
                options.extdirsStr = System.getProperty("java.ext.dirs");
                extdirsWarn = false;
            }

            // consider the class path "env.class.path".
            if (options.classpathStr == null &&
                options.classpathStorage == null) {
                // env.class.path is used only when neither a class path string nor a class path
                // storage was given.
                options.classpathStr = System.getProperty("env.class.path");
            }


            // consider the source path "env.source.path".
            boolean sourcepathWarn = true;
            if ((options.sourcepathStr == null &&
                 options.sourcepathStorage == null)) {
                // When env.source.path is also missing, the source path falls back to the class
                // path string and sourcepathWarn becomes false for it.
                options.sourcepathStr = System.getProperty("env.source.path");

                if ((options.sourcepathStr == null) &&
                    (options.classpathStr != null)) {

                    options.sourcepathStr = options.classpathStr;
                    sourcepathWarn = false;
                }
            }

            // setup endorsed directories
            if (options.endorseddirsStr != null) {
                // From here the final strings become Storage arrays; a string always wins over a
                // storage that was set directly.
                options.endorseddirs =
                    options.makeClassPath(options.endorseddirsStr,
                                          Message.endorsedDirectoryListString, endorsedWarn, true);
            }

            // check the boot class path
            if (options.bootClasspathStr != null) {
                options.bootClasspath =
                    options.makeClassPath(options.bootClasspathStr,
                                          Message.bootclasspathString, false, false);
            }

            // check the extension dirs
            if (options.extdirsStr != null) {
                options.extdirs =
                    options.makeClassPath(options.extdirsStr,
                                          Message.extensionDirectoryListString,
                                          extdirsWarn, true);
            }

            // check the class path
            if (options.classpathStr != null) {
                options.classpath =
                    options.makeClassPath(options.classpathStr,
                                          Message.classpathString, true, false);
            } else if (options.classpathStorage != null) {
                options.classpath = options.classpathStorage;
            }

            // check the source path
            if (options.sourcepathStr != null) {
                options.sourcepath =
                    options.makeClassPath(options.sourcepathStr,
                                          Message.sourcepathString, sourcepathWarn, false);
            } else if (options.sourcepathStorage != null) {
                options.sourcepath = options.sourcepathStorage;
            }

            if (options.verbosepath) {
                boolean printedSomething = false;
                log.print("[classpath: ");

                // The class path line shows endorsed, boot, extension and user class path entries
                // as one list in that order, sharing one separator flag.
                if (options.endorseddirs != null) {
                    printedSomething = printStoragePath(log, options.endorseddirs,
                                                        options.pathSeparator, printedSomething);
                }

                if (options.bootClasspath != null) {
                    printedSomething = printStoragePath(log, options.bootClasspath,
                                                        options.pathSeparator, printedSomething);
                }

                if (options.extdirs != null) {
                    printedSomething = printStoragePath(log, options.extdirs,
                                                        options.pathSeparator, printedSomething);
                }

                if (options.classpath != null) {
                    printedSomething = printStoragePath(log, options.classpath,
                                                        options.pathSeparator, printedSomething);
                }

                log.println(" ]");
                log.print("[sourcepath: ");
                if (options.sourcepath != null) {
                    printStoragePath(log, options.sourcepath, options.pathSeparator, false);
                }
                log.println(" ]");
            }

            if (options.verbose)
                log.println("[encoding: "+options.encoding+"]");

            // Building the compiler builds the parser, which reports option errors; those end the
            // run with 1 before any source is read.
            Compiler compiler = new Compiler(options);
            parser   = compiler.parser;

            //Errors in options are reported while constructing the parser
            if (parser.errorFound)
                return 1;

            ArrayList deployRecords = new ArrayList();
            int i;
            sources = new ArrayList();
            // argSources may hold Storage objects, added as they are, or SourcePackageRecord
            // entries. Package entries are expanded into .java sources and deploy records, and
            // file entries are sorted by their .java suffix.
            for (i = 0; i < argSources.size(); ++i) {
                Object obj = argSources.get(i);
                if (obj instanceof Storage) {
                    sources.add(obj);
                    continue;
                }
                SourcePackageRecord spRecord = (SourcePackageRecord)obj;
                if (spRecord.isPackage) {
                    ArrayList pkgSourceFiles;
                    if ((pkgSourceFiles = options.findSourcesInPackage(parser, spRecord.source)) != null) {

                        int j, k = pkgSourceFiles.size();
                        for (j = 0; j < k; ++j) {
                            Storage f = (Storage)pkgSourceFiles.get(j);
                            if (f.getName().endsWith(".java")) {
                                sources.add(f);
                            } else {
                                deployRecords.add(new DeployRecord(spRecord.source, f));
                            }
                        }
                    }
                } else {
                    FileStorage f = new FileStorage(new File(spRecord.source));
                    if (spRecord.source.endsWith(".java")) {
                        sources.add(f);
                    } else {
                        String pkgName;
                        int lastSepIdx =
                            spRecord.source.lastIndexOf(File.separatorChar);
                        // For a file that is not .java, the directory part becomes the package
                        // name: "p/q/a.txt" on a '/' platform gives "p.q", and a bare "a.txt"
                        // gives "".
                        if (lastSepIdx < 0)
                            pkgName = "";
                        else { //Try to replace slashes with dots
                            pkgName = spRecord.source.substring(0, lastSepIdx);
                            pkgName = pkgName.replace(File.separatorChar, '.');
                        }

                        deployRecords.add(new DeployRecord(pkgName, f));
                    }
                }
            }

            // Taken before makefile analysis and duplicate trimming, so it reflects only whether
            // any source was named; it later decides whether usage is shown.
            final boolean unknownSources = (sources.size() == 0);

            if (options.makeFile != null) {
                // With a makefile, DepInfo.analyzeSources replaces the source list.
                sources = DepInfo.analyzeSources(sources, options);
            }

            // Removes repeated paths so that no file is parsed twice.
            sources = trimDuplicates(sources);

            long    startMillis  = System.currentTimeMillis();

            // Parse and compile the source
            parser.parse(sources);

            long    endMillis    = System.currentTimeMillis();

            int deployedCount = 0;
            // Deployment runs only when there were no errors, or when classes are generated
            // despite errors, and only if there are records, deploy extensions and a destination.
            if (!parser.errorFound || options.generateClassesDespiteErrors) {
                if (deployRecords.size() > 0 && 
                    options.deployExtensions != null && 
                    options.destinationDir != null )  {
                    deployedCount = compiler.deployFiles(options, deployRecords);
                }
            }

            // The return code reflects parse errors only; deployment problems are logged but do
            // not change it.
            returnCode = parser.errorFound ? 1 : 0;

            // Print out messages

            if (parser.sourceFileList.size() == 0 &&
                deployedCount == 0 && !options.verbose) {
                // Nothing compiled, nothing deployed and no verbose output: usage is shown only if
                // no source was named at all. Returning here still runs the finally block.
                if (unknownSources) {
                    standardUsage(log);
                    return 1;
                }
                return returnCode;
            }

            parser.printMessages(log);

            if (options.verbose || options.elapsedTime) {
                // Each count picks the singular or plural message word, e.g. a sourceLineCount of
                // 1 gives lineString.
                String lines   = (parser.sourceLineCount   == 1) ?
                    Message.lineString  : Message.linesString;
                String files   = (parser.sourceFileList.size() == 1) ?
                    Message.fileString  : Message.filesString;
                String classes = (parser.classFileCount    == 1) ?
                    Message.classString : Message.classesString;
                String deploys = (deployedCount == 1) ?
                    Message.fileString  : Message.filesString;

                log.print("[" + parser.sourceLineCount + " " + lines + " " +
                          Message.compiledString + " " + Message.inString + " " + 
                          (endMillis - startMillis) + "ms " +
                          Message.fromString + " " + 
                          parser.sourceFileList.size() + " " + files + ", "  +
                          Message.generatingString + " " + parser.classFileCount + 
                          " " + classes);

                if (deployedCount > 0) {
                    log.print(", " + Message.deployingString + " " + deployedCount + " " + deploys);
                }
                log.println("]");
            }
        }
        catch (OutOfMemoryError t)
        {
            // Out of memory gives code 4 without writing an internal error report.
            outOfMemoryError(options.log);
            return 4;
        }
        catch (RuntimeException t)
        {
            String msg = t.getMessage();
                    
            // A RuntimeException whose message is exactly "user aborted" gives code 3 without
            // writing a report.
            if ((msg != null) && (msg.equals("user aborted"))) {
                return 3;
            }
            // An error occurred.
            t.printStackTrace();                
            // Other failures print their stack trace to standard error, write the report, and
            // become an Exception carrying the report text with the original throwable as cause.
            String errorMsg =
                Compiler.internalError(options.log, t, sources, options, parser);
            cause = new Exception(errorMsg, t);
        }
        catch (AssertionError t)
        {
            // An assert failed.
            t.printStackTrace();                
            // Java requires these subclass catches to come before the broader RuntimeException,
            // Exception and java.lang.Error ones, whose handling is the same.
            String errorMsg =
                Compiler.internalError(options.log, t, sources, options, parser);
            cause = new Exception(errorMsg, t);
        }
        catch(StackOverflowError t) {
            t.printStackTrace();
            String errorMsg =
                Compiler.internalError(options.log, t, sources, options, parser);
            cause = new Exception(errorMsg, t);
        }
        catch(Exception t)
        {
            // An error occurred.
            t.printStackTrace();                
            String errorMsg =
                Compiler.internalError(options.log, t, sources, options, parser);
            cause = new Exception(errorMsg, t);
        }
        catch(java.lang.Error t) {
            // An error occurred.
            t.printStackTrace();
            String errorMsg =
                Compiler.internalError(options.log, t, sources, options, parser);
            cause = new Exception(errorMsg, t);
        }
        finally
        {
            // Runs on every exit, including the early returns and the catches above, so the next
            // compilation starts from released tables.
            Identifier.releaseIdentifiers();
            Symbol.releaseSymbols();
            Expression.releaseExpressions();
            DepInfo.clear();
        }


        // Thrown only after cleanup; main and main(String[], Log) turn it into 2, while
        // main_throws_exceptions passes it on.
        if (cause != null)
            throw ((Exception)cause);

        return returnCode;
    }

    /**
     * Walks the list from the end and removes any entry whose getPath was already seen later, so
     * the last occurrence stays: [a, b, a] becomes [b, a]. Going backwards keeps the indices still
     * to visit valid after each remove. The list is changed in place and returned.
     */
    private static ArrayList trimDuplicates(ArrayList storages)
    {
        Set paths = new HashSet(storages.size());

        for (int i = storages.size() - 1; i >= 0; --i) {
            Storage s = (Storage)storages.get(i);
            String path = s.getPath();

            if (paths.contains(path))
                storages.remove(i);
            else
                paths.add(path);
        }

        return storages;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as
     * cause, so callers need no throws clause.
     */
    static Class classForName(String arg) {
        try {
            return Class.forName(arg);
        }
        catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().
                initCause(e);
        }
    }


}
