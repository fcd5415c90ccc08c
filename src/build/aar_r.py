#!/usr/bin/env python3
"""Writes the R class of each AAR library named on the command line, from the R.txt that the AAR ships.

The libraries' resources are not packaged here (the framework-res.apk that aapt reads is too old for them), so
their R fields get ids of their own in package 0x7e: code that tags views or reads styleables by these ids runs,
and a lookup of a library resource finds nothing. Usage: aar_r.py AAR_DIR OUT_DIR NAME...
"""
import os
import re
import sys


def main(aar_dir, out_dir, names):
    for name in names:
        base = os.path.join(aar_dir, name)
        with open(os.path.join(base, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        types, ids = {}, {}
        with open(os.path.join(base, "R.txt"), encoding="utf-8") as f:
            lines = [line.split(None, 3) for line in f if line.strip()]
        for kind, rtype, field, _ in lines:
            if kind == "int" and rtype != "styleable":
                table = types.setdefault(rtype, [])
                ids[(rtype, field)] = 0x7e000000 | (len(types) << 16) | len(table)
                table.append(field)
        out = ["package %s;\n\npublic final class R {" % package]
        for rtype in sorted({l[1] for l in lines}):
            out.append("    public static final class %s {" % rtype)
            for kind, t, field, value in lines:
                if t != rtype:
                    continue
                if kind == "int[]":
                    attrs = [f for k, t2, f, v in lines if t2 == "styleable" and k == "int" and f.startswith(field + "_")
                             and re.fullmatch(re.escape(field) + r"_\w+", f)]
                    count = len(value.strip("{} \n").split(",")) if value.strip("{} \n") else 0
                    vals = ["0"] * count
                    for a in attrs:
                        index = int(next(v for k, t2, f2, v in lines if f2 == a and k == "int"))
                        if index < count:
                            vals[index] = hex(ids.get(("attr", a[len(field) + 1:]), 0))
                    out.append("        public static final int[] %s = { %s };" % (field, ", ".join(vals)))
                elif rtype == "styleable":
                    out.append("        public static final int %s = %s;" % (field, value.strip()))
                else:
                    out.append("        public static final int %s = %s;" % (field, hex(ids[(rtype, field)])))
            out.append("    }")
        out.append("}\n")
        path = os.path.join(out_dir, *package.split("."))
        os.makedirs(path, exist_ok=True)
        with open(os.path.join(path, "R.java"), "w", encoding="utf-8") as f:
            f.write("\n".join(out))


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2], sys.argv[3:])
