/*
 * Builds a lookup of the app's R.txt by resource type and name, then walks each library directory
 * that has both an R.txt and a manifest. It reads the package from the manifest and keeps only the
 * library entries the lookup knows. Results are grouped by package, resource type and name in
 * sorted maps, so libraries sharing a package merge into one class. The groups are then written
 * out as one R.java per package.
 */
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes an R class for each library package found in target/aar, holding the entries of the
 * library's R.txt with the ids that aapt gave them in the app's table (target/android/R.txt).
 * Entries the app's table lacks are left out.
 */
public class GenR {
  /**
   * args[0] is the build target directory holding android/R.txt and the aar directory.
   */
  public static void main(String[] args) throws Exception {
    Path target = Paths.get(args[0]);
    Map<String, String[]> app = new TreeMap<>();
    for (String line : Files.readAllLines(target.resolve("android/R.txt"))) {
      // Limit 4 keeps a styleable value such as "{ 0x1, 0x2 }" whole in p[3]; "int drawable icon
      // 0x7f080001" is keyed as "drawable icon".
      String[] p = line.split(" ", 4);
      app.put(p[1] + " " + p[2], p);
    }
    Map<String, Map<String, Map<String, String>>> packages = new TreeMap<>();
    Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(target.resolve("aar"))) {
      for (Path dir : dirs) {
        Path txt = dir.resolve("R.txt");
        Path manifest = dir.resolve("AndroidManifest.xml");
        if (!Files.exists(txt) || !Files.exists(manifest)) {
          continue;
        }
        Matcher m = pkg.matcher(Files.readString(manifest));
        // Only the first package attribute counts; manifests without one, and the one excluded
        // package, are skipped.
        if (!m.find() || m.group(1).equals("com.example.recorder")) {
          continue;
        }
        Map<String, Map<String, String>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
        for (String line : Files.readAllLines(txt)) {
          String[] p = line.split(" ", 4);
          // Lines with fewer than four fields are skipped. A match takes both the type word and
          // the value from the app line, so a library "int drawable icon 0x7f080abc" is written
          // with the app's 0x7f080001.
          String[] own = p.length == 4 ? app.get(p[1] + " " + p[2]) : null;
          if (own != null) {
            types.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2],
                "    public static final " + own[0] + " " + p[2] + " = " + own[3] + ";\n");
          }
        }
      }
    }
    for (Map.Entry<String, Map<String, Map<String, String>>> e : packages.entrySet()) {
      StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, Map<String, String>> type : e.getValue().entrySet()) {
        sb.append("  public static final class ").append(type.getKey()).append(" {\n");
        type.getValue().values().forEach(sb::append);
        sb.append("  }\n");
      }
      // Package a.b.c goes to generated-sources/r/a/b/c/R.java, which replaces any file already
      // there.
      Path out = target.resolve("generated-sources/r/" + e.getKey().replace('.', '/') + "/R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, sb.append("}\n").toString());
    }
  }
}
