#!/usr/bin/env python3
"""Rewrites the libraries' values files into what Debian's aapt (API 29) reads:
no android:lStar, <id> tags as <item type="id">, macros inlined, ids in layouts declared where used, no attr twice in one styleable."""
import pathlib, re, sys

root = pathlib.Path(sys.argv[1])
for lib in root.iterdir():
    files = list(lib.glob("values*/*.xml"))
    macros = {}
    for f in files:
        for name, body in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text()):
            macros[name] = body.strip()
    for f in lib.rglob("*.xml"):
        text = f.read_text()
        out = text
        if macros:
            out = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), out)
        if "/layout" in str(f):
            out = out.replace('"@id/', '"@+id/')
        if "/values" in str(f):
            out = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', out)
            out = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', out)
            out = re.sub(r'[ \t]*<macro name="[^"]+">[^<]*</macro>\n?', "", out)
            out = re.sub(r"^.*android:lStar.*\n", "", out, flags=re.M)
            out = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', out)

            def dedupe(m):
                seen = set()
                lines = []
                for line in m.group(0).split("\n"):
                    a = re.search(r'<attr [^>]*name="([^"]+)"', line)
                    if a and a.group(1) in seen:
                        continue
                    if a:
                        seen.add(a.group(1))
                    lines.append(line)
                return "\n".join(lines)

            out = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, out, flags=re.S)
        if out != text:
            f.write_text(out)
