/*
 * Holds the compiler's command-line settings and finds where packages, classes and sources are
 * stored. parseOption reads arguments one at a time into fields and into the static enable/disable
 * state of Warning, so a later option overrides an earlier one. makeClassPath turns a
 * path-separator list into Storage arrays and follows archive manifests' Class-Path entries. The
 * find methods then search the bootClasspath, endorseddirs, extdirs, classpath and sourcepath
 * arrays, and a lookup finds nothing while those arrays are null. A nested package's storages are
 * opened from its outer package's storages, so the outer package must have its storages resolved
 * first.
 */
package oracle.ojc.compiler;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import oracle.ojc.interfaces.IdeEnv;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.DirectoryStorage;
import oracle.ojc.storage.FileStorage;
import oracle.ojc.storage.JarStorage;

public class Options {
  /**
   * Versions are encoded as major and minor digits times ten, so 1.5 is 150, and plain integer
   * comparisons such as target < source order them correctly.
   */
  public static final int JDK_1_1_0 = 110;
  public static final int JDK_1_2_0 = 120;
  public static final int JDK_1_3_0 = 130;
  public static final int JDK_1_4_0 = 140;
  public static final int JDK_1_5_0 = 150;
  public static final int JDK_1_6_0 = 160;

  public Log log;
  public IdeEnv ideEnv;

  public int sourceJDKVersion;
  public int targetJDKVersion;
  /**
   * Stays true until -source or -target is parsed, marking that both versions still hold the
   * constructor's 1.5 defaults.
   */
  boolean sourceTargetJDKDefault;
  int javaLangObjectJDKVersion;
  String fileSeparator;
  String pathSeparator;
  String prependBootClasspathStr;
  public String bootClasspathStr;
  String appendBootClasspathStr;
  String endorseddirsStr;
  String extdirsStr;

  public String classpathStr;
  public Storage[] classpathStorage;

  public String sourcepathStr;
  public Storage[] sourcepathStorage;

  Storage[] bootClasspath;
  Storage[] endorseddirs;
  Storage[] extdirs;
  Storage[] classpath;
  Storage[] sourcepath;
  String[] deployExtensions;
  public ArrayList excludeClasses;
  public Storage makeFile;
  public String destinationDir;
  Storage destinationFile;
  public String encoding;

  /**
   * Filled by -warningtag, one char array per comma-separated tag, and replaced entirely when the
   * option is repeated.
   */
  char[][] tagNameList;
  /**
   * The -msglimit, -Xmaxerrors and -Xmaxwarns parsing stores Integer.MAX_VALUE for an argument of
   * -1, so "unlimited" is simply the largest int.
   */
  int messageLimit;
  int errorLimit;
  int warningLimit;

  boolean noCodeGeneration;
  boolean helpPrinted;
  public boolean verbose;
  boolean verbosepath;
  public boolean noquiet;
  public boolean lineNumbers;
  public boolean sourceFile;
  public boolean localVariables;
  public boolean codecoach;
  public boolean omitAssertions;

  public boolean selfDeprecation;
  boolean strictfpmethods;
  boolean elapsedTime;
  boolean noWarnings;
  /**
   * Controls the warning printed by addClassPathItemToList for path entries that don't exist;
   * -nowarn, -Xlint:none and -Xlint:-path clear it, while -warn, -Xlint and -Xlint:path set it.
   */
  boolean warnNonExistingPath;
  boolean warningsAreErrors;
  public boolean rebuild;
  public boolean generateClassesDespiteErrors;
  public boolean lineColumnInfo;
  boolean nameReferences;

  /**
   * Built lazily on the first call to isSupportedOption that gets past its prefix checks, then
   * reused; it maps an exact option string to the number of arguments that follow it.
   */
  private static Map supportedOptionsTable;

  /**
   * Sets defaults before any option is parsed: source and target 1.5, line numbers and source-file
   * attributes on, at most 1000 messages, no error or warning cap, and warnings for missing path
   * entries.
   */
  public Options(Log out) {
    log = out;
    sourceTargetJDKDefault = true;
    targetJDKVersion = JDK_1_5_0;
    sourceJDKVersion = JDK_1_5_0;
    fileSeparator = System.getProperty("file.separator");
    pathSeparator = System.getProperty("path.separator");
    // Resolves "default" through getEncoding, so the field may be null when the platform encoding
    // is ISO8859_1.
    encoding = getDefaultEncoding();
    lineNumbers = true;
    sourceFile = true;
    messageLimit = 1000;
    warningLimit = Integer.MAX_VALUE;
    errorLimit = Integer.MAX_VALUE;
    warnNonExistingPath = true;
  }

  /**
   * Adds matches from src to acc in reverse listing order, because the loop counts down from the
   * end. With names false, it adds an identifier made from the text before the first dot, so
   * "Foo$Bar.class" gives Foo$Bar. With names true, it adds the Storage itself. A null ext matches
   * every entry.
   */
  private void listFiles(ArrayList acc, Storage src,
                         String ext, boolean names) {
    ArrayList l = src.listStorage();
    // A storage that cannot be listed contributes nothing rather than failing the whole search.
    if (l == null) {
      return;
    }
    int len = l.size();
    while (--len >= 0) {
      Storage s = (Storage) l.get(len);
      String name = s.getName();
      if (ext == null || name.endsWith(ext)) {
        if (names) {
          acc.add(s);
        } else {
          acc.add(Identifier.getIdentifier(
            name.substring(0, name.indexOf('.'))));
        }
      }
    }
  }

