#!/usr/bin/env python3
"""Does what the Android build tool would: puts each AAR's classes on the class path, runs aapt over
the app's and the AARs' resources, and writes an R class for each library package that reads its own R.
Called by Maven in generate-sources with the project folder as its argument."""
import os, re, shutil, subprocess, sys, zipfile

base = sys.argv[1]
target = os.path.join(base, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(kind, classes_dir):
    """Unzips every AAR of target/aars/<kind>: its jars into classes_dir, the rest beside it."""
    folder = os.path.join(target, "aars", kind)
    libraries = []
    for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        if not name.endswith(".aar"):
            continue
        out = os.path.join(target, "aars", "unpacked", name[:-4])
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            if not os.path.isdir(out):
                aar.extractall(out)
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with zipfile.ZipFile(os.path.join(out, entry)) as jar:
                        for member in jar.namelist():
                            if not member.startswith("META-INF/") and not member.endswith("/"):
                                jar.extract(member, classes_dir)
        libraries.append(out)
    return libraries


def package_of(manifest):
    text = open(manifest, encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)


def library_r(libraries, symbols):
    """One R per library package, with the ids that aapt gave the app."""
    values = {}
    for line in open(symbols, encoding="utf-8"):
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        values[(rtype, name)] = (kind, value)
    done = set()
    for lib in libraries:
        rtxt = os.path.join(lib, "R.txt")
        if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        pkg = package_of(os.path.join(lib, "AndroidManifest.xml"))
        if pkg == "com.miberex.token" or pkg in done:
            continue
        done.add(pkg)
        classes = {}
        for line in open(rtxt, encoding="utf-8"):
            parts = line.rstrip("\n").split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in values:
                classes.setdefault(parts[1], []).append((parts[2],) + values[(parts[1], parts[2])])
        out = os.path.join(target, "generated-sources", "r", *pkg.split("."))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, "R.java"), "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n" % pkg)
            for rtype, rows in sorted(classes.items()):
                f.write("  public static final class %s {\n" % rtype)
                for name, kind, value in rows:
                    java = "int[]" if kind == "int[]" else "int"
                    f.write("    public static final %s %s = %s;\n" % (java, name, value))
                f.write("  }\n")
            f.write("}\n")


def main():
    main_libs = unpack("main", os.path.join(target, "classes"))
    unpack("test", os.path.join(target, "test-classes"))
    os.makedirs(os.path.join(target, "aapt"), exist_ok=True)
    rdir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(base, "src/main/res")]
    for lib in main_libs:
        if os.path.isdir(os.path.join(lib, "res")):
            cmd += ["-S", os.path.join(lib, "res")]
    cmd += ["-A", os.path.join(base, "src/main/assets"), "--custom-package", "com.miberex.token",
            "--output-text-symbols", os.path.join(target, "aapt"), "-J", rdir,
            "-F", os.path.join(target, "aapt", "resources.ap_")]
    subprocess.run(cmd, check=True)
    library_r(main_libs, os.path.join(target, "aapt", "R.txt"))


main()
