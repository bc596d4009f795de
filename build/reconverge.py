# Rebuilds build/left-out.txt: builds, adds each file that fails to compile, repeats until the build passes.
# Run from the project root after resetting the list to the R.java copies: python3 build/reconverge.py [rounds]
import re, subprocess, sys, os, glob

LO='build/left-out.txt'
os.makedirs('target', exist_ok=True)
def load(): return [l.strip() for l in open(LO) if l.strip()]
def find_class(fq):
    parts=fq.split('.')
    # find package path: longest prefix that is a dir
    for i in range(len(parts)-1,0,-1):
        d='src/main/java/'+'/'.join(parts[:i])
        if os.path.isdir(d):
            name=parts[i]
            for f in glob.glob(d+'/*'):
                if os.path.isfile(f) and re.search(r'\b(class|interface|object|enum)\s+'+re.escape(name)+r'\b', open(f,errors='ignore').read()):
                    return f[len('src/main/java/'):]
    return None
for it in range(int(sys.argv[1]) if len(sys.argv)>1 else 10):
    r=subprocess.run('mvn -B -q -DskipTests package > target/iterate.log 2>&1',shell=True)
    log=open('target/iterate.log').read()
    if r.returncode==0:
        print('BUILD OK'); break
    bad=set()
    for m in re.finditer(r'\[ERROR\] '+os.getcwd()+'/target/sources/(\S+?\.(?:kt|java))[:\[]', log): bad.add(m.group(1))
    for m in re.finditer(r'^\s*(?:\[ERROR\])?\s+class ([\w.]+), unresolved supertypes', log, re.M):
        f=find_class(m.group(1))
        if f: bad.add(f)
        else: print('no file for', m.group(1))
    bad={b for b in bad if os.path.exists('src/main/java/'+b)}
    cur=load()
    new=sorted(bad-set(cur))
    print('iter',it,'errors in',len(bad),'new',len(new), flush=True)
    if not new:
        print(log[-3000:]); break
    open(LO,'w').write('\n'.join(cur+new)+'\n')