  /**
   * Returns null only for a null path; a package with storages but no matching files gives an
   * empty list.
   */
  private ArrayList findInPackage(Storage[] path, String ext) {
    if (path == null) {
      return null;
    }
    ArrayList acc = new ArrayList(20);

    for (int i = 0; i < path.length; i++) {
      listFiles(acc, path[i], ext, false);
    }
    return acc;
  }

  ArrayList findClassesInPackage(PackageSymbol pack) {
    return findInPackage(pack.classStorage, ".class");
  }

  ArrayList findSourcesInPackage(PackageSymbol pack) {
    return findInPackage(pack.sourceStorage, ".java");
  }

  /**
   * Unlike findInPackage, this returns null both when the package has no source storages and when
   * no entries are found. It lists every entry, not only .java files, as Storage objects.
   */
  ArrayList findSourcesInPackage(Parser par, String name) {
    Storage[] path = PackageSymbol.getPackageSymbol(par, name).sourceStorage;
    if (path == null) {
      return null;
    }

    ArrayList acc = new ArrayList(20);

    for (int i = 0; i < path.length; i++) {
      listFiles(acc, path[i], null, true);
    }
    return acc.size() == 0 ? null : acc;
  }

  Storage findStorageOfClass(String str) {
    return null;
  }

  /**
   * Builds the file name from the last segment of the internal name, so "java/lang/String" becomes
   * String.class and a name with no slash gets .class appended. It returns the first storage on
   * the package's class path that opens that name, so earlier entries shadow later ones.
   */
  Storage findStorageOfClass(RawClassSymbol sym) {
    String name = new String(sym.getInternalName());
    int i = name.lastIndexOf('/');
    if (i < 0) {
      name += ".class";
    } else {
      name = name.substring(i + 1) + ".class";
    }

    Storage[] path;
    PackageSymbol pck = ((PackageScope)sym.getPackageScope()).packageSymbol;

    // A class whose package scope has no package symbol is looked up directly in the top-level
    // classpath.
    if (pck == null) {
      path = classpath;
    } else {
      path = pck.classStorage;
    }

    if (path == null) {
      return null;
    }

    for (i = 0; i < path.length; i++) {
      Storage classFile = path[i].open(name);
      if (classFile != null) {
        return classFile;
      }
    }
    return null;
  }

  /**
   * Mirrors findStorageOfClass with a .java suffix, searching the package's source storages or the
   * top-level sourcepath for a class with no package symbol; the first match wins.
   */
  Storage findStorageOfSource(RawClassSymbol sym) {
    String name = new String(sym.getInternalName());
    int i = name.lastIndexOf('/');
    if (i < 0) {
      name += ".java";
    } else {
      name = name.substring(i + 1) + ".java";
    }

    Storage[] path;
    PackageSymbol pck = ((PackageScope)sym.getPackageScope()).packageSymbol;

    if (pck == null) {
      path = sourcepath;
    } else {
      path = pck.sourceStorage;
    }

    if (path == null) {
      return null;
    }

    for (i = 0; i < path.length; i++) {
      Storage java = path[i].open(name);
      if (java != null) {
        return java;
      }
    }
    return null;
  }

  /**
   * Opens the package's simple name in each storage of the outer package, or of the sourcepath for
   * a top-level package, and keeps every hit in search order. When nothing is found,
   * pack.sourceStorage is left unchanged.
   */
  void findSourceStorageForPackage(PackageSymbol pack) {
    ArrayList all = new ArrayList();
    String rel = pack.identifier.toString();
    Storage[] path;

    PackageSymbol parent = pack.getOuterPackage();
    if (parent == null) {
      path = sourcepath;
    } else {
      path = parent.sourceStorage;
    }

    if (path != null) {
      for (int i = 0; i < path.length; i++) {
        Storage loc = path[i].open(rel);
        if (loc != null) {
          all.add(loc);
        }
      }
    }
    int len = all.size();
    if (len > 0) {
      pack.sourceStorage = (Storage[])all.toArray(new Storage[len]);
    }
  }

