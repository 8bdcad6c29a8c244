#!/usr/bin/env python3
"""Gradle-like resolution of an AndroidX/Material AAR closure for Maven.

Maven can't be trusted with AAR graphs: Material's POM names its AAR deps
without <type>aar</type> (Maven then looks for a .jar that doesn't exist),
and nearest-wins picks older versions than the libraries need. This walks
the POMs (downloading them through mvn), takes the HIGHEST version of every
group:artifact (like Gradle), reads each artifact's <packaging>, and prints a
flat, locked <dependency> list: every AAR with <type>aar</type> and a *:*
exclusion; plain jars are printed as normal (transitive) dependencies.

usage: resolve-aars.py g:a:v [g:a:v ...] > aar-deps.xml
Run it only when changing versions; commit its output into pom.xml.
"""
import os, re, subprocess, sys, tempfile

M2 = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
WALK = re.compile(r"^(androidx\.|com\.google\.android\.(material|gms|play)|com\.google\.firebase|com\.google\.android\.exoplayer|com\.github\.bumptech|com\.datatheorem|de\.hdodenhof|com\.getkeepsafe|com\.android\.volley|com\.github\.tony19)")

def pom_path(g, a, v):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")

def fetch(coords):
    need = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not need:
        return
    items = "".join(f"<artifactItem><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type></artifactItem>" for g, a, v in need)
    with tempfile.TemporaryDirectory() as d:
        open(os.path.join(d, "pom.xml"), "w").write(f"""<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><packaging>pom</packaging>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId><version>3.6.1</version>
<configuration><outputDirectory>{d}/out</outputDirectory><artifactItems>{items}</artifactItems></configuration></plugin></plugins></build></project>""")
        r = subprocess.run(["mvn", "-q", "-B", "-f", os.path.join(d, "pom.xml"), "dependency:copy"], stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
        if r.returncode != 0:
            sys.stderr.write(r.stdout)
            missing = [":".join(c) for c in need if not os.path.exists(pom_path(*c))]
            sys.exit("POMs not served (pick another version): " + " ".join(missing[:5]))

def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        if p.isdigit(): out.append((2, int(p), ""))
        else:
            m = re.match(r"(alpha|beta|rc)(\d*)", p.lower())
            out.append((1, {"alpha": 0, "beta": 1, "rc": 2}[m.group(1)] * 1000 + int(m.group(2) or 0), "") if m else (0, 0, p))
    out.append((1.5, 0, ""))
    return out

def clean(v):
    v = v.strip()
    if v.startswith("[") or v.startswith("("):
        lo = v.strip("[]()").split(",")[0].strip()
        return lo
    return v

def parse(g, a, v):
    t = open(pom_path(g, a, v)).read()
    t = re.sub(r"<dependencyManagement>.*?</dependencyManagement>", "", t, flags=re.S)
    pk = re.search(r"<packaging>(.*?)</packaging>", t)
    deps = []
    for d in re.findall(r"<dependency>(.*?)</dependency>", t, re.S):
        f = lambda k: (re.search(rf"<{k}>(.*?)</{k}>", d, re.S) or [None, None])[1]
        if (f("scope") or "compile") not in ("compile", "runtime") or f("optional") == "true":
            continue
        if f("version") is None:
            continue
        deps.append((f("groupId"), f("artifactId"), clean(f("version"))))
    return (pk.group(1) if pk else "jar"), deps

def main(roots):
    best = {}
    for r in roots:
        g, a, v = r.split(":")
        best[(g, a)] = v
    done = {}
    while True:
        todo = [(g, a, v) for (g, a), v in best.items() if WALK.match(g) and done.get((g, a)) != v]
        if not todo:
            break
        fetch(todo)
        for g, a, v in todo:
            pk, deps = parse(g, a, v)
            done[(g, a)] = v
            for dg, da, dv in deps:
                cur = best.get((dg, da))
                if cur is None or vkey(dv) > vkey(cur):
                    best[(dg, da)] = dv
    # packaging of every walked artifact (jars outside WALK are left to Maven)
    for (g, a), v in sorted(best.items()):
        if WALK.match(g):
            pk, _ = parse(g, a, v)
        else:
            pk = "jar"
        if pk == "aar":
            print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
        else:
            print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>")

if __name__ == "__main__":
    main(sys.argv[1:])
