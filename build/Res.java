/*
 * Builds Android resources and generated sources for a plain Java build and for Robolectric tests.
 * main unpacks each AAR under target/aar, merges its classes into target/classes and writes a
 * patched copy of its res folder to target/aar-res. It then runs aapt twice. The first run only
 * lists which resources exist (R.txt). The second run uses a public.xml that pins those resources
 * to the ids of the committed R classes, and writes target/app.ap_ plus the R sources. After that,
 * main deletes the generated copies of the committed R classes, writes one binding class per app
 * layout and writes the Robolectric config file. Each step reads what the step before it wrote.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step run by Maven before compiling (java build/Res.java target). It does what the Android
 * build would: puts the unpacked AARs' classes on the class path (target/classes), compiles the
 * resources with Debian's aapt into target/app.ap_ with the ids of the committed R classes, writes the
 * R classes of the libraries and one view-binding class per layout, and points Robolectric at the
 * result.
 */
public class Res {

    /**
     * Passed to aapt with -I so that android: attributes, styles and ids in the resources resolve
     * against the framework.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Paths relative to src/main/java. Their ids are pinned in public.xml, and the copies aapt
     * generates at the same paths are deleted after the second run.
     */
    static final String[] COMMITTED_R = {"bom/game/tools/R.java", "androidx/fragment/R.java"};

