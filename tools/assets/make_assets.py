#!/usr/bin/env python3
"""Builds the bundled placeholder art, sounds, fonts and movie under src/main/assets.

Atlases and single images come from regions.txt (see its header), expanded over the tables in
src/main/assets/staticdata, so run this again after those tables or regions.txt change:

    python3 tools/assets/make_assets.py

Each region is one plain shape in a colour picked from its name (panels light so text stays
readable, controls in a stronger tone, inactive states grey), with a word on buttons whose art
carries their label. Needs ImageMagick (convert) and ffmpeg; fonts come from Debian's
fonts-dejavu-core.
"""
import hashlib
import colorsys
import json
import os
import re
import shutil
import struct
import subprocess
import wave

ROOT = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..'))
ASSETS = os.path.join(ROOT, 'src/main/assets')
MANIFEST = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'regions.txt')
SOURCES = os.path.join(ROOT, 'src/main/java')
DEJAVU = '/usr/share/fonts/truetype/dejavu/'
WORD_FONT = DEJAVU + 'DejaVuSans-Bold.ttf'
FONTS = {'kanazawa-honmaru.ttf': 'DejaVuSans.ttf', 'Comfortaa-Bold.ttf': 'DejaVuSans-Bold.ttf'}
# Lengths of the BGM tracks (Constants.Bgm.getPlayTime); other tracks get 5 s.
BGM_SECONDS = {'title': 30, 'home': 60, 'event': 60}
MAX_PAGE = 2048
PAD = 2


# ---------------------------------------------------------------- manifest and name patterns

def load_tables():
    tables = {}
    folder = os.path.join(ASSETS, 'staticdata')
    for f in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        if f.endswith('.json'):
            data = json.load(open(os.path.join(folder, f), encoding='utf-8'))
            tables[f[:-5]] = data.get(f[:-5], [])
    return tables


def parse_manifest():
    """[(atlas pattern, header options, [(name pattern, options)])]"""
    sections = []
    for raw in open(MANIFEST, encoding='utf-8'):
        line = re.split(r'\s#(?=\s|$)', raw)[0].strip() if not raw.startswith('#') else ''
        if not line:
            continue
        m = re.match(r'\[(\S+)\]\s*(.*)', line)
        if m:
            sections.append((m.group(1), options(m.group(2)), []))
        else:
            name, _, rest = line.partition(' ')
            sections[-1][2].append((name, options(rest)))
    return sections


def options(text):
    opts = {}
    m = re.search(r'"([^"]*)"', text)
    if m:
        opts['word'] = m.group(1)
        text = text[:m.start()] + text[m.end():]
    for tok in text.split():
        if re.fullmatch(r'\d+x\d+', tok):
            opts['size'] = tuple(int(v) for v in tok.split('x'))
        elif re.fullmatch(r'#[0-9a-fA-F]{6}', tok):
            opts['colour'] = tok
        else:
            opts['shape'] = tok
    return opts


def table_values(row, field, fmt):
    value = row.get(field)
    values = value if isinstance(value, list) else [value]
    out = []
    for v in values:
        if v is None or v == '':
            continue
        if fmt == 'png':
            out.append(str(v).lower().replace('.png', ''))
        elif fmt:
            out.append(fmt % v)
        else:
            out.append(str(v))
    return out


def expand(pattern, tables):
    """All names a pattern stands for, in order, without repeats."""
    parts = re.split(r'(\{[^}]*\})', pattern)
    table = None
    for p in parts:
        m = re.fullmatch(r'\{(\w+)\.\w+.*\}', p)
        if m:
            table = m.group(1)
    rows = [None]
    if table:
        rows = tables.get(table, [])
    names = []
    for row in rows:
        if row is not None and not row_matches(row, parts):
            continue
        combos = ['']
        for p in parts:
            choices = [p]
            if p.startswith('{'):
                body = p[1:-1]
                m = re.fullmatch(r'(\w+)\.(\w+)(\?[^:]*)?(?::(.*))?', body)
                r = re.fullmatch(r'(-?\d+)\.\.(-?\d+)', body)
                if m:
                    choices = table_values(row, m.group(2), m.group(4))
                elif r:
                    choices = [str(i) for i in range(int(r.group(1)), int(r.group(2)) + 1)]
                else:
                    choices = body.split('|')
            combos = [c + x for c in combos for x in choices]
        names.extend(combos)
    return list(dict.fromkeys(names))


