#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml): pins every resource that res/ defines to its
value in the given R.java, so that aapt's resource table agrees with the R classes the code compiles."""
import os
import re
import xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/talrorel/orderEntry/colonialGrocers/R.java")

values = {}
kind = None
for line in open(R_JAVA):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.search(r"public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        values[(kind, m.group(1))] = int(m.group(2))

ids = sorted(name for (kind, name) in values if kind == "id")
with open(os.path.join(RES, "values/ids.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in ids:
        out.write('    <item type="id" name="%s" />\n' % name)
    out.write("</resources>\n")

defined = set()
for folder in os.listdir(RES):
    kind = folder.split("-")[0]
    for f in os.listdir(os.path.join(RES, folder)):
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
        elif f != "public.xml":
            for item in ET.parse(os.path.join(RES, folder, f)).getroot():
                k = item.get("type") if item.tag == "item" else item.tag
                k = {"string-array": "array", "integer-array": "array", "declare-styleable": None}.get(k, k)
                if k:
                    defined.add((k, item.get("name").replace(".", "_")))

with open(os.path.join(RES, "values/public.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name) not in values:
            raise SystemExit("not in R.java: %s/%s" % (kind, name))
        xml_name = name.replace("_", ".") if kind == "style" else name
        out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, xml_name, values[(kind, name)]))
    out.write("</resources>\n")