  /**
   * Collects every storage that contains a directory for this package, in search order, so several
   * archives or directories can contribute classes to one package. A trailing slash is appended to
   * the name before each open call. As with sources, pack.classStorage is only replaced when at
   * least one storage is found.
   */
  void findClassStorageForPackage(PackageSymbol pack) {
    ArrayList all = new ArrayList();
    String rel = pack.identifier.toString()+'/';
    Storage[] path;

    PackageSymbol parent = pack.getOuterPackage();
    /*
     * endorsed.dirs are searched before the bootclasspath.
     */
    if (parent == null) {
      // For a 1.2 or later target the top-level order is endorsed dirs, boot class path, extension
      // dirs, then classpath. A 1.1 target skips the endorsed dirs and searches the boot class
      // path after everything else.
      if (targetJDKVersion >= JDK_1_2_0) {
        if (endorseddirs != null) {
          for (int i = 0; i < endorseddirs.length; i++) {
            Storage loc = endorseddirs[i].open(rel);
            if (loc != null) {
              all.add(loc);
            }
          }
        }
        if (bootClasspath != null) {
          for (int i = 0; i < bootClasspath.length; i++) {
            Storage loc = bootClasspath[i].open(rel);
            if (loc != null) {
              all.add(loc);
            }
          }
        }
      }
      if (extdirs != null) {
        for (int i = 0; i < extdirs.length; i++) {
          Storage loc = extdirs[i].open(rel);
          if (loc != null) {
            all.add(loc);
          }
        }
      }
      if (classpath != null) {
        for (int i = 0; i < classpath.length; i++) {
          Storage loc = classpath[i].open(rel);
          if (loc != null) {
            all.add(loc);
          }
        }
      }
      /*
       * For a JDK 1.1 target the bootclasspath comes last.
       */
      if (targetJDKVersion == JDK_1_1_0
          && bootClasspath != null) {
        for (int i = 0; i < bootClasspath.length; i++) {
          Storage loc = bootClasspath[i].open(rel);
          if (loc != null) {
            all.add(loc);
          }
        }
      }
    } else {
      // A nested package is found only under its outer package's storages, so it inherits the
      // outer package's search order.
      Storage[] storages = parent.classStorage;
      if (storages != null) {
        for (int i = 0; i < storages.length; i++) {
          Storage mayBeStorage = storages[i].open(rel);
          if (mayBeStorage != null) {
            all.add(mayBeStorage);
          }
        }
      }
    }
    int len = all.size();
    if (len > 0) {
      pack.classStorage = (Storage[])all.toArray(new Storage[len]);
    }
  }

  /**
   * Splits on every occurrence of sep and keeps empty fields. For example "a:b::c" with ":" counts
   * four pieces in the first loop and returns {"a","b","","c"}. An empty string returns {""}, and
   * only a null str returns null. Each step moves one character past the separator's start.
   */
  public static String[] stringToArray(String str, String sep) {
    if (str == null) {
      return null;
    } else {
      int idx = 0;
      int len = 0;
      while (true) {
        len++;
        idx = str.indexOf(sep, idx);
        if (idx < 0) {
          break;
        }
        idx += 1;
      }
      if (len == 0) {
        return null;
      } else {
        String[] array = new String[len];
        idx = 0;
        len = 0;
        while (true) {
          int idx1 = str.indexOf(sep, idx);
          if (idx1 < 0) {
            array[len++] = str.substring(idx);
            break;
          }
          array[len++] = str.substring(idx, idx1);
          idx = idx1 + 1;
        }
        return array;
      }
    }
  }

  /**
   * Turns a separator-delimited list into Storage objects in list order, skipping empty entries
   * such as the middle of "a::b". allPaths is shared across the whole list and its manifest
   * references, so each path string is added at most once. Entries that don't exist or are plain
   * non-archive files yield no storage. add only decides whether a missing entry is reported, and
   * jarsInDirs makes directories contribute the archives inside them instead of themselves.
   */
  protected Storage[] makeClassPath(String list, String what, boolean add,
                                    boolean jarsInDirs) {
    String[] strings = stringToArray(list, pathSeparator);
    if (strings == null) {
      return null;
    }
    int len = strings.length;
    ArrayList all = new ArrayList(len+10);
    HashSet allPaths = new HashSet(len+10);
    for (int i = 0; i < len; i++) {
      String path = strings[i];
      if (path != null && path.length() > 0) {
        addClassPathItemToList(what, add, jarsInDirs, all, allPaths, path,
                               new File(path));
      }
    }
    int listLen = all.size();
    Storage[] storages = (Storage[])all.toArray(new Storage[listLen]);
    return storages;
  }

  private void addClassPathItemToList(String kind, boolean add,
                                      boolean jarsInDirs, ArrayList all,
                                      HashSet allPaths, String path, 
                                      File file) {
    // Only paths containing ".." are canonicalized, so "lib/../a.jar" and "a.jar" collapse to one
    // entry, while other spellings are compared exactly as given.
    if (path.indexOf("..") >= 0) {
      try {
        path = file.getCanonicalPath();
      } catch (Exception e) {
        /*
         * Keep the path as given if it can't be canonicalized.
         */
      }
    }
    // This check also stops manifest Class-Path references from recursing forever when archives
    // refer to each other, because a repeated path returns here.
    if (allPaths.contains(path)) {
      return;
    }
    if (verbosepath) {
      log.println("Dynamically adding entry to classpath: "+path);
    }
    allPaths.add(path);
    if (!file.exists()) {
      // The non-short-circuit & evaluates both flags; the warning needs add and
      // warnNonExistingPath both true.
      if (add & warnNonExistingPath) {
        Warning warn = new Warning(null,
                                   Message.warningDirectoryDoesntExist,
                                   0, path, kind);
        log.println(Message.warningColonString+warn.message.getMessage());
      }
    } else if (!path.endsWith(".zip") && !path.endsWith(".jar")) {
      // In jarsInDirs mode a directory adds only the .zip and .jar entries found in it, each
      // through this same method, and the directory itself is not searched for classes. A
      // non-directory, non-archive file is ignored in both modes.
      if (jarsInDirs) {
        if (file.isDirectory()) {
          DirectoryStorage dir = new DirectoryStorage(file);
          ArrayList files = dir.listStorage();
          int len = files.size();
          for (int i = 0; i < len; i++) {
            String name = ((Storage)files.get(i)).getPath();
            if (name.endsWith(".zip") || name.endsWith(".jar")) {
              addClassPathItemToList(kind, add, jarsInDirs, all, allPaths, name,
                                     new File(name));
            }
          }
        }
      } else if (file.isDirectory()) {
        all.add(new DirectoryStorage(file));
      }
    } else {
      // The archive is added before its manifest is read, so it stays on the path even if opening
      // it as a JarFile fails below.
      all.add(new JarStorage(file));
      JarFile jarFile = null;
      try {
        jarFile = new JarFile(file);
        Manifest manifest;
        if (jarFile!=null && (manifest = jarFile.getManifest()) != null) {
          Attributes mainAttributes = manifest.getMainAttributes();
          if (mainAttributes != null) {
            String tag = mainAttributes.getValue(Attributes.Name.CLASS_PATH);
            if (tag != null) {
              File parentDirectory = file.getParentFile();
              // Class-Path values are space-separated and resolved against the archive's own
              // directory, so "lib/x.jar" next to /app/a.jar becomes /app/lib/x.jar, and it is
              // added recursively after the archive that names it.
              StringTokenizer tokenizer = new StringTokenizer(tag);
              while(tokenizer.hasMoreTokens()) {
                String classPathItem = tokenizer.nextToken();
                File classPathItemFile = new File(parentDirectory,classPathItem);
                addClassPathItemToList(kind, add, jarsInDirs,
                                       all, allPaths,
                                       classPathItemFile.getAbsolutePath(),
                                       classPathItemFile);
              }
            }
          }
        }
      } catch (IOException e) {
        // A damaged or unreadable archive is reported and the remaining path entries are still
        // processed.
        log.println(e.getLocalizedMessage());
      } finally {
        try {
          // we continue...even if close fails...
          if (jarFile!=null) {
            jarFile.close(); // close the zipfile
          }
        } catch (IOException e) {}
      }
    }
  }

