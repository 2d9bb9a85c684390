/*
 * Finds the directory holding the compiled classes, or holding the jar they came from, and
 * resolves names relative to it. The base path is worked out once when the single instance is
 * built: the URL of this class's own .class resource is cut at its package path, URL-decoded and
 * turned into a platform path.
 */
package it.beltevo.datacoat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class PathFinder {

  private static final String OS =
          System.getProperty("os.name");
  /**
   * Must be initialised before instance below, because the constructor's computeBasePath reads it;
   * static fields initialise in textual order.
   */
  private static final boolean UNIX =
          OS.toLowerCase().contains("linux")
          || OS.toLowerCase().contains("unix")
          || OS.toLowerCase().contains("mac")
          || OS.toLowerCase().contains("bsd")
          || OS.toLowerCase().contains("osx");
  private static final PathFinder instance =
          new PathFinder();

  public static final PathFinder getInstance() {
    return instance;
  }
  private final String BASE_PATH = computeBasePath();

  public PathFinder() {
  }

  public String getBasePath() {
    return BASE_PATH;
  }

  public File getRelativeFile(String relativeName) {
    return new File(BASE_PATH + File.separator + relativeName);
  }

  private String computeBasePath() {
    Class<?> thisClass = PathFinder.class;
    String name = thisClass.getSimpleName() + ".class";
    String classPath = thisClass.getResource(name).toString();
    String fullName = thisClass.getCanonicalName().replace('.', '/');
    // Cutting at "it/beltevo/datacoat/PathFinder" leaves the URL of the root, e.g.
    // "file:/home/u/app/classes/".
    classPath = classPath.substring(0, classPath.indexOf(fullName));
    try {
      classPath = URLDecoder.decode(classPath, "utf-8");
    } catch (UnsupportedEncodingException ex) {
      throw new InternalError("utf-8 unsupported?");
    }
    // Both parsers drop the leading slash with the URL prefix, so on Unix-like systems it is put
    // back; on Windows "file:/C:/dir/" becomes "C:\dir". Other URL schemes give null.
    if (classPath.startsWith("jar")) {
      String val = parseJarPath(classPath);
      return UNIX ? '/' + val : val;
    } else if (classPath.startsWith("file")) {
      String val = parseFilePath(classPath);
      return UNIX ? '/' + val : val;
    }
    return null;
  }

  private String parseFilePath(String path) {
    path = path.substring("file:/".length(), path.length());
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    path = path.replace('/', File.separatorChar);
    return path;
  }

  /**
   * From "jar:file:/home/u/lib/app.jar!/" this cuts at the last '!' to "home/u/lib/app.jar", then
   * at the last '/' to "home/u/lib", the directory containing the jar.
   */
  private String parseJarPath(String path) {
    path = path.substring("jar:file:/".length(), path.length());
    int exIndex = path.lastIndexOf('!');
    path = path.substring(0, exIndex);
    int slashIndex = path.lastIndexOf('/');
    path = path.substring(0, slashIndex);
    path = path.replace('/', File.separatorChar);
    return path;
  }
}
