#!/usr/bin/env bash
# Builds the mod and its stand-ins if needed, then starts the game (host.Main): title screen, world, console on stdin.
# Run folder: $BODKIN_RUN_DIR (default ./run). Extra JVM options: $JAVA_OPTS (e.g. -Dhost.mixin.debug=true).
# Options (README): --dedicated (a dedicated server, joined from the client), --unpaced (no real-time pacing).
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$(pwd)

JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | head -n 1)
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(ls -d /usr/lib/jvm/java-25-openjdk-* /usr/lib/jvm/java-21-openjdk-* 2>/dev/null | head -n 1)
fi
export JAVA_HOME
export PATH="$JAVA_HOME/bin:$PATH"

STUBS_CLASSES="$ROOT/stubs/target/classes"
MOD_CLASSES="$ROOT/bodkin_boats/target/classes"
CP_FILE="$ROOT/bodkin_boats/target/run-classpath.txt"

# Build when a class folder is missing or any source/resource/pom is newer than the last build.
needs_build() {
    [ -f "$CP_FILE" ] || return 0
    [ -d "$STUBS_CLASSES" ] && [ -d "$MOD_CLASSES" ] || return 0
    [ -n "$(find pom.xml stubs/pom.xml bodkin_boats/pom.xml stubs/src/main bodkin_boats/src/main \
        -newer "$CP_FILE" -type f -print -quit 2>/dev/null)" ]
}

if needs_build; then
    echo "[run.sh] building..." >&2
    mvn -B -q -Dstyle.color=never install -DskipTests >&2
    # The libraries only: the stubs come from their own classes folder below, not from the installed jar.
    mvn -B -q -Dstyle.color=never dependency:build-classpath -pl bodkin_boats -Dmdep.outputFile="$CP_FILE" \
        -DincludeScope=runtime -DexcludeArtifactIds=bodkin-boats-stubs >&2
fi

# The stand-ins' classes, the mod's classes and resources, then the libraries.
CP="$STUBS_CLASSES:$MOD_CLASSES:$(cat "$CP_FILE")"
RUN_DIR=$(realpath -m "${BODKIN_RUN_DIR:-$ROOT/run}")
# The mod reads its files (password.txt, ip.txt, ai_training_instructions.json...) from the working folder.
mkdir -p "$RUN_DIR" && cd "$RUN_DIR"
# shellcheck disable=SC2086
exec java --enable-native-access=ALL-UNNAMED ${JAVA_OPTS:-} -Dbodkin.runDir="$RUN_DIR" -cp "$CP" host.Main "$@"
