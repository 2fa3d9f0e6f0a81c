#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: for each resource that src/main/res defines, the id that the
committed R.java files give it (and the raw ids the code uses), so that aapt keeps those values.
Run it after adding resources: python3 tools/public-xml.py"""
import os, re, glob

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(base, 'src/main/res')
ids = {}
for f in glob.glob(os.path.join(base, 'src/main/java/**/R.java'), recursive=True):
    kind = None
    for line in open(f, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m and m.group(1) != 'R':
            kind = m.group(1)
        m = re.search(r'static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2), 0)
# raw ids in the code that no committed R names (LargeFileFragment: the media screens' bottom bar icons)
ids[('id', 'operateView1')] = 2131362745
ids[('id', 'operateView2')] = 2131362746

defined = set()
for d in os.listdir(res):
    kind = d.split('-')[0]
    for f in glob.glob(os.path.join(res, d, '*.xml')) + glob.glob(os.path.join(res, d, '*.png')) + glob.glob(os.path.join(res, d, '*.ttf')):
        text = open(f, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
        if kind != 'values':
            defined.add((kind, os.path.basename(f).split('.')[0]))
            continue
        if f.endswith('public.xml'):
            continue
        for tag, attrs in re.findall(r'<([\w-]+)\s+([^>]*?)/?>', text):
            m = re.search(r'\bname="([^"]+)"', attrs)
            if not m or m.group(1).startswith('android:'):
                continue
            t = re.search(r'\btype="(\w+)"', attrs)
            kind2 = {'string-array': 'array', 'integer-array': 'array', 'item': t.group(1) if t else None,
                     'declare-styleable': None}.get(tag, tag)
            if kind2:
                defined.add((kind2, m.group(1)))

rows = []
for kind, name in sorted(defined):
    key = (kind, name.replace('.', '_'))
    # aapt 1 numbers attr as the first type (0x7f01....), so attrs can't keep aapt 2's 0x7f04 ids
    if key in ids and kind != 'attr':
        rows.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, ids[key]))
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public-xml.py: the ids of the committed R.java files. -->\n<resources>\n')
    out.write('\n'.join(rows) + ('\n' if rows else ''))
    out.write('</resources>\n')
print(len(rows), 'ids pinned')
