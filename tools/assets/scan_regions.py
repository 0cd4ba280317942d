#!/usr/bin/env python3
"""Lists the atlas regions the Java code asks for by literal name.

Reads src/main/java (and stubs/src/main/java), resolves the atlas of each
findRegion/findRegions/createSprite/createPatch call whose receiver is an atlas
fetched in the same file (assetManager.get(NAME, TextureAtlas.class), NAME being
a literal, a TextureAtlasConstants field or a String variable holding one) and
prints

    <atlas> <region> <file>:<line>          resolved literal lookups
    ? <receiver> <argument> <file>:<line>   everything else (to be read by hand)

The lookups it cannot resolve (names built at run time, atlases handed in as
parameters) are read by hand and written into regions.txt; --missing prints the resolved
lookups that regions.txt does not list yet.
Usage: scan_regions.py [--unresolved | --resolved | --missing]
"""
import os
import re
import sys

ROOT = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..'))
SOURCES = [os.path.join(ROOT, 'src/main/java'), os.path.join(ROOT, 'stubs/src/main/java')]
CONSTANTS = os.path.join(ROOT, 'src/main/java/com/quatera/school/constant/TextureAtlasConstants.java')
# Atlases the game downloads (made by the server stand-in, not bundled).
DOWNLOADED = ('DECO', 'CHARA', 'HOME_DECO')
CALLS = ('findRegions', 'findRegion', 'createSprites', 'createSprite', 'createPatch')


def constants():
    text = open(CONSTANTS, encoding='utf-8').read()
    return dict(re.findall(r'static final String (\w+) = "([^"]+)"', text))


def strip_comments(text):
    # Keeps line numbers: comments become blanks of the same line count.
    def blank(m):
        return re.sub(r'[^\n]', ' ', m.group(0))
    return re.sub(r'//[^\n]*|/\*.*?\*/', blank, text, flags=re.S)


def matching_paren(text, i):
    """Index of the ')' closing the '(' at i."""
    depth = 0
    j = i
    while j < len(text):
        c = text[j]
        if c == '"':
            j = text.index('"', j + 1) if text[j + 1] != '"' else j + 1
            while text[j - 1] == '\\' and text[j - 2] != '\\':
                j = text.index('"', j + 1)
        elif c == '(':
            depth += 1
        elif c == ')':
            depth -= 1
            if depth == 0:
                return j
        j += 1
    return -1


def receiver(text, dot):
    """Source text of the expression before '.' at dot."""
    j = dot
    while True:
        k = j - 1
        while k >= 0 and text[k].isspace():
            k -= 1
        if text[k] == ')':
            depth = 0
            while k >= 0:
                if text[k] == ')':
                    depth += 1
                elif text[k] == '(':
                    depth -= 1
                    if depth == 0:
                        break
                k -= 1
            k -= 1
            while k >= 0 and text[k].isspace():
                k -= 1
        m = re.search(r'[\w$<>]+$', text[:k + 1])
        start = m.start() if m else k + 1
        b = start - 1
        while b >= 0 and text[b].isspace():
            b -= 1
        if b >= 0 and text[b] == '.':
            j = b
            continue
        return text[start:dot].strip()


def atlas_of_expr(expr, consts, strings):
    expr = expr.strip()
    m = re.fullmatch(r'"([^"]+)"', expr)
    if m:
        return m.group(1)
    m = re.fullmatch(r'(?:TextureAtlasConstants\.)?([A-Z_]+)', expr)
    if m and m.group(1) in consts:
        return consts[m.group(1)]
    if m and m.group(1) in DOWNLOADED:
        return 'downloaded:' + m.group(1)
    name = expr.split('.')[-1]
    return strings.get(name)


