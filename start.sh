#!/usr/bin/env bash
# The start: builds the project, then runs MainActivity under Robolectric (AppHost), which prints
# the screen and reads one typed line at a time (see README.md).
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:target/aar/classes.jar:$(cat target/classpath.txt)" \
    com.dranolix.webshell.AppHost
