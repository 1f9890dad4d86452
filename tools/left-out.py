#!/usr/bin/env python3
"""Dev tool (not part of the build): recomputes pom.xml's left-out list (between BEGIN left-out / END left-out) so that `mvn compile` passes.
Run from the project checkout (any git worktree). Starts from an EMPTY list (so every file that now compiles enters),
then adds the files that the compiler reports errors in, round after round, until the build passes.
  --keep   start from the current list instead of an empty one (faster, never shrinks the list)
Usage: python3 tools/left-out.py [--keep]. Logs: target/fixpoint/round<N>.log (the compiler's full output of each round)."""
import re, subprocess, sys, os
root = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
os.chdir(root)
def read_list():
    p = open('pom.xml').read()
    return re.findall(r'<exclude name="([^"]+)"/>', p[p.index('BEGIN left-out'):p.index('END left-out')])
def write_list(names):
    p = open('pom.xml').read()
    s = p.index('<!-- BEGIN left-out -->') + len('<!-- BEGIN left-out -->'); e = p.index('                    <!-- END left-out -->')
    body = ''.join(f'                    <exclude name="{n}"/>\n' for n in sorted(set(names)))
    open('pom.xml', 'w').write(p[:s] + '\n' + body + p[e:])
excl = set(read_list()) if '--keep' in sys.argv else set()
os.makedirs('target/fixpoint', exist_ok=True)
it = 0
while True:
    it += 1
    write_list(excl)
    subprocess.run(['rm', '-rf', 'target/classes'])  # no class of an earlier round may stand in for a left-out file
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], capture_output=True, text=True)
    log = r.stdout + r.stderr
    open(f'target/fixpoint/round{it}.log', 'w').write(log)
    bad = set(re.findall(r'ERROR\] (?:file://)?' + re.escape(root) + r'/target/src-in-build/([^\s:]+\.(?:kt|java))', log))
    print(f'round {it}: rc={r.returncode} files with errors now={len(bad - excl)} left out={len(excl)}', flush=True)
    if r.returncode == 0: break
    if not (bad - excl):
        print(f'the build fails without a file-level error: see target/fixpoint/round{it}.log'); sys.exit(1)
    excl |= bad
n_all = sum(1 for d, _, fs in os.walk('src/main/java') for f in fs if f.endswith(('.kt', '.java')))
print(f'done: {len(excl)} of {n_all} files left out')
