#!/usr/bin/env python3
"""Rewrites an AAR's res/ copy into what Debian's aapt (Android 10, API 29) links: filter-res.py RES_DIR...
<id> tags become <item type="id">, @macro/ references take the macro's value, android: attributes
lose a redeclared format, ids named before they are made are made, and items naming android: attributes that framework-res.apk lacks go.
Styleable entries of such attributes become attributes of the app's own, so that their R fields stay."""
import os, re, subprocess, sys

out = subprocess.run(['aapt', 'dump', 'resources', '/usr/share/android-framework-res/framework-res.apk'],
                     capture_output=True, text=True).stdout
KNOWN = set(re.findall(r'android:attr/(\w+):', out))

ANY = 'reference|string|color|dimension|float|integer|boolean|fraction'


def known(m):
    return m.group(0) if m.group(1) in KNOWN else ''

def rewrite(res_dir):
    paths = [os.path.join(r, f) for r, _, fs in os.walk(res_dir) for f in fs if f.endswith('.xml')]
    macros = {}
    for p in paths:
        if os.path.basename(os.path.dirname(p)).startswith('values'):
            for name, value in re.findall(r'<macro name="(\w+)">(.*?)</macro>', open(p, encoding='utf-8').read(), re.S):
                macros[name] = value.strip()

    def macro(m):
        value = m.group(1)
        while value.startswith('@macro/'):
            value = macros[value[len('@macro/'):]]
        return value

    for p in paths:
        text = original = open(p, encoding='utf-8').read()
        text = re.sub(r'<macro name="\w+">.*?</macro>', '', text, flags=re.S)
        text = re.sub(r'(@macro/\w+)', macro, text)
        if os.path.basename(os.path.dirname(p)).startswith('values'):
            text = re.sub(r'<id name="(\w+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen name="(\w+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            text = re.sub(r'<attr format="[^"]*" name="(android:\w+)"', r'<attr name="\1"', text)
            text = re.sub(r'<item name="android:(\w+)"[^>]*?(/>|>.*?</item>)', known, text, flags=re.S)
            # a styleable entry for an attribute that API 29 lacks keeps its R field (the AARs' classes read
            # it) through an attribute of the app's own that nothing sets
            text = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if m.group(1) in KNOWN else
                          f'<attr name="android_{m.group(1)}" format="{ANY}"/>', text)
        else:
            text = re.sub(r'\s+android:(\w+)="[^"]*"', known, text)
            text = text.replace('"@id/', '"@+id/')  # aapt 1 wants an id made before it is named
        if text != original:
            open(p, 'w', encoding='utf-8').write(text)


for res_dir in sys.argv[1:]:
    rewrite(res_dir)
