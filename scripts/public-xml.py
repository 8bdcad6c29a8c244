#!/usr/bin/env python3
"""Pins every resource name of the given R classes (src/main/java/**/R.java, R.N.java) to its given id.
usage: public-xml.py <src/main/java> <out public.xml> <res dir>...
Writes a <public> entry for each name that one of the res dirs defines; aapt 1 refuses pins of undefined names.
Left out: R.navigation (aapt 1 has no navigation type; the graphs become xml, see aapt-res.sh), and attr and
anim: aapt 1 insists that attr is the first type (0x7f01), where the given table has anim, and attr at 0x7f04."""
import glob, os, re, sys
src, out, resdirs = sys.argv[1], sys.argv[2], sys.argv[3:]
FILE_TYPES = {"anim", "drawable", "font", "layout", "menu", "mipmap", "raw", "xml", "animator", "interpolator", "color"}
VALUE_TAG = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer", "style": "style",
             "attr": "attr", "plurals": "plurals", "string-array": "array", "integer-array": "array", "array": "array",
             "declare-styleable": None}
defined = {}
for rd in resdirs:
    for d in glob.glob(os.path.join(rd, "*")):
        typ = os.path.basename(d).split("-")[0]
        if typ == "values":
            for f in glob.glob(os.path.join(d, "*.xml")):
                t = open(f, encoding="utf-8", errors="replace").read()
                for tag, name in re.findall(r'<([a-z-]+)\b[^>]*?\bname="([^"]+)"', t):
                    if tag == "item":
                        continue
                    if VALUE_TAG.get(tag):
                        defined[(VALUE_TAG[tag], name.replace(".", "_"))] = name
                for typ2, name in re.findall(r'<item\b[^>]*?\btype="([^"]+)"[^>]*?\bname="([^"]+)"', t) + \
                        [(b, a) for a, b in re.findall(r'<item\b[^>]*?\bname="([^"]+)"[^>]*?\btype="([^"]+)"', t)]:
                    defined[(typ2, name)] = name
                for name in re.findall(r'<attr\b[^>]*?\bname="([^":]+)"', t):
                    defined[("attr", name)] = name
        elif typ in FILE_TYPES:
            for f in os.listdir(d):
                defined[(typ, f.split(".")[0])] = f.split(".")[0]
pins = {}  # style names may hold dots where R has _: pin the spelling that res defines
for f in sorted(glob.glob(os.path.join(src, "**", "R.java"), recursive=True) + glob.glob(os.path.join(src, "**", "R.[0-9]*.java"), recursive=True)):
    t = open(f, encoding="utf-8").read()
    for m in re.finditer(r"static final class (\w+)\s*\{(.*?)\n    \}", t, re.S):
        typ = m.group(1)
        if typ in ("styleable", "navigation", "attr", "anim"):
            continue
        for name, val in re.findall(r"int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)", m.group(2)):
            if (typ, name) in defined:
                pins[(typ, defined[(typ, name)])] = int(val, 0)
with open(out, "w") as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (typ, name), val in sorted(pins.items(), key=lambda x: x[1]):
        o.write(f'    <public type="{typ}" name="{name}" id="0x{val:08x}"/>\n')
    o.write("</resources>\n")
print(f"public.xml: {len(pins)} pinned names")