def row_matches(row, parts):
    for p in parts:
        m = re.fullmatch(r'\{\w+\.\w+\?(\w+)=([^:}]*)(?::.*)?\}', p)
        if m and str(row.get(m.group(1))) not in m.group(2).split(','):
            return False
    return True


# ---------------------------------------------------------------- look of a placeholder

ROLES = [
    ('bar', ('_bar', 'bar_', 'gauge', 'meter')),
    ('button', ('button', 'butt_', 'botan')),
    ('tab', ('_tab', 'tab_')),
    ('icon', ('icon',)),
    ('mark', ('star', 'heart', 'flag', 'dot', 'new', 'triangle', 'arrow', 'kira', 'halo', 'light',
              'flare', 'butterfly', 'masu', 'time')),
    ('text', ('font', '_tex', 'letter', 'title', 'ribon', 'ribbon', 'logo', '_tx')),
    ('panel', ('window', 'pop', 'board', 'base', 'frame', 'sheet', 'seet', 'waku', 'cell', 'cel',
               'box', 'balloon', 'hukidasi', 'serifu', 'message', 'bonus', 'dai', 'dish')),
    ('back', ('illust', 'bg', 'back', 'top', 'under', 'banner', 'background', 'curtain', 'main',
              'map', 'stripe', 'header', 'hooter', 'pattern', 'door', 'line', 'road', 'kumo')),
]
SIZES = {'bar': (256, 24), 'button': (240, 96), 'tab': (200, 72), 'icon': (64, 64),
         'mark': (48, 48), 'text': (320, 64), 'panel': (480, 320), 'back': (512, 288),
         'other': (96, 96)}
SHAPES = {'bar': 'rect', 'button': 'round', 'tab': 'round', 'icon': 'ellipse', 'mark': 'ellipse',
          'text': 'rect', 'panel': 'round', 'back': 'rect', 'other': 'round'}
# (saturation, lightness): panels and backgrounds light, so the code's dark text stays readable.
TONES = {'bar': (0.6, 0.55), 'button': (0.6, 0.7), 'tab': (0.55, 0.72), 'icon': (0.7, 0.55),
         'mark': (0.75, 0.6), 'text': (0.55, 0.62), 'panel': (0.45, 0.88), 'back': (0.35, 0.8),
         'other': (0.6, 0.62)}
INACTIVE = re.compile(r'gray|grey|_off|_out|close|disabled|cancel')


def role_of(name):
    low = name.lower()
    if 'square' in low or 'round' in low:
        return 'button'
    for role, keys in ROLES:
        if any(k in low for k in keys):
            return role
    return 'other'


def look(name, index, opts):
    role = role_of(name)
    w, h = opts.get('size') or SIZES[role]
    if 'square' in name and 'halfsquare' not in name and 'size' not in opts:
        w, h = 128, 128
    if 'round' in name and 'size' not in opts:
        w, h = 128, 128
    shape = opts.get('shape') or ('ellipse' if 'round' in name else SHAPES[role])
    hue = int(hashlib.md5(name.encode()).hexdigest()[:4], 16) / 65536.0
    hue = (hue + 0.11 * max(index, 0)) % 1.0
    sat, light = TONES[role]
    if INACTIVE.search(name.lower()):
        sat, light = 0.0, min(light, 0.7)
    r, g, b = colorsys.hls_to_rgb(hue, light, sat)
    colour = opts.get('colour') or '#%02x%02x%02x' % (int(r * 255), int(g * 255), int(b * 255))
    return w, h, shape, colour, opts.get('word')


def word_width(word, size):
    out = subprocess.run(['convert', '-font', WORD_FONT, '-pointsize', str(size), 'label:' + word,
                          '-format', '%w', 'info:'], capture_output=True, text=True, check=True)
    return int(out.stdout)


