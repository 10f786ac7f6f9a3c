#!/usr/bin/env python3
"""Writes an aapt values file that pins every resource to the id the given R classes hold.

Usage: public_ids.py OUT.xml JAVA_SRC_DIR RES_DIR...
Only resources that one of the RES_DIRs defines are pinned (aapt refuses the others);
every id of the R classes is declared, so layouts and code share the same values.
"""
import os, re, sys

out, src, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]

given = {}  # (type, name) -> value
for root, _, files in os.walk(src):
    for f in files:
        if f != 'R.java':
            continue
        kind = None
        for line in open(os.path.join(root, f), encoding='utf-8'):
            m = re.search(r'static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
            if m and kind and kind != 'styleable':
                given.setdefault((kind, m.group(1)), int(m.group(2), 0))

defined = {}  # (type, name as R spells it) -> name as res/ spells it
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'bool': 'bool', 'integer': 'integer', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'drawable': 'drawable'}
for res in res_dirs:
    if not os.path.isdir(res):
        continue
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        path = os.path.join(res, folder)
        for f in os.listdir(path):
            if kind != 'values':
                defined[(kind, f.split('.')[0])] = f.split('.')[0]
                continue
            text = open(os.path.join(path, f), encoding='utf-8').read()
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                if tag in VALUE_TAGS:
                    defined[(VALUE_TAGS[tag], name.replace('.', '_'))] = name
                elif tag == 'item':
                    m = re.search(r'<item\s[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(name), text) or \
                        re.search(r'<item\s[^>]*type="(\w+)"[^>]*name="%s"' % re.escape(name), text)
                    if m:
                        defined[(m.group(1), name)] = name

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (kind, name), value in sorted(given.items(), key=lambda e: e[1]):
    if kind == 'id':
        lines.append('    <item type="id" name="%s"/>' % name)
    elif (kind, name) not in defined:
        continue
    lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, defined.get((kind, name), name), value))
lines.append('</resources>')
os.makedirs(os.path.dirname(out), exist_ok=True)
open(out, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
