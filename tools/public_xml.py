#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that src/main/res defines, pinned to the
id that the committed R.java gives it, so that the R aapt makes equals the one the code compiles
against. Run from the project's root after adding a resource."""
import glob, os, re

R = {}
cls = None
for line in open("src/main/java/com/sysato/videoeditor/R.java"):
    m = re.search(r"class (\w+)", line)
    if m:
        cls = m.group(1)
    m = re.search(r"int (\w+) = (-?\d+);", line)
    if m and cls != "styleable":
        R[(cls, m.group(1))] = int(m.group(2))

found = set()
for path in glob.glob("src/main/res/*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path).split(".")[0]
    if folder != "values":
        found.add((folder, name))
    if path.endswith(".xml"):
        text = open(path, encoding="utf-8").read()
        found.update(("id", n) for n in re.findall(r'"@\+id/(\w+)"', text))
        if folder == "values":
            for tag, n in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer)\s+name="(\w+)"', text):
                found.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), n))
            found.update((t, n) for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text))
found = sorted(k for k in found if k in R)
with open("src/main/res/values/public.xml", "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in found:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, R[(t, n)]))
    out.write("</resources>\n")