def shape_args(x, y, w, h, shape, colour, word):
    x2, y2 = x + w - 1, y + h - 1
    out = ['-fill', colour]
    kind, _, scale = shape.partition(':')
    if scale:
        f = int(scale) / 100.0
        dx, dy = (w - w * f) / 2, (h - h * f) / 2
        x, y, x2, y2 = x + dx, y + dy, x2 - dx, y2 - dy
    if kind == 'ellipse':
        out += ['-draw', 'ellipse %.1f,%.1f %.1f,%.1f 0,360' % ((x + x2) / 2, (y + y2) / 2, (x2 - x) / 2, (y2 - y) / 2)]
    elif kind == 'diamond':
        cx, cy = (x + x2) / 2, (y + y2) / 2
        out += ['-draw', 'polygon %.1f,%.1f %.1f,%.1f %.1f,%.1f %.1f,%.1f' % (cx, y, x2, cy, cx, y2, x, cy)]
    elif kind == 'round':
        rad = min(w, h) / 6
        out += ['-draw', 'roundrectangle %d,%d %d,%d %d,%d' % (x, y, x2, y2, rad, rad)]
    else:
        out += ['-draw', 'rectangle %d,%d %d,%d' % (x, y, x2, y2)]
    if word:
        size = max(10, int(h * 0.4))
        while size > 10 and word_width(word, size) > w * 0.85:
            size -= 2
        tw = word_width(word, size)
        out += ['-fill', '#202020', '-font', WORD_FONT, '-pointsize', str(size),
                '-draw', "text %d,%d '%s'" % (x + (w - tw) / 2, y + h / 2 + size * 0.36, word.replace("'", "\\'"))]
    return out


def draw(path, width, height, args):
    subprocess.run(['convert', '-size', '%dx%d' % (width, height), 'xc:none'] + args
                   + ['-define', 'png:exclude-chunks=date,time', '-strip', 'PNG32:' + path], check=True)


# ---------------------------------------------------------------- atlases

def pack(regions):
    """Shelf packing into the page width (a power of two) that needs the least area, in pages of
    at most MAX_PAGE square; returns [(page width, page height, [(region, x, y)])]."""
    todo = sorted(regions, key=lambda r: (-r['h'], -r['w'], r['name'], r['index']))
    best = None
    width = 64
    while width <= MAX_PAGE:
        if width >= max(r['w'] for r in todo) + 2 * PAD:
            pages = shelves(todo, width)
            cost = (len(pages), sum(w * h for w, h, _ in pages))
            if best is None or cost < best[0]:
                best = (cost, pages)
        width *= 2
    return best[1]