  public static String getDefaultEncoding () {
    return getEncoding("default");
  }

  /**
   * Returns null for a null argument or the literal "null". "default", in any case, becomes the
   * file.encoding system property, falling back to "8859_1" when the property is unset, and that
   * value becomes null when it is exactly "ISO8859_1". Any other name is returned unchanged
   * without checking that it is supported.
   */
  public static String getEncoding (String encoding) {
    if((encoding != null) && !encoding.equals("null")) {
      if(encoding.equalsIgnoreCase("default")) {
        String enc = System.getProperty("file.encoding", "8859_1");
        if(enc != null && enc.equals("ISO8859_1")) {
          enc = null;
        }
        return enc;
      }
      return encoding;
    } else {
      return null;
    }
  }

  /**
   * Maps a version constant back to its dotted form, for example 140 to "1.4". An unknown value
   * fails the assert when assertions are enabled and otherwise yields "1.1".
   */
  static String JDKVersionToString(int version) {
    switch (version) {
    case JDK_1_1_0:
      return "1.1";
    case JDK_1_2_0:
      return "1.2";
    case JDK_1_3_0:
      return "1.3";
    case JDK_1_4_0:
      return "1.4";
    case JDK_1_5_0:
      return "1.5";
    case JDK_1_6_0:
      return "1.6";
    default:
      assert false;
      return "1.1";
    }
  }

  /**
   * Only sources of 1.4 or later require target >= source. For example, -source 1.5 with -target
   * 1.4 compares 140 < 150, logs an error and returns false. Sources 1.1 to 1.3 accept any target.
   */
  boolean checkSourceTargetVersions() {
    switch (sourceJDKVersion) {
    case JDK_1_4_0:
    case JDK_1_5_0:
    case JDK_1_6_0:
      if (targetJDKVersion < sourceJDKVersion) {
        Error er = new Error(null,
                             Message.errorIncompatibleSourceTargetVersion,
                             0,
                             JDKVersionToString(targetJDKVersion),
                             JDKVersionToString(sourceJDKVersion));
        log.println(Message.errorColonString+er.message.getMessage());
        return false;
      }
      break;
    }
    return true;
  }

