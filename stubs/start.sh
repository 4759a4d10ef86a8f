#!/bin/bash
# Starts every stand-in for the outside hosts (stubs.StandIns: web proxy, LDAP, SMTP, NTP) and
# prints the settings that point Glopex at them. Builds the test classes first when needed.
# Run as root from anywhere: bash stubs/start.sh   (Ctrl-C stops them all)
set -e
cd "$(dirname "$0")/.."
main=target/test-classes/stubs/StandIns.class
if [ ! -f "$main" ] || [ -n "$(find stubs/java -newer "$main")" ]; then
  mvn -q -B -DskipTests test-compile
fi
if [ ! -f target/standins.cp ] || [ pom.xml -nt target/standins.cp ]; then
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/standins.cp
fi
exec java -cp "target/test-classes:target/classes:$(cat target/standins.cp)" stubs.StandIns