def scan_file(path, consts):
    text = strip_comments(open(path, encoding='utf-8').read())
    # String variables/fields holding an atlas name.
    strings = {}
    for m in re.finditer(r'(\w+)\s*=\s*("image/[^"]+\.txt"|TextureAtlasConstants\.[A-Z_]+)\s*;', text):
        strings[m.group(1)] = atlas_of_expr(m.group(2), consts, {})
    # Atlas variables: name -> [(offset, atlas)].
    atlases = {}
    for m in re.finditer(r'(TextureAtlas\s+)?(\w+)\s*=\s*(\(TextureAtlas\)\s*)?[\w.()\s]*?(?:\.<TextureAtlas>get|\.get)\(', text):
        close = matching_paren(text, m.end() - 1)
        args = text[m.end():close]
        if args.endswith('TextureAtlas.class'):
            args = args[:args.rindex(',')]
        elif not ('<TextureAtlas>' in m.group(0) or m.group(1) or m.group(3)
                  or (atlas_of_expr(args, consts, strings) or '').endswith('.txt')):
            continue
        after = text[close + 1:close + 40].lstrip()
        if after.startswith('.'):
            continue
        atlases.setdefault(m.group(2), []).append((m.start(), atlas_of_expr(args, consts, strings)))
    line_of = lambda pos: text.count('\n', 0, pos) + 1
    rel = os.path.relpath(path, ROOT)
    for m in re.finditer(r'\.(%s)\(' % '|'.join(CALLS), text):
        close = matching_paren(text, m.end() - 1)
        arg = ' '.join(text[m.end():close].split())
        recv = receiver(text, m.start())
        atlas = None
        bare = re.sub(r'^\(\(TextureAtlas\)\s*(.*)\)$', r'\1', recv, flags=re.S)
        g = re.search(r'(?:\.<TextureAtlas>get|\.get)\((.*)\)$', bare, re.S)
        if g:
            inner = g.group(1)
            if inner.endswith('TextureAtlas.class'):
                inner = inner[:inner.rindex(',')]
            atlas = atlas_of_expr(inner, consts, strings)
        else:
            var = recv.split('.')[-1]
            cands = atlases.get(var, [])
            before = [a for off, a in cands if off < m.start()]
            if before:
                atlas = before[-1]
            elif cands:
                atlas = cands[0][1]
        where = '%s:%d' % (rel, line_of(m.start()))
        lit = re.fullmatch(r'"([^"]*)"(?:, (-?\d+))?', arg)
        if atlas and atlas.startswith('downloaded:'):
            continue
        if lit and atlas:
            name = lit.group(1) if lit.group(2) is None else '%s#%s' % (lit.group(1), lit.group(2))
            yield ('R', atlas, name, where, m.group(1))
        else:
            yield ('?', atlas or recv, arg, where, m.group(1))


def scan():
    consts = constants()
    for src in SOURCES:
        for d, _, files in sorted(os.walk(src)):
            for f in sorted(files):
                if f.endswith('.java'):
                    yield from scan_file(os.path.join(d, f), consts)


def missing():
    """Resolved lookups whose region regions.txt does not list (after expanding its patterns)."""
    import make_assets
    tables = make_assets.load_tables()
    listed = set()
    for pattern, _, entries in make_assets.parse_manifest():
        for atlas in make_assets.expand(pattern, tables):
            for name, _ in entries:
                for full in make_assets.expand(name, tables):
                    listed.add((atlas, full if '#' in full else full + '#-1'))
    for kind, atlas, name, where, call in scan():
        if kind == 'R':
            key = name if '#' in name else name + '#-1'
            plain = any(a == atlas and n.split('#')[0] == name for a, n in listed) if '#' not in name else False
            if (atlas, key) not in listed and not plain:
                print(atlas, name, where)


if __name__ == '__main__':
    mode = sys.argv[1] if len(sys.argv) > 1 else ''
    if mode == '--missing':
        missing()
        sys.exit()
    for kind, atlas, name, where, call in scan():
        if kind == 'R' and mode != '--unresolved':
            print(atlas, name, where)
        elif kind == '?' and mode != '--resolved':
            print('?', atlas, '|', call, name, '|', where)
