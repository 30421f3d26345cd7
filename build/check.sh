#!/usr/bin/env bash
# Compile check for work in progress, apart from the Maven build:
#   build/check.sh NAME PATH...   compiles src/main/java, stubs/java, R and each PATH (files or folders,
#   Java and Kotlin) into /tmp/check-NAME and prints the compilers' errors. Run `mvn -q compile` once first.
set -uo pipefail
name=$1; shift
out=/tmp/check-$name; rm -rf "$out"; mkdir -p "$out"
m=~/.m2/repository/org/jetbrains
cp="target/classes:$(cat target/cp.txt)"
list=$(mktemp)
find src/main/java stubs/java target/generated-sources/r "$@" -name '*.java' -o -name '*.kt' 2>/dev/null \
  | grep -vE '\.[0-9]\.(java|kt)$|styles/sim/(DismissClickListener|DismissListener|ItemClickListener)\.java$|styles/sim/ConnectTask\.kt$' | sort -u > "$list"
if grep -q '\.kt$' "$list"; then
  kc="$m/annotations/13.0/annotations-13.0.jar:$m/kotlin/kotlin-compiler-embeddable/2.2.10/kotlin-compiler-embeddable-2.2.10.jar:$m/kotlin/kotlin-stdlib/2.2.10/kotlin-stdlib-2.2.10.jar:$m/kotlin/kotlin-script-runtime/2.2.10/kotlin-script-runtime-2.2.10.jar:$m/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$m/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$m/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$m/kotlin/kotlin-daemon-embeddable/2.2.10/kotlin-daemon-embeddable-2.2.10.jar"
  java -cp "$kc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -Xallow-kotlin-package -Xnullability-annotations=@android.annotation:ignore -no-stdlib -jvm-target 17 \
    -cp "$cp:$m/kotlin/kotlin-stdlib/2.2.10/kotlin-stdlib-2.2.10.jar" -d "$out" @"$list" 2>&1 | grep -E ': error: |^error|^exception' -A2 | head -${KMAXLINES:-3000}
fi
grep '\.java$' "$list" > "$list.j"
javac -nowarn -Xmaxerrs 100000 -proc:full -processorpath ~/.m2/repository/org/projectlombok/lombok/1.18.34/lombok-1.18.34.jar \
  -encoding UTF-8 --release 17 -cp "$out:$cp" -d "$out" @"$list.j" 2>&1 | grep -E '^[^ ].*(error|warning: \[)' -A3 | grep -v '^--$' | head -${MAXLINES:-3000}