    public static void main(String[] args) throws Exception {
        // args[0] is the target directory; its parent is the project root that holds src/main.
        Path target = Path.of(args[0]).toAbsolutePath();
        Path base = target.getParent();
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        List<String> res = new ArrayList<>(List.of(base.resolve("src/main/res").toString()));
        // Insertion order keeps the sorted AAR order, and a package seen twice is added once; the
        // set becomes aapt's colon-separated --extra-packages.
        Set<String> packages = new LinkedHashSet<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aar"))) {
            // Sorted so the AARs are always unpacked, and their res folders passed to aapt, in the
            // same order.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path file : aars) {
            // Strips the version suffix, e.g. "core-ktx-1.6.0.aar" loses "-1.6.0.aar" and becomes
            // "core-ktx", so the folder names don't depend on versions.
            String name = file.getFileName().toString().replaceAll("-[0-9][^-]*\\.aar$", "");
            Path aar = target.resolve("aar").resolve(name);
            unzip(file, aar);
            // An AAR without classes.jar is skipped by unzip. Classes from all AARs land in one
            // shared folder, and a later AAR overwrites an earlier one's file at the same path.
            unzip(aar.resolve("classes.jar"), target.resolve("classes"));
            Path aarRes = aar.resolve("res");
            if (Files.isDirectory(aarRes)) {
                Path fixed = target.resolve("aar-res").resolve(name);
                copyFixed(aarRes, fixed);
                res.add(fixed.toString());
            }
            // Takes the first package="..." attribute from the AAR manifest with a regex, without
            // parsing the XML.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
            // androidx.fragment is kept out of --extra-packages; its R class is one of
            // COMMITTED_R.
            if (m.find() && !m.group(1).equals("androidx.fragment")) {
                packages.add(m.group(1));
            }
        }
        // First pass: which resources the build holds, so that only those are pinned to the committed ids.
        Path symbols = target.resolve("aapt-symbols");
        // No apk is passed, so this run writes only R.txt and R sources into aapt-symbols.
        aapt(manifest, res, packages, symbols, null, "--output-text-symbols", symbols.toString());
        Set<String> held = new HashSet<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] p = line.split(" ");
            // R.txt lines read "int id title 0x7f080001", so p[1]/p[2] gives "id/title", the same
            // type/name key that publicXml looks up.
            held.add(p[1] + "/" + p[2]);
        }
        Path pub = target.resolve("public-res/values");
        Files.createDirectories(pub);
        Files.writeString(pub.resolve("public.xml"), publicXml(base, res, held));
        // Adds the public-res folder itself (the parent of values/) at the front of the list,
        // because -S wants a res root.
        res.add(0, pub.getParent().toString());
        Path gen = target.resolve("generated-sources/r");
        // Second run: with -F it writes the packaged resources to app.ap_, and it writes the R
        // sources into generated-sources/r.
        aapt(manifest, res, packages, gen, target.resolve("app.ap_"));
        for (String r : COMMITTED_R) {
            // Leaves only the committed R classes, whose ids public.xml pinned, to be compiled.
            Files.deleteIfExists(gen.resolve(r));
        }
        bindings(base.resolve("src/main/res/layout"), target.resolve("generated-sources/binding/bom/game/tools/databinding"));
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Robolectric reads these three keys: the manifest, the resource apk built above, and the
        // package of the app's R class.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk="
                + target.resolve("app.ap_") + "\nandroid_custom_package=bom.game.tools\n");
    }

    /**
     * Extracts every file entry of a zip into out, creating folders as needed. A missing archive
     * is a no-op, and META-INF entries are never extracted.
     */
    static void unzip(Path jar, Path out) throws IOException {
        if (!Files.exists(jar)) {
            return;
        }
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF")) {
                    continue;
                }
                Path f = out.resolve(e.getName());
                Files.createDirectories(f.getParent());
                // REPLACE_EXISTING lets a rerun, or a later archive with the same entry path,
                // overwrite the file.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies an AAR's res folder, rewriting the three forms that aapt 1 refuses. */
    static void copyFixed(Path from, Path to) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            Path t = to.resolve(from.relativize(f).toString());
            Files.createDirectories(t.getParent());
            // The folder the file sits in, such as "values-v21" or "layout-land", decides which
            // rewrite applies.
            String dir = f.getParent().getFileName().toString();
            if (!f.toString().endsWith(".xml")) {
                // Anything that isn't XML, such as images, is copied byte for byte.
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String x = Files.readString(f);
            if (dir.startsWith("values")) {
                // Turns <id name="x"/> into <item type="id" name="x"/>, and drops format from
                // <attr> tags that redeclare an android: attribute, whether format comes before or
                // after name.
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1");
            } else if (dir.startsWith("layout")) {
                // A layout that uses "@id/title" before title is declared now declares it, e.g.
                // layout_below="@id/title" becomes "@+id/title".
                x = x.replace("\"@id/", "\"@+id/");
            }
            Files.writeString(t, x);
        }
    }

    /**
     * Runs aapt package with -f (overwrite outputs) and -m (make package folders under -J). Each
     * folder in res becomes one -S. extra holds any further flags, which go last.
     */
    static void aapt(Path manifest, List<String> res, Set<String> packages, Path java, Path apk, String... extra) throws Exception {
        Files.createDirectories(java);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", java.toString(),
                "--extra-packages", String.join(":", packages)));
        for (String r : res) {
            cmd.add("-S");
            cmd.add(r);
        }
        if (apk != null) {
            cmd.add("-F");
            cmd.add(apk.toString());
        }
        cmd.addAll(List.of(extra));
        // inheritIO sends aapt's output to the build log. A non-zero exit throws, so the build
        // stops at the first failing run.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * public.xml pinning every resource of the committed R classes that the build holds to its id. aapt 1
     * must give attr the first type id, so androidx.fragment's anim (0x7f01) and attr (0x7f03) entries
     * can't be pinned; the fragment library reads them only for <fragment> tags and transition
     * animations, which the app doesn't use.
     */
    static String publicXml(Path base, List<String> res, Set<String> held) throws IOException {
        // R field names carry underscores where style names carry dots, so this maps e.g.
        // "Theme_App" back to "Theme.App". Only files directly inside a values* folder are
        // scanned, and a later folder wins for the same key.
        Map<String, String> styles = new HashMap<>();
        Pattern style = Pattern.compile("<style name=\"([^\"]+)\"");
        for (String r : res) {
            try (Stream<Path> s = Files.walk(Path.of(r))) {
                for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                    Matcher m = style.matcher(Files.readString(f));
                    while (m.find()) {
                        styles.put(m.group(1).replace('.', '_'), m.group(1));
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Set<String> done = new HashSet<>();
        // Group 1 matches a nested class header, which sets the current resource type. Groups 2
        // and 3 match an int field and its value, either hex or decimal, which Long.decode both
        // accept.
        Pattern field = Pattern.compile("class (\\w+)|int (\\w+) = (0x[0-9a-fA-F]+|\\d+);");
        for (String r : COMMITTED_R) {
            Matcher m = field.matcher(Files.readString(base.resolve("src/main/java").resolve(r)));
            String type = null;
            while (m.find()) {
                if (m.group(1) != null) {
                    // Inside styleable the type becomes null, so the "null/name" lookup below
                    // never matches and those index fields are skipped.
                    type = m.group(1).equals("styleable") ? null : m.group(1);
                } else if (held.contains(type + "/" + m.group(2)) && (Long.decode(m.group(3)) >> 16 == 0x7f01) == type.equals("attr")
                        && done.add(type + "/" + m.group(2))) {
                    String name = type.equals("style") ? styles.getOrDefault(m.group(2), m.group(2)) : m.group(2);
                    out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, Long.decode(m.group(3))));
                    if (type.equals("id")) {
                        // aapt 1 checks public ids before it reads the layouts' @+id.
                        out.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
                    }
                }
            }
        }
        return out.append("</resources>\n").toString();
    }

    /** One view-binding class per layout, as the Android build makes them. */
    static void bindings(Path layouts, Path out) throws Exception {
        Files.createDirectories(out);
        List<Path> files;
        try (Stream<Path> s = Files.list(layouts)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            String layout = f.getFileName().toString().replace(".xml", "");
            String cls = camel(layout, true) + "Binding";
            Element root;
            try (InputStream in = Files.newInputStream(f)) {
                // The default factory is not namespace aware, so collect can read "android:id" by
                // its literal qualified name.
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
            List<String[]> views = new ArrayList<>();
            collect(root, views);
            // The root field is typed from the root tag, e.g. LinearLayout becomes
            // android.widget.LinearLayout.
            String rootType = type(root.getTagName());
            StringBuilder b = new StringBuilder("// Generated by build/Res.java from res/layout/" + layout + ".xml.\n"
                    + "package bom.game.tools.databinding;\n\n"
                    + "public final class " + cls + " implements androidx.viewbinding.ViewBinding {\n\n"
                    + "    private final " + rootType + " rootView;\n");
            for (String[] v : views) {
                // Each field is named from the id in camel case, e.g. id iv_back gives field
                // ivBack.
                b.append("    public final ").append(v[1]).append(' ').append(camel(v[0], false)).append(";\n");
            }
            b.append("\n    private ").append(cls).append("(android.view.View root) {\n        rootView = (").append(rootType).append(") root;\n");
            for (String[] v : views) {
                // An <include> with an id is bound through the included layout's own binding
                // class. Every other view is the plain findViewById result.
                b.append("        ").append(camel(v[0], false)).append(" = ").append(v[2] != null
                        ? v[2] + ".bind(root.findViewById(bom.game.tools.R.id." + v[0] + "))"
                        : "root.findViewById(bom.game.tools.R.id." + v[0] + ")").append(";\n");
            }
            b.append("    }\n\n    @Override\n    public ").append(rootType).append(" getRoot() {\n        return rootView;\n    }\n\n")
                    .append("    public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) {\n")
                    .append("        return new ").append(cls).append("(inflater.inflate(bom.game.tools.R.layout.").append(layout).append(", null, false));\n    }\n\n")
                    .append("    public static ").append(cls).append(" bind(android.view.View root) {\n        return new ").append(cls).append("(root);\n    }\n}\n");
            Files.writeString(out.resolve(cls + ".java"), b.toString());
        }
    }

    /**
     * Walks the tree depth first, in document order, adding {id name, field type, binding class or
     * null} for every element with an id. Elements without android:id get "" from getAttribute and
     * are skipped.
     */
    static void collect(Element e, List<String[]> views) {
        String id = e.getAttribute("android:id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            String name = id.substring(id.indexOf('/') + 1);
            boolean include = e.getTagName().equals("include");
            // For layout="@layout/title_bar" the field type is TitleBarBinding.
            String binding = include ? camel(e.getAttribute("layout").replace("@layout/", ""), true) + "Binding" : null;
            views.add(new String[]{name, include ? binding : type(e.getTagName()), binding});
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only element children are visited; text and comment nodes are skipped.
            if (n instanceof Element) {
                collect((Element) n, views);
            }
        }
    }

    /**
     * Maps a layout tag to a class name: a dotted tag is already a full name, the four listed tags
     * are in android.view, WebView is in android.webkit, and every other tag is taken to be in
     * android.widget.
     */
    static String type(String tag) {
        if (tag.contains(".")) {
            return tag;
        }
        switch (tag) {
            case "View":
            case "ViewStub":
            case "SurfaceView":
            case "TextureView":
                return "android.view." + tag;
            case "WebView":
                return "android.webkit.WebView";
            default:
                return "android.widget." + tag;
        }
    }

    /**
     * Joins underscore-separated parts in camel case, skipping empty parts from doubled or leading
     * underscores. With first=true, "item_sav_editor" gives "ItemSavEditor"; with first=false,
     * "tv_title" gives "tvTitle". The length check applies the lower case only to the first
     * non-empty part.
     */
    static String camel(String name, boolean first) {
        StringBuilder b = new StringBuilder();
        for (String part : name.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            b.append(b.length() == 0 && !first ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return b.toString();
    }
}
