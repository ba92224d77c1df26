// Stand-in for bundletool, whose build-apks needs aapt2, which nothing here serves. It converts no
// file format. build-apks --bundle=<aab> --output=<apks> --mode=universal writes an .apks zip
// holding universal.apk, made from the bundle's base/ module: manifest/, dex/ and root/ go to the
// APK's root, res/, assets/, lib/ and the rest keep their place; the signing flags are accepted and
// not used. build-bundle --modules=<zip> --output=<aab> writes the module's entries under base/.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class BundleTool {

    public static void main(String[] args) throws IOException {
        Map<String, String> flags = new HashMap<>();
        for (String arg : args) {
            int index = arg.indexOf('=');
            if (arg.startsWith("--") && index > 0) {
                flags.put(arg.substring(2, index), arg.substring(index + 1));
            }
        }
        String command = args.length > 0 ? args[0] : "";
        // --mode is never read, so any mode gives one universal.apk here; real bundletool writes
        // split APKs unless --mode=universal.
        if (command.equals("build-apks") && flags.containsKey("bundle") && flags.containsKey("output")) {
            buildApks(flags.get("bundle"), flags.get("output"));
        } else if (command.equals("build-bundle") && flags.containsKey("modules") && flags.containsKey("output")) {
            buildBundle(flags.get("modules"), flags.get("output"));
        } else {
            System.err.println("usage: build-apks --bundle=<aab> --output=<apks> --mode=universal"
                    + " | build-bundle --modules=<zip> --output=<aab>");
            System.exit(1);
        }
    }

    private static void buildApks(String bundle, String output) throws IOException {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        ZipOutputStream apkZip = new ZipOutputStream(apk);
        ZipFile aab = new ZipFile(bundle);
        for (ZipEntry entry : Collections.list(aab.entries())) {
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith("base/")) {
                continue;
            }
            name = name.substring("base/".length());
            if (name.startsWith("manifest/") || name.startsWith("dex/") || name.startsWith("root/")) {
                name = name.substring(name.indexOf('/') + 1);
            }
            copy(aab.getInputStream(entry), apkZip, name);
        }
        aab.close();
        apkZip.close();
        // An existing output is overwritten here; real bundletool refuses unless --overwrite is
        // passed.
        ZipOutputStream apks = new ZipOutputStream(new FileOutputStream(output));
        copy(new ByteArrayInputStream(apk.toByteArray()), apks, "universal.apk");
        apks.close();
    }

    private static void buildBundle(String modules, String output) throws IOException {
        ZipFile module = new ZipFile(modules);
        ZipOutputStream aab = new ZipOutputStream(new FileOutputStream(output));
        for (ZipEntry entry : Collections.list(module.entries())) {
            if (!entry.isDirectory()) {
                copy(module.getInputStream(entry), aab, "base/" + entry.getName());
            }
        }
        module.close();
        aab.close();
    }

    private static void copy(InputStream in, ZipOutputStream out, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.closeEntry();
    }
}