def shelves(todo, width):
    pages, placed, x, y, shelf = [], [], PAD, PAD, 0
    for r in todo:
        if x + r['w'] + PAD > width:
            x, y, shelf = PAD, y + shelf + PAD, 0
        if y + r['h'] + PAD > MAX_PAGE:
            pages.append(placed)
            placed, x, y, shelf = [], PAD, PAD, 0
        placed.append((r, x, y))
        x += r['w'] + PAD
        shelf = max(shelf, r['h'])
    pages.append(placed)
    out = []
    for placed in pages:
        # Any height will do (GLES 2 draws non-power-of-two textures without mipmaps or repeat).
        bottom = max(y + r['h'] for r, _, y in placed) + PAD
        out.append((width, (bottom + 3) // 4 * 4, placed))
    return out


def build_atlas(path, entries, tables):
    regions, seen = [], set()
    for pattern, opts in entries:
        for full in expand(pattern, tables):
            name, _, index = full.partition('#')
            index = int(index) if index else -1
            if (name, index) in seen:
                continue
            seen.add((name, index))
            w, h, shape, colour, word = look(name, index, opts)
            regions.append({'name': name, 'index': index, 'w': w, 'h': h, 'shape': shape,
                            'colour': colour, 'word': word})
    base = os.path.splitext(os.path.basename(path))[0]
    lines = []
    for n, (width, height, placed) in enumerate(pack(regions)):
        page = base + ('.png' if n == 0 else '%d.png' % (n + 1))
        mvg = []
        for r, x, y in placed:
            mvg += shape_args(x, y, r['w'], r['h'], r['shape'], r['colour'], r['word'])
        draw(os.path.join(os.path.dirname(path), page), width, height, mvg)
        if lines:
            lines.append('')
        lines += [page, 'size: %d, %d' % (width, height), 'format: RGBA8888', 'filter: Linear,Linear',
                  'repeat: none']
        for r, x, y in sorted(placed, key=lambda p: (p[0]['name'], p[0]['index'])):
            lines += [r['name'], '  rotate: false', '  xy: %d, %d' % (x, y), '  size: %d, %d' % (r['w'], r['h']),
                      '  orig: %d, %d' % (r['w'], r['h']), '  offset: 0, 0', '  index: %d' % r['index']]
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')
    return len(regions)


def build_image(path, opts):
    name = os.path.splitext(os.path.basename(path))[0]
    w, h, shape, colour, word = look(name, -1, opts)
    draw(path, w, h, shape_args(0, 0, w, h, shape, colour, word))


# ---------------------------------------------------------------- sounds, fonts, movie

def sound_names():
    se, bgm = set(), set()
    for d, _, files in os.walk(SOURCES):
        for f in files:
            if f.endswith('.java'):
                text = open(os.path.join(d, f), encoding='utf-8').read()
                se.update(re.findall(r'"(se/[\w-]+\.(?:wav|mp3|ogg))"', text))
                bgm.update(re.findall(r'bgmManager\.play\("(\w+)"\)', text))
    return sorted(se), sorted(bgm)


def silent_wav(path, seconds=0.2, rate=22050):
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b'\0\0' * int(rate * seconds))


def ffmpeg(*args):
    subprocess.run(['ffmpeg', '-v', 'error', '-y'] + list(args), check=True)


def silent(path, seconds):
    if path.endswith('.wav'):
        silent_wav(path, seconds)
        return
    codec = ['-c:a', 'libmp3lame', '-b:a', '8k'] if path.endswith('.mp3') else ['-c:a', 'libvorbis', '-q:a', '0']
    ffmpeg('-f', 'lavfi', '-i', 'anullsrc=r=8000:cl=mono', '-t', str(seconds), *codec,
           '-map_metadata', '-1', '-fflags', '+bitexact', path)


def build_sounds():
    se, bgm = sound_names()
    for name in se:
        os.makedirs(os.path.join(ASSETS, os.path.dirname(name)), exist_ok=True)
        silent(os.path.join(ASSETS, name), 0.2)
    os.makedirs(os.path.join(ASSETS, 'bgm'), exist_ok=True)
    for name in bgm:
        silent(os.path.join(ASSETS, 'bgm', name + '.mp3'), BGM_SECONDS.get(name, 5))
    return len(se), len(bgm)


def build_movie():
    os.makedirs(os.path.join(ASSETS, 'movie'), exist_ok=True)
    ffmpeg('-f', 'lavfi', '-i', 'color=c=0x6fa8dc:s=320x180:r=10:d=2', '-c:v', 'libx264', '-profile:v',
           'baseline', '-pix_fmt', 'yuv420p', '-movflags', '+faststart', '-map_metadata', '-1',
           '-fflags', '+bitexact', os.path.join(ASSETS, 'movie/op.mp4'))


def main():
    tables = load_tables()
    count = 0
    for pattern, header, entries in parse_manifest():
        for path in expand(pattern, tables):
            full = os.path.join(ASSETS, path)
            os.makedirs(os.path.dirname(full), exist_ok=True)
            if path.endswith('.txt'):
                count += build_atlas(full, entries, tables)
            else:
                build_image(full, header)
    for target, source in FONTS.items():
        shutil.copyfile(DEJAVU + source, os.path.join(ASSETS, target))
    se, bgm = build_sounds()
    build_movie()
    print('%d regions, %d sound effects, %d bgm tracks' % (count, se, bgm))


if __name__ == '__main__':
    main()