  /**
   * @return number of arguments used by option at i: 2 is an option and
   * its argument such as: -classpath dir, 1 is a simple option such as:
   * -warn, while 0 is illegal option.
   */
  public int parseOption(String[] args, int i) {
    // Branches are tested in order and several use startsWith, so any argument beginning with
    // "-g", "-deprecation", "-et" or "-Xlint" is taken by that branch before the exact matches
    // further down.
    String curr = args[i];

    if (curr.startsWith("-g")) {
      // Plain -g adds local variables and codecoach but leaves line numbers and source file at
      // their current values, which are on by default.
      if (curr.equals("-g")) {
        codecoach = true;
        localVariables = true;
      } else if (curr.equals("-g:none")) {
        sourceFile = false;
        lineNumbers = false;
      } else {
        // Any other -g form recomputes all four flags from substrings after the first character.
        // For example "-g:lines,vars" turns lines and vars on and source and codecoach off, and an
        // unrecognized suffix turns all four off.
        lineNumbers = curr.indexOf("lines") > 0;
        sourceFile = curr.indexOf("source") > 0;
        localVariables = curr.indexOf("vars") > 0;
        codecoach = curr.indexOf("codecoach") > 0;
      }
      return 1;
    } else if (curr.equals("-nowarn")) {
      noWarnings = true;
      warnNonExistingPath = false;
      // Warning keeps its enabled set statically, so this affects every compilation in the
      // process. A later -warn or -warn:N re-enables warnings.
      Warning.disableAllWarnings();
      return 1;
    } else if (curr.equals("-verbose")) {
      verbose = true;
      verbosepath = true;
      return 1;
    } else if (curr.startsWith("-deprecation")) {
      if (curr.endsWith(":self")) {
        selfDeprecation = true;
      }
      Warning.enableWarning(Message.warningIsDeprecated.getNumber());
      return 1;
    } else if (curr.equals("-classpath") || curr.equals("-cp")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingPathnameList, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      // Only the raw list is kept here; each path option stores its string, and makeClassPath
      // turns such lists into storages. Repeating the option replaces the earlier value.
      classpathStr = args[i+1];
      return 2;
    } else if (curr.equals("-sourcepath")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingPathnameList, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      sourcepathStr = args[i+1];
      return 2;
    } else if (curr.equals("-bootclasspath") || curr.equals("-sysclasspath")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingPathnameList, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      bootClasspathStr = args[i+1];
      return 2;
    } else if (curr.equals("-extdirs")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingPathnameList, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      extdirsStr = args[i+1];
      return 2;
    } else if (curr.equals("-endorseddirs")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingPathnameList, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      endorseddirsStr = args[i+1];
      return 2;
    } else if (curr.equals("-d")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingDirectoryName, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      destinationDir = args[i+1];
      // Guarantees a trailing separator so file names can be appended directly, for example "out"
      // becomes "out/" on a system that uses "/".
      if (!destinationDir.endsWith(fileSeparator)) {
        destinationDir += fileSeparator;
      }
      return 2;
    } else if (curr.equals("-encoding")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingEncoding, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      encoding = getEncoding(args[i+1]);
      return 2;
    } else if (curr.equals("-source")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingVersionNumber, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      String ver = args[i+1];
      // startsWith matching accepts forms such as "1.50" or "5.0". Sources 1.1 to 1.3 leave the
      // target unchanged, which is 1.5 unless -target set it, while 1.4 and later also set the
      // target to match. So "-target 1.4 -source 1.5" ends with target 1.5, but "-source 1.5
      // -target 1.4" ends with target 1.4 and fails checkSourceTargetVersions.
      if (ver.startsWith("1.1")) {
        sourceJDKVersion = JDK_1_1_0;
      } else if (ver.startsWith("1.2")) {
        sourceJDKVersion = JDK_1_2_0;
      } else if (ver.startsWith("1.3")) {
        sourceJDKVersion = JDK_1_3_0;
      } else if (ver.startsWith("1.4")) {
        targetJDKVersion = JDK_1_4_0;
        sourceJDKVersion = JDK_1_4_0;
      } else if (ver.startsWith("1.5") || ver.startsWith("5")) {
        targetJDKVersion = JDK_1_5_0;
        sourceJDKVersion = JDK_1_5_0;
      } else if (ver.startsWith("1.6") || ver.startsWith("6")) {
        targetJDKVersion = JDK_1_6_0;
        sourceJDKVersion = JDK_1_6_0;
      } else {
        Error er = new Error(null,
                             Message.errorUnsupportedVersionNumber,
                             0, ver);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      sourceTargetJDKDefault = false;
      return 2;
    } else if (curr.equals("-target")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingVersionNumber, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      String ver = args[i+1];
      if (ver.startsWith("1.1")) {
        targetJDKVersion = JDK_1_1_0;
      } else if (ver.startsWith("1.2")) {
        targetJDKVersion = JDK_1_2_0;
      } else if (ver.startsWith("1.3")) {
        targetJDKVersion = JDK_1_3_0;
      } else if (ver.startsWith("1.4")) {
        targetJDKVersion = JDK_1_4_0;
      } else if (ver.startsWith("1.5") || ver.startsWith("5")) {
        targetJDKVersion = JDK_1_5_0;
      } else if (ver.startsWith("1.6") || ver.startsWith("6")) {
        targetJDKVersion = JDK_1_6_0;
      } else {
        Error er = new Error(null,
                             Message.errorUnsupportedVersionNumber,
                             0, ver);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      sourceTargetJDKDefault = false;
      return 2;
    } else if (curr.equals("-version")) {
      helpPrinted = true;
      // Printing help or version information sets helpPrinted, which is the only record this
      // method leaves of it.
      log.println("ojc 10.1.3 build 4306");
      return 1;
    } else if (curr.equals("-help") || curr.equals("--help")) {
      helpPrinted = true;
      Compiler.standardUsage(log);
      return 1;
    } else if (curr.startsWith("-J-")) {
      return 1;
    } else if (curr.equals("-X")) {
      helpPrinted = true;
      Compiler.nonstandardUsage(log);
      return 1;
    } else if (curr.startsWith("-et")) {
      elapsedTime = true;
      return 1;
    } else if (curr.equals("-exclude")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingClassnameList, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }

      if (excludeClasses == null) {
        excludeClasses = new ArrayList();
      }
      // Splits on the platform separator, and repeated -exclude options accumulate in the same
      // list rather than replacing it.
      String[] arr = stringToArray(args[i+1], File.pathSeparator);
      for (int j = 0; j < arr.length; j++) {
        excludeClasses.add(arr[j]);
      }
      return 2;
    } else if (curr.equals("-make")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingFilename, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      makeFile = new FileStorage(new File(args[i+1]));
      return 2;
    } else if (curr.equals("-rebuild")) {
      rebuild = true;
      return 1;
    } else if (curr.equals("-obfuscate") ||
               curr.startsWith("-updateimports")) {
      // These options are recognized only so they can be reported as obsolete. A warning is
      // printed and the option consumes only itself.
      Error er = new Error(null,
                           Message.warningObsoleteCompilerOption,
                           0, curr);
      log.println(Message.warningColonString+er.message.getMessage());
      return 1;
    } else if (curr.startsWith("-msglimit:")) {
      String numStr = curr.substring(curr.indexOf(':')+1);
      try {
        int value = Integer.parseInt(numStr);
        // -1 means unlimited and becomes Integer.MAX_VALUE, and values below -1 are treated as
        // malformed. For example "-msglimit:0" stores 0, while "-msglimit:-2" reports an invalid
        // limit and returns 0.
        if (value < -1) {
          throw new NumberFormatException();
        }
        if (value == -1) {
          value = Integer.MAX_VALUE;
        }
        messageLimit = value;
        return 1;
      } catch (NumberFormatException e) {
        Error er = new Error(null, Message.errorInvalidMessageLimit, 0, numStr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
    } else if (curr.startsWith("-nowarn:")) {
      String numStr = curr.substring(curr.indexOf(':')+1);
      try {
        // This branch is reached only for the colon form, because the exact "-nowarn" test runs
        // earlier. It disables one warning by number and leaves the others as they are.
        Warning.disableWarning(Integer.parseInt(numStr));
        return 1;
      } catch (NumberFormatException e) {
        Error er = new Error(null, Message.errorWarningNumberExpected, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
    } else if (curr.equals("-O")) {
      // Accepted for compatibility; it changes no setting.
      return 1;
    } else if (curr.equals("-noquiet")) {
      noquiet = true;
      return 1;
    } else if (curr.equals("-nowrite")) {
      noCodeGeneration = true;
      return 1;
    } else if (curr.equals("-strictfp")) {
      strictfpmethods = true;
      return 1;
    } else if (curr.equals("-verbosepath")) {
      verbosepath = true;
      return 1;
    } else if (curr.equals("-warn")) {
      noWarnings = false;
      warnNonExistingPath = true;
      Warning.enableAllWarnings();
      return 1;
    } else if (curr.startsWith("-warn:")) {
      noWarnings = false;
      String numStr = curr.substring(curr.indexOf(':')+1);
      try {
        Warning.enableWarning(Integer.parseInt(numStr));
        return 1;
      } catch (NumberFormatException e) {
        Error er = new Error(null, Message.errorWarningNumberExpected, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
    } else if (curr.equals("-warningtag")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingTagList, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      // A tag list with no commas gives one tag, and an empty argument gives one empty tag because
      // stringToArray keeps empty fields.
      String[] arr = stringToArray(args[i+1], ",");
      tagNameList = new char[arr.length][];
      for (int j = 0; j < arr.length; j++) {
        tagNameList[j] = arr[j].toCharArray();
      }
      return 2;
    } else if (curr.equals("-deploy")) {
      if (i+1 >= args.length) {
        Error er = new Error(null,
                             Message.errorDeployExtensionsExpected,
                             0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      deployExtensions = stringToArray(args[i+1], pathSeparator);
      return 2;
    } else if (curr.equals("-Xomitasserts")) {
      omitAssertions = true;
      return 1;
    } else if (curr.equals("-Xwarnerror")) {
      warningsAreErrors = true;
      return 1;
    } else if (curr.equals("-Xhelp")) {
      helpPrinted = true;
      if (i+1 >= args.length) {
	// helpPrinted is already set before this check, so a missing topic still counts as help having
	// been requested.
	Error er = new Error(null, Message.errorOptionExpected, 0, curr);
	log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      Compiler.help(log, args[i+1]);
      return 2;
    } else if (curr.startsWith("-Djava.endorsed.dirs=")) {
      // The substring offsets equal the prefix lengths, 21 and 16 characters, so only the value
      // after "=" is stored.
      endorseddirsStr = curr.substring(21);
      return 1;
    } else if (curr.startsWith("-Djava.ext.dirs=")) {
      extdirsStr = curr.substring(16);
      return 1;
    } else if (curr.startsWith("-Xbootclasspath/:")) {
      // Offsets 17 and 18 skip exactly "-Xbootclasspath/:" and the "/a:" or "/p:" forms, so the
      // stored strings hold only the path lists.
      bootClasspathStr = args[i].substring(17);
      return 1;
    } else if (curr.startsWith("-Xbootclasspath/a:")) {
      appendBootClasspathStr = args[i].substring(18);
      return 1;
    } else if (curr.startsWith("-Xbootclasspath/p:")) {
      prependBootClasspathStr = args[i].substring(18);
      return 1;
    } else if (curr.startsWith("-Xlint")) {
      // Plain -Xlint enables four specific warnings plus path warnings. Unrecognized -Xlint
      // suffixes fall through every test and are still accepted, returning 1.
      if (curr.equals("-Xlint")) {
        warnNonExistingPath = true;
        Warning.enableWarning(Message.warningFallThrough.getNumber());
        Warning.enableWarning(Message.warningUnterminatedFinally.getNumber());
        Warning.enableWarning(Message.warningNoSerialVersionUID.getNumber());
        Warning.enableWarning(Message.warningUncheckedConversion.getNumber());
      } else if (curr.equals("-Xlint:none")) {
        warnNonExistingPath = false;
        Warning.disableAllWarnings();
      } else if (curr.equals("-Xlint:fallthrough")) {
        Warning.enableWarning(Message.warningFallThrough.getNumber());
      } else if (curr.equals("-Xlint:-fallthrough")) {
        Warning.disableWarning(Message.warningFallThrough.getNumber());
      } else if (curr.equals("-Xlint:finally")) {
        Warning.enableWarning(Message.warningUnterminatedFinally.getNumber());
      } else if (curr.equals("-Xlint:-finally")) {
        Warning.disableWarning(Message.warningUnterminatedFinally.getNumber());
      } else if (curr.equals("-Xlint:path")) {
        warnNonExistingPath = true;
      } else if (curr.equals("-Xlint:-path")) {
        warnNonExistingPath = false;
      } else if (curr.equals("-Xlint:serial")) {
        Warning.enableWarning(Message.warningNoSerialVersionUID.getNumber());
      } else if (curr.equals("-Xlint:-serial")) {
        Warning.disableWarning(Message.warningNoSerialVersionUID.getNumber());
      } else if (curr.equals("-Xlint:unchecked")) {
        Warning.enableWarning(Message.warningUncheckedConversion.getNumber());
      } else if (curr.equals("-Xlint:-unchecked")) {
        Warning.disableWarning(Message.warningUncheckedConversion.getNumber());
      }
      return 1;
    } else if (curr.equals("-Xmaxerrors")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingNumber, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      String numStr = args[i+1];
      try {
        int value = Integer.parseInt(numStr);
        // Uses the same -1 means unlimited rule as -msglimit, but the number is the next argument,
        // so success consumes two.
        if (value < -1) {
          throw new NumberFormatException();
        }
        if (value == -1) {
          value = Integer.MAX_VALUE;
        }
        errorLimit = value;
        return 2;
      } catch (NumberFormatException e) {
        Error er = new Error(null, Message.errorInvalidMessageLimit, 0, numStr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
    } else if (curr.equals("-Xmaxwarns")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingNumber, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      String numStr = args[i+1];
      try {
        int value = Integer.parseInt(numStr);
        if (value < -1) {
          throw new NumberFormatException();
        }
        if (value == -1) {
          value = Integer.MAX_VALUE;
        }
        warningLimit = value;
        return 2;
      } catch (NumberFormatException e) {
        Error er = new Error(null, Message.errorInvalidMessageLimit, 0, numStr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
    } else if (curr.equals("-Xstdout")) {
      if (i+1 >= args.length) {
        Error er = new Error(null, Message.errorMissingFilename, 0, curr);
        log.println(Message.errorColonString+er.message.getMessage());
        return 0;
      }
      // Sends further log output to the named file, so messages after this option no longer go to
      // the original stream.
      log.redirect(args[i+1]);
      return 2;
    } else if (curr.equals("-forcecodegen")) {
      generateClassesDespiteErrors = true;
      return 1;
    } else {
      // Returning 0 tells the caller the argument was not accepted; the error has already been
      // logged.
      Error er = new Error(null, Message.errorUnknownCompilerOption, 0, curr);
      log.println(Message.errorColonString+er.message.getMessage());
      return 0;
    }
  }

  /**
   * Checks an option without changing any state. It returns -1 if unsupported, otherwise how many
   * arguments follow it, 0 or 1. For the numbered colon forms, -msglimit: accepts any integer of
   * -1 or more, while -nowarn: and -warn: need a number of 1 or more; "-warn:0" gives -1 and
   * "-warn:x" gives -1. The path-valued -D and -Xbootclasspath forms are always 0.
   */
  public static int isSupportedOption(String option) {

    if (option.startsWith("-msglimit:") || option.startsWith("-nowarn:") ||
        option.startsWith("-warn:")) {
      String numStr = option.substring(option.indexOf(':')+1);
      try {
        int value = Integer.parseInt(numStr);
        if (option.startsWith("-msglimit:")) {
          return value < -1 ? -1 : 0;
        }
        return value < 1 ? -1 : 0;
      } catch (NumberFormatException e) {
        return -1;
      }
    } else if (option.startsWith("-Djava.endorsed.dirs=")
	       || option.startsWith("-Xbootclasspath/:")
	       || option.startsWith("-Xbootclasspath/a:")
	       || option.startsWith("-Xbootclasspath/p:")
	       || option.startsWith("-Djava.ext.dirs=")) {
      return 0;
    }

    if (supportedOptionsTable == null) {
      supportedOptionsTable = new Hashtable();
      supportedOptionsTable.put("-bootclasspath", new Integer(1));
      supportedOptionsTable.put("-classpath", new Integer(1));
      supportedOptionsTable.put("-cp", new Integer(1));
      supportedOptionsTable.put("-d", new Integer(1));
      supportedOptionsTable.put("-deploy", new Integer(1));
      supportedOptionsTable.put("-deprecation", new Integer(0));
      supportedOptionsTable.put("-deprecation:self", new Integer(0));
      supportedOptionsTable.put("-encoding", new Integer(1));
      supportedOptionsTable.put("-endorseddirs", new Integer(1));
      supportedOptionsTable.put("-et", new Integer(0));
      supportedOptionsTable.put("-exclude", new Integer(1));
      supportedOptionsTable.put("-extdirs", new Integer(1));
      supportedOptionsTable.put("-forcecodegen", new Integer(0));
      supportedOptionsTable.put("-g", new Integer(0));
      supportedOptionsTable.put("-g:codecoach", new Integer(0));
      supportedOptionsTable.put("-g:lines", new Integer(0));
      supportedOptionsTable.put("-g:none", new Integer(0));
      supportedOptionsTable.put("-g:source", new Integer(0));
      supportedOptionsTable.put("-g:vars", new Integer(0));
      supportedOptionsTable.put("-help", new Integer(0));
      supportedOptionsTable.put("-make", new Integer(1));
      supportedOptionsTable.put("-namereferences", new Integer(0));
      supportedOptionsTable.put("-noquiet", new Integer(0));
      supportedOptionsTable.put("-nowarn", new Integer(0));
      supportedOptionsTable.put("-nowrite", new Integer(0));
      supportedOptionsTable.put("-O", new Integer(0));
      supportedOptionsTable.put("-rebuild", new Integer(0));
      supportedOptionsTable.put("-source", new Integer(1));
      supportedOptionsTable.put("-sourcepath", new Integer(1));
      supportedOptionsTable.put("-strictfp", new Integer(0));
      supportedOptionsTable.put("-sysclasspath", new Integer(1));
      supportedOptionsTable.put("-target", new Integer(1));
      supportedOptionsTable.put("-verbose", new Integer(0));
      supportedOptionsTable.put("-verbosepath", new Integer(0));
      supportedOptionsTable.put("-version", new Integer(0));
      supportedOptionsTable.put("-warn", new Integer(0));
      supportedOptionsTable.put("-warningtag", new Integer(1));
      supportedOptionsTable.put("-X", new Integer(0));
      supportedOptionsTable.put("-Xhelp", new Integer(1));
      supportedOptionsTable.put("-Xlint", new Integer(0));
      supportedOptionsTable.put("-Xlint:fallthrough", new Integer(0));
      supportedOptionsTable.put("-Xlint:-fallthrough", new Integer(0));
      supportedOptionsTable.put("-Xlint:finally", new Integer(0));
      supportedOptionsTable.put("-Xlint:-finally", new Integer(0));
      supportedOptionsTable.put("-Xlint:none", new Integer(0));
      supportedOptionsTable.put("-Xmaxerrors", new Integer(1));
      supportedOptionsTable.put("-Xmaxwarns", new Integer(1));
      supportedOptionsTable.put("-Xomitasserts", new Integer(0));
      supportedOptionsTable.put("-Xpath", new Integer(0));
      supportedOptionsTable.put("-X-path", new Integer(0));
      supportedOptionsTable.put("-Xserial", new Integer(0));
      supportedOptionsTable.put("-X-serial", new Integer(0));
      supportedOptionsTable.put("-Xstdout", new Integer(1));
      supportedOptionsTable.put("-Xunchecked", new Integer(0));
      supportedOptionsTable.put("-X-unchecked", new Integer(0));
      supportedOptionsTable.put("-Xwarnerror", new Integer(0));
    }
    // Other options must match a table key exactly, so forms that parseOption matches by prefix,
    // such as "-etx", are reported as unsupported here.
    Integer o = (Integer)supportedOptionsTable.get(option);
    return o == null ? -1 : o.intValue();
  }

  /**
   * The comma flag carries over between calls so separators go only between entries, across groups
   * too. Printing [a,b] then [c] with ":" gives "a:b:c". The returned flag must be passed to the
   * next call.
   */
  private static boolean printStoragePath(PrintStream out, Storage[] storage,
                                          String sep, boolean comma) {
    int len = storage.length;
    for (int i = 0; i < len; i++) {
      if (comma == false) {
        comma = true;
      } else {
        out.print(sep);
      }
      out.print(storage[i].getPath());
    }
    return comma;
  }

  void print(PrintStream out) {
    out.println("\tsource:         "+sourceJDKVersion);
    out.println("\ttarget:         "+targetJDKVersion);
    out.println();
    out.print("\tclasspath:        ");
    boolean comma = false;
    // Groups are printed in the search order findClassStorageForPackage uses for targets of 1.2
    // and later, with no separator between the label and the first entry.
    if (endorseddirs != null) {
      comma = printStoragePath(out, endorseddirs, pathSeparator, comma);
    }
    if (bootClasspath != null) {
      comma = printStoragePath(out, bootClasspath, pathSeparator, comma);
    }
    if (extdirs != null) {
      comma = printStoragePath(out, extdirs, pathSeparator, comma);
    }
    if (classpath != null) {
      comma = printStoragePath(out, classpath, pathSeparator, comma);
    }
    out.println();
    out.println();
    out.print("\tsourcepath:       ");
    comma = false;
    if (sourcepath != null) {
      comma = printStoragePath(out, sourcepath, pathSeparator, comma);
    }
    out.println();
    out.println();
    out.println("\tencoding:       "+encoding);
    out.println();
    out.print("\texcluded cls:  ");
    // Each excluded class is printed on its own line after the label.
    if (excludeClasses != null) {
      int len = excludeClasses.size();
      for (int i = 0; i < len; i++) {
        out.println("\t"+(String)excludeClasses.get(i));
      }
    }
    out.println();
    out.println("\trebuild:        "+rebuild);
    out.println("\tnoCodeGen:      "+noCodeGeneration);
    out.println("\tlineNumbers:    "+lineNumbers);
    out.println("\tsourceFile:     "+sourceFile);
    out.println("\tlocalVars:      "+localVariables);
    out.println("\tcodecoach:      "+codecoach);
    out.println("\tomitAsserts:    "+omitAssertions);
  }
}
