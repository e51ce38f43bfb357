#!/usr/bin/env python3
"""Runs Debian's aapt (v1) over the app's resources and those of the AARs that android-libs
unpacked: it writes R.java for the app and for the libraries whose classes read their own R, the
resource package, and the test_config.properties through which Robolectric finds them.

aapt v1 rejects some AAR resources as shipped, so it reads rewritten copies: `<id name>` as
`<item type="id">`, no attr declared twice in one declare-styleable, no format on android: attrs,
and every id a library layout names declared."""
import os, re, shutil, subprocess, sys

app = os.path.dirname(os.path.abspath(__file__))
src = os.path.join(app, '..', 'src', 'main')
target = os.path.join(app, 'target')
libs = os.path.join(app, '..', 'android-libs', 'target', 'aar-unpacked')
copies = os.path.join(target, 'aapt', 'res')
package = 'br.gov.mg.policiamilitar.telefonescorporativos'


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', text)

    def dedupe(styleable):
        seen = set()

        def once(attr):
            name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return attr.group(0)
        return re.sub(r'<attr [^>]*/>', once, styleable.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


shutil.rmtree(copies, ignore_errors=True)
res_dirs, ids = [os.path.join(src, 'res')], set()
for lib in sorted(os.listdir(libs)):
    res = os.path.join(libs, lib, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    copy = os.path.join(copies, lib)
    shutil.copytree(res, copy)
    for folder, _, names in os.walk(copy):
        for name in names:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            ids.update(re.findall(r'"@\+?id/([A-Za-z0-9_.]+)"', text))
            if os.path.basename(folder).startswith('values'):
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(fix_values(text))
    res_dirs.append(copy)

declared = os.path.join(copies, 'zz-ids', 'values')
os.makedirs(declared)
with open(os.path.join(declared, 'ids.xml'), 'w') as f:
    f.write('<resources>\n' + ''.join(f'<item type="id" name="{i}"/>\n' for i in sorted(ids)) + '</resources>\n')
res_dirs.append(os.path.dirname(declared))

with open(os.path.join(libs, 'packages.txt')) as f:
    extra = sorted(set(f.read().split()))
r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.abspath(os.path.join(src, 'AndroidManifest.xml'))
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', r_dir, '-F', apk,
       '--extra-packages', ':'.join(extra)]
for d in res_dirs:
    cmd += ['-S', d]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={os.path.abspath(apk)}\n'
            f'android_custom_package={package}\n')
