"""Rewrites an AAR's res/ folder in the forms that Debian's aapt (Android 10's aapt 1) reads:
<id name="x"/> becomes <item type="id" name="x"/>, a layout's reference to an id that the layout itself defines
later (@id/x) becomes @+id/x, a framework attribute is not given a format again, and an attribute named twice in one declare-styleable is named once."""
import os, re, sys

res = sys.argv[1]
for folder, _, files in os.walk(res):
    kind = os.path.basename(folder).split('-')[0]
    for name in files:
        if not name.endswith('.xml'):
            continue
        path = os.path.join(folder, name)
        text = old = open(path, encoding='utf-8').read()
        if kind == 'values':
            text = re.sub(r'<id name=("[^"]*")\s*(/>|></id>)', r'<item type="id" name=\1/>', text)
            text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)

            def once(styleable):
                seen = set()

                def keep(attr):
                    key = attr.group(1)
                    if key in seen:
                        return ''
                    seen.add(key)
                    return attr.group(0)
                return re.sub(r'<attr name="([^"]+)"\s*/>', keep, styleable.group(0))
            text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', once, text, flags=re.S)
        elif kind == 'layout':
            text = text.replace('"@id/', '"@+id/')
        if text != old:
            open(path, 'w', encoding='utf-8').write(text)
