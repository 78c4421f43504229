// Build step run by exec-maven-plugin at generate-sources (Java's single-file launcher).
// Maven puts no AAR on a class path: this unpacks each AAR (and the apklib) that
// dependency:build-classpath listed, copies their classes into the class output,
// compiles the app's res/ with every library's res/ through Debian's aapt (R.java for
// every package, and the .ap_ that Robolectric reads) and writes test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    /**
     * aapt gets this package through -I so that references to android: attributes, styles and ids
     * resolve. The path is fixed, and nothing here checks that it exists before aapt runs.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * args[0] is the project folder holding src/main, and args[1] is the build output folder
     * holding the aars-*.txt lists, classes and test-classes. Both are made absolute because they
     * are passed to aapt and written into the properties file. Libraries are unpacked first
     * because their res/ folders and manifest packages feed the single aapt run that follows.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), out = Paths.get(args[1]).toAbsolutePath();
        Path unpacked = out.resolve("aars"), gen = out.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Main libraries are copied into classes and test-only ones into test-classes. A list file
        // that was not written is skipped. Only main libraries add res/ folders, while packages
        // come from both lists.
        for (String[] set : new String[][]{{"aars-main.txt", "classes"}, {"aars-test.txt", "test-classes"}}) {
            Path list = out.resolve(set[0]);
            if (!Files.exists(list)) continue;
            // The list is one class path string, so entries are split on the platform path
            // separator. An empty list trims to "" and gives one blank entry, which is skipped.
            for (String entry : Files.readString(list).trim().split(File.pathSeparator)) {
                if (entry.isBlank()) continue;
                Path aar = Paths.get(entry);
                Path version = aar.getParent(), artifact = version.getParent();
                // The unpack folder is named from the repository layout
                // .../group/artifact/version/file. For example, .../org/example/lib/v/lib-v.aar
                // gives example.lib-v, because only the last group segment is used.
                Path dir = unpacked.resolve(artifact.getParent().getFileName() + "." + artifact.getFileName() + "-" + version.getFileName());
                Path stamp = dir.resolve(".stamp");
                // An archive is unpacked again only when its stamp is missing or older than the
                // archive. The stamp is written after unzip, so an unpack that throws leaves no
                // stamp and is redone on the next build.
                if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                    unzip(aar, dir);
                    Files.writeString(stamp, aar.toString());
                }
                Path classes = out.resolve(set[1]);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                // the apklib's libs/ holds an old support-v4 jar, which the support AARs replace
                if (Files.isDirectory(dir.resolve("libs")) && !entry.endsWith(".apklib"))
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
                // Classes are copied out of every jar into the output class folder, so the
                // compiler and the tests find them without the AAR on a class path.
                for (Path jar : jars) unzipClasses(jar, classes);
                if (Files.isDirectory(dir.resolve("src"))) copyTree(dir.resolve("src"), gen, ".java");
                if (Files.isDirectory(dir.resolve("res")) && set[1].equals("classes")) resDirs.add(dir.resolve("res"));
                if (Files.exists(dir.resolve("AndroidManifest.xml"))) {
                    // Only the first package="..." match in the manifest is taken. Each package is
                    // kept once, in first-seen order, for --extra-packages.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                }
            }
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
        Path apk = out.resolve("resources.ap_");
        // -m makes aapt put each R.java under package folders below the -J folder, and -f makes it
        // rewrite existing outputs.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-M", manifest.toString()));
        List<Path> inputs = new ArrayList<>(List.of(manifest));
        // The app's res/ goes before the libraries' folders because aapt gives precedence to the
        // first -S folder that defines a resource, so app values override library ones.
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); inputs.add(res); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); inputs.add(r); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); inputs.add(assets); }
        // --auto-add-overlay lets later folders add resources the app does not define.
        // --extra-packages makes aapt write the same R class for every library package, so library
        // code built against its own R finds the ids.
        cmd.addAll(List.of("--auto-add-overlay", "--extra-packages", String.join(":", packages),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString()));
        // aapt is skipped when the apk exists and both the command line and the size and
        // modification time of every input file match the last successful run.
        String signature = String.join(" ", cmd) + "\n" + signature(inputs);
        Path sigFile = out.resolve("aapt.signature");
        if (!Files.exists(apk) || !Files.exists(sigFile) || !Files.readString(sigFile).equals(signature)) {
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            // On failure the old signature is deleted, so the next build runs aapt again even if
            // an older apk is still there. Exit status 1 fails the Maven build.
            if (p.waitFor() != 0) { Files.deleteIfExists(sigFile); System.err.println("aapt failed"); System.exit(1); }
            Files.writeString(sigFile, signature);
        }
        // The file is written on every run into test-classes, so it lands on the test class path
        // where Robolectric looks for it.
        Path config = out.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest
                + "\nandroid_custom_package=com.daltatix.VFitCi\n");
    }

    /**
     * Files.walk of the manifest yields just that file, while for folders it yields every nested
     * file. The paths are sorted so the text stays the same between runs when nothing changed, and
     * folders themselves add nothing.
     */
    static String signature(List<Path> inputs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path in : inputs)
            try (Stream<Path> s = Files.walk(in)) {
                for (Path p : (Iterable<Path>) s.sorted()::iterator)
                    if (Files.isRegularFile(p)) sb.append(p).append(' ').append(Files.size(p)).append(' ').append(Files.getLastModifiedTime(p).toMillis()).append('\n');
            }
        return sb.toString();
    }

    /**
     * Entries whose normalised path leaves dir, for example through "..", are skipped. Folder
     * entries are skipped too, since a folder is made when a file needs it. Files.copy reads only
     * the current entry, because the ZipInputStream ends there, and files left from an older
     * unpack that the new archive lacks are not removed.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path target = dir.resolve(e.getName()).normalize();
                if (!target.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * META-INF entries are not copied. A class already there with the entry's size is left as it
     * is. ZipInputStream reports a size of -1 when the local header carries none, so such entries
     * are always copied.
     */
    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path target = classes.resolve(e.getName()).normalize();
                if (!target.startsWith(classes) || (Files.exists(target) && Files.size(target) == e.getSize())) continue;
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies the files ending in suffix, keeping their paths relative to from. A target is
     * rewritten only when its size differs, so a changed file of the same size is not copied
     * again.
     */
    static void copyTree(Path from, Path to, String suffix) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (!Files.isRegularFile(p) || !p.toString().endsWith(suffix)) continue;
                Path target = to.resolve(from.relativize(p).toString());
                Files.createDirectories(target.getParent());
                if (!Files.exists(target) || Files.size(target) != Files.size(p)) Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
