"""Finds the files under src/pending/java that compile now, together with everything else, and moves them back to
src/main/java (files that only compile together move together).
usage, from the project root, after `mvn -q compile -Dbuild.dir=BUILD` (the Kotlin classes of src/main are read from BUILD/classes): python3 tools/join-pending.py BUILD [--dry-run]
It runs javac over main + pending + stubs + the generated sources, drops each file that has an error, and repeats
until no error is left; the pending files that remain are moved."""
import glob, os, re, subprocess, sys, tempfile

build, dry = os.path.abspath(sys.argv[1]), '--dry-run' in sys.argv
out = tempfile.mkdtemp()
subprocess.run(['mvn', '-q', 'dependency:build-classpath', f'-Dmdep.outputFile={out}/cp'], check=True, stdout=subprocess.DEVNULL)
cp = ':'.join([open(f'{out}/cp').read().strip()] + glob.glob(f'{build}/aar/*/classes.jar') + [f'{build}/classes'])
lombok = [p for p in cp.split(':') if 'lombok' in p]
main, pend, extra = set(), set(), []
for kind, files in (('main', main), ('pending', pend)):
    for d, _, fs in os.walk(f'src/{kind}/java'):
        files.update(os.path.join(d, f) for f in fs if f.endswith('.java'))
for root in ('stubs/java', f'{build}/generated-sources'):
    for d, _, fs in os.walk(root):
        extra += [os.path.join(d, f) for f in fs if f.endswith('.java')]
srcs = main | pend
while True:
    with open(f'{out}/srcs', 'w') as f:
        f.write('\n'.join(sorted(srcs) + extra))
    run = subprocess.run(['javac', '-J-Xmx6g', '-nowarn', '-XDshould-stop.ifError=FLOW', '-Xmaxerrs', '10000000',
                          '-processorpath', ':'.join(lombok), '-d', f'{out}/classes', '-cp', cp, f'@{out}/srcs'],
                         capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error:', run.stderr + run.stdout, re.M)) & srcs
    if not bad:
        if run.returncode:
            sys.exit(run.stderr[-2000:])
        break
    srcs -= bad
for path in sorted(srcs & pend):
    print(path)
    if not dry:
        target = path.replace('src/pending/java/', 'src/main/java/', 1)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        os.rename(path, target)
